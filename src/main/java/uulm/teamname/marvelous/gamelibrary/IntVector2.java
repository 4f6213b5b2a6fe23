package uulm.teamname.marvelous.gamelibrary;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize.IntVector2Deserializer;
import uulm.teamname.marvelous.gamelibrary.json.ingame.serialize.IntVector2Serializer;

/**
 * Stores two integer coordinates x and y and provides various utillity functions
 */
@JsonDeserialize(using = IntVector2Deserializer.class) // JSON serialization and deserialization is custom
@JsonSerialize(using = IntVector2Serializer.class)
public class IntVector2 implements Serializable
{
    private int x;
    private int y;

    // constants for often used directions
    public static final IntVector2 X = new IntVector2(1, 0);

    public static final IntVector2 Y = new IntVector2(0, 1);

    /**
     * add, sub, set and setZero modify the receiver. Call copy() before using them on a shared
     * constant like this one.
     */
    public static final IntVector2 Zero = new IntVector2(0, 0);

    /**
     * list of all orthogonal and diagonal unit directions
     */
    public static final IntVector2[] CardinalDirections ={
            new IntVector2(1, 0),
            new IntVector2(0, 1),
            new IntVector2(1, 1),
            new IntVector2(-1, 0),
            new IntVector2(0, -1),
            new IntVector2(-1, -1),
            new IntVector2(1, -1),
            new IntVector2(-1, 1)
    };

    /**
     * This is far below 1. With integer components, comparisons against it act as exact tests for
     * zero.
     */
    private static final float nearZero=1e-9f;

    /**
     * Constructs an IntVector2 with two given values.
     */
    public IntVector2(int x, int y)
    {
        this.set(x, y);
    }

    /**
     * Constructs an IntVector2 from another IntVector2 (copy constructor).
     */
    public IntVector2(IntVector2 v)
    {
        // A null v throws NullPointerException when its components are read.
        this.set(v);
    }

    public IntVector2 copy(){
        return new IntVector2(this);
    }

    public int getX(){
        return x;
    }

    public int getY(){
        return y;
    }

    public static float length(int x, int y)
    {
        // The cast makes x * x a double multiplication. Example: (3,4) gives 5.0.
        return (float)Math.sqrt((double)x * x + y * y);
    }

    /**
     * This method gets the length of the current IntVector2.
     *
     * @return a float representing the length of the IntVector2.
     */
    public float length()
    {
        return length(x, y);
    }

    public static float length2(int x, int y)
    {
        // The cast makes x * x a float multiplication. Example: (3,4) gives 25.
        return (float) x * x + y * y;
    }

    /**
     * This method gets the length of the IntVector2 squared.
     *
     * @return A float representing the length of the IntVector2 squared.
     */
    public float length2()
    {
        return length2(x, y);
    }

    /**
     * Sets the components of the current IntVector2 to the given values.
     */
    public IntVector2 set(int x, int y)
    {
        this.x = x;
        this.y = y;
        return this;
    }

    /**
     * Sets the current IntVector2 equal to a given IntVector2.
     */
    public IntVector2 set(IntVector2 v)
    {
        return this.set(v.x, v.y);
    }

    /**
     * Subtracts a given Vector2 from the current Vector2.
     *
     * @return An IntVector2 representing the difference.
     */
    public IntVector2 sub(int x, int y)
    {
        // This modifies this vector and returns it for chaining.
        this.x -= x;
        this.y -= y;
        return this;
    }

    /**
     * Subtracts a given Vector2 from the current Vector2.
     *
     * @return An IntVector2 representing the difference.
     */
    public IntVector2 sub(IntVector2 v)
    {
        return this.sub(v.x, v.y);
    }

    /**
     * Adds a given IntVector2 to the current IntVector2.
     */
    public IntVector2 add(int x, int y)
    {
        this.x += x;
        this.y += y;
        return this;
    }

    /**
     * Adds a given IntVector2 to the current IntVector2.
     */
    public IntVector2 add(IntVector2 v)
    {
        return add(v.x, v.y);
    }

    public static float dot(float x1, float y1, float x2, float y2)
    {
        return x1 * x2 + y1 * y2;
    }

    /**
     * Computes the dot product of the current IntVector2 and another IntVector2.
     *
     * @return A float representing the dot product of the two IntVector2s
     */
    public float dot(float ox, float oy)
    {
        return dot(x, y, ox, oy);
    }

    /**
     * Computes the dot product of the current IntVector2 and another IntVector2.
     *
     * @return A float representing the dot product of the two IntVector2s
     */
    public float dot(IntVector2 v)
    {
        return dot(v.x, v.y);
    }

    public IntVector2 scale(float x, float y)
    {
        // Unlike add, sub and set, scaling returns a new vector. Each component is rounded half
        // up. Example: (3,5) scaled by 0.5 gives (2,3), from 1.5 and 2.5.
        return new IntVector2(Math.round(this.x * x), Math.round(this.y * y));
    }

    public IntVector2 scale(float scalar)
    {
        return this.scale(scalar, scalar);
    }

    public IntVector2 scale(IntVector2 v)
    {
        return this.scale(v.x, v.y);
    }

    public static float distance(int x1, int y1, int x2, int y2)
    {
        // The cast happens before subtracting, so the difference is taken in float. Example: (0,0)
        // to (3,4) gives 5.
        float x_d = (float) x2 - x1;
        float y_d = (float) y2 - y1;
        return (float)Math.sqrt(x_d * x_d + y_d * y_d);
    }

    /**
     * Gets the distance between this point and the (x, y) point.
     *
     * @param x The x coordinate of the point.
     * @param y The y coordinate of the point.
     * @return A float representing the distance between the points.
     */
    public float distance(int x, int y)
    {
        return distance(this.x, this.y, x, y);
    }

    /**
     * Get the distance between point (x, y) and point v
     *
     * @param v The other point to compare to.
     * @return A float representing the distance between the points.
     */
    public float distance(IntVector2 v)
    {
        return distance(v.x, v.y);
    }

    public static float distanceChebyshev(int x1, int y1, int x2, int y2)
    {
        float x_d = (float) x2 - x1;
        float y_d = (float) y2 - y1;
        // Example: (1,1) to (4,3) has deltas 3 and 2, which gives 3.
        return Math.max(Math.abs(x_d), Math.abs(y_d));
    }

    /**
     * Gets the Chebyshev distance (max(|deltax|,|deltay|)) between this point and the (x, y) point.
     *
     * @param x The x coordinate of the point.
     * @param y The y coordinate of the point.
     * @return A float representing the Chebyshev distance between the points.
     */
    public float distanceChebyshev(int x, int y)
    {
        return distanceChebyshev(this.x, this.y, x, y);
    }


    /**
     * Get the Chebyshev distance max(|deltax|,|deltay|) between point (x, y) and point v
     *
     * @param v The other point to compare to.
     * @return A float representing the Chebyshev distance between the points.
     */
    public float distanceChebyshev(IntVector2 v)
    {
        return distanceChebyshev(v.x, v.y);
    }

    public static float distanceManhattan(int x1, int y1, int x2, int y2)
    {
        float x_d = (float) x2 - x1;
        float y_d = (float) y2 - y1;
        // Example: (1,1) to (4,3) has deltas 3 and 2, which gives 5.
        return Math.abs(x_d) + Math.abs(y_d);
    }

    /**
     * Gets the Manhattan distance |deltax|+|deltay| between this point and the (x, y) point.
     *
     * @param x The x coordinate of the point.
     * @param y The y coordinate of the point.
     * @return A float representing the Manhattan distance between the points.
     */
    public float distanceManhattan(int x, int y)
    {
        return distanceManhattan(this.x, this.y, x, y);
    }

    /**
     * Get the Manhattan distance |deltax|+|deltay| between point (x, y) and point v
     *
     * @param v The other point to compare to.
     * @return A float representing the Manhattan distance between the points.
     */
    public float distanceManhattan(IntVector2 v)
    {
        return distanceManhattan(v.x, v.y);
    }

    public static float distance2(int x1, int y1, int x2, int y2)
    {
        float x_d = (float) x2 - x1;
        float y_d = (float) y2 - y1;
        // Example: (1,1) to (4,3) gives 9 + 4 = 13. No square root is taken.
        return x_d * x_d + y_d * y_d;
    }

    /**
     * Gets the squared distance between this point and the (x, y) point.
     *
     * @param x The x coordinate of the point.
     * @param y The y coordinate of the point.
     * @return A float representing the squared distance between the points.
     */
    public float distance2(int x, int y)
    {
        return distance2(this.x, this.y, x, y);
    }

    /**
     * Get the squared distance between point (x, y) and point v
     *
     * @param v The other point to compare to.
     * @return A float representing the squared distance between the points.
     */
    public float distance2(IntVector2 v)
    {
        return distance2(v.x, v.y);
    }

    /**
     * Scales the current IntVector2 to the given length.
     *
     * @param len The desired length to set the IntVector2 as.
     * @return A scaled copy, or this IntVector2 if its length is 0 or already matches.
     */
    public IntVector2 setLength(float len)
    {
        // The length is squared here so that setLength2 takes the only square root.
        return this.setLength2(len * len);
    }

    /**
     * Scales the current IntVector2 to the given squared length.
     *
     * @param len2 The desired length squared to set IntVector2 as.
     * @return A scaled copy, or this IntVector2 if its length is 0 or already matches.
     */
    public IntVector2 setLength2(float len2)
    {
        float oldLen2 = this.length2();
        // A zero vector cannot be scaled to any length, so it comes back unchanged. Otherwise the
        // result is a new rounded vector and this one is not modified. Example: (3,4) with len2
        // 100 gives factor 2 and (6,8). (1,1) with len2 1 gives factor 0.707, which rounds back to
        // (1,1).
        return (oldLen2 == 0 || oldLen2 == len2) ? this : this.scale((float)Math.sqrt(len2 / oldLen2));
    }

    @Override
    public String toString()
    {
        // The "(x,y)" format has no spaces, which is exactly what fromString accepts.
        return "(" + x + "," + y + ")";
    }

    public IntVector2 fromString(String v) throws NumberFormatException
    {
        // The search starts at index 1 because index 0 must be the opening parenthesis. Checking s
        // first keeps charAt from running on an empty string. Whitespace is rejected, as in "(3,
        // 4)", because parseInt does not trim.
        int s = v.indexOf(',', 1);
        if (s != -1 && v.charAt(0) == '(' && v.charAt(v.length() - 1) == ')') {
            try {
                int x = Integer.parseInt(v.substring(1, s));
                int y = Integer.parseInt(v.substring(s + 1, v.length() - 1));
                // On success this instance is modified and returned. No new vector is created.
                return this.set(x, y);
            } catch (NumberFormatException e) {
                // Throw a new exception later
            }
        }
        // Both a wrong shape and unparsable numbers end here, so callers always get one message
        // that includes the input.
        throw new NumberFormatException("Malformed IntVector2: " + v);
    }

    /**
     * Performs a 2D cross product.
     *
     * @param x The other IntVector2 x component
     * @param y The other IntVector2 y component
     * @return The scalar value z of the cross product (0, 0, z)
     */
    public float cross(float x, float y)
    {
        // Example: (1,0) crossed with (0,1) gives 1. Swapping the operands gives -1.
        return this.x * y - this.y * x;
    }

    /**
     * Performs a 2D cross product.
     *
     * @param v The other IntVector2
     * @return The scalar value z of the cross product (0, 0, z)
     */
    public float cross(IntVector2 v)
    {
        return this.cross(v.x, v.y);
    }

    /**
     * Test if the length squared of the current IntVector2 is equal to one.
     *
     * @param margin Margin of error for test, up to a positive margin length.
     * @return Return true if the length squared of the current IntVector2 is equal to one.
     */
    public boolean isUnit(float margin)
    {
        // For integer vectors length2 is a whole number. With the default margin only (±1,0) and
        // (0,±1) pass, since diagonals have length2 2.
        return Math.abs(this.length2() - 1f) < margin;
    }

    /**
     * Test if the length squared of the current IntVector2 is equal to one, using a default margin of 0.000000001.
     *
     * @return Return true if the length squared of the current IntVector2 is equal to one.
     */
    public boolean isUnit()
    {
        return this.isUnit(nearZero);
    }

    /**
     *
     * @return true if both components are 0
     */
    public boolean isZero(){
        return (x == 0 && y == 0);
    }

    /**
     * Test if the IntVector2 is equal to the IntVector2 (0, 0)
     * @param margin error margin
     * @return true if the length is less than margin
     */
    public boolean isZero(float margin)
    {
        // The margin is compared with the squared length. For integer vectors any margin up to 1
        // behaves like isZero().
        return this.length2() < margin;
    }

    /**
     * Checks if the current IntVector2 is on a line defined by the origin and the given IntVector2 'other' (i.e. both parallel)
     *
     * @param other
     * @param epsilon float to perform comparison of cross product against 0
     * @return Return true if the current IntVector2 and the given IntVector2 are on a line.
     */
    public boolean isOnLine(IntVector2 other, float epsilon)
    {
        // The zero vector passes against every other vector, because its cross product is always
        // 0.
        return Math.abs(x * other.y - y * other.x) <= epsilon;
    }


    /**
     * Checks if the current IntVector2 is on a line defined by the origin and the given IntVector2 'other' (i.e. both parallel), using a default epsilon for the floating point comparison.
     *
     * @param other
     * @return Return true if the current IntVector2 and the given IntVector2 are on a line.
     */
    public boolean isOnLine(IntVector2 other)
    {
        return this.isOnLine(other, nearZero);
    }

    /**
     * Checks if the current IntVector2 is on both a line defined by the origin and the given IntVector2 'other' and also with a positive dot product
     *
     * @param other
     * @param epsilon float to perform comparison of cross product against 0
     * @return Return true if the current IntVector2 and the given IntVector2 are on a line and have dot product >0.
     */
    public boolean isCollinear(IntVector2 other, float epsilon)
    {
        // A dot product above 0 excludes the zero vector, even though it passes isOnLine.
        return this.isOnLine(other, epsilon) && this.dot(other) > 0;
    }

    /**
     * Checks if the current IntVector2 is on both a line defined by the origin and the given IntVector2 'other' (i.e. both parallel) and also with a positive dot product,
     * using a default epsilon for the floating point comparison.
     *
     * @param other
     * @return Return true if the current IntVector2 and the given IntVector2 are on a line and have dot product >0.
     */
    public boolean isCollinear(IntVector2 other)
    {
        return this.isOnLine(other) && this.dot(other) > 0;
    }

    /**
     * Checks if the current IntVector2 is on both a line defined by the origin and the given IntVector2 'other' (i.e. both parallel) and also with a negative dot product
     *
     * @param other
     * @param epsilon float to perform comparison of cross product against 0
     * @return Return true if the current IntVector2 and the given IntVector2 are on a line and have dot product <0.
     */
    public boolean isCollinearOpposite(IntVector2 other, float epsilon)
    {
        return this.isOnLine(other, epsilon) && this.dot(other) < 0;
    }

    /**
     * Checks if the current IntVector2 is on both a line defined by the origin and the given IntVector2 'other' (i.e. both parallel) and also with a negative dot product,
     * using a default epsilon for the floating point comparison.
     *
     * @param other
     * @return Return true if the current IntVector2 and the given IntVector2 are on a line and have dot product <0.
     */
    public boolean isCollinearOpposite(IntVector2 other)
    {
        return this.isOnLine(other) && this.dot(other) < 0;
    }

    /**
     * Checks if the current IntVector2 is perpendicular to the given IntVector2 'vector' (i.e. dot product is 0).
     *
     * @param vector
     * @return Return true if the current IntVector2 and the given IntVector2 are perpendicular.
     */
    public boolean isPerpendicular(IntVector2 vector)
    {
        return isPerpendicular(vector, nearZero);
    }

    /**
     * Checks if the current IntVector2 is perpendicular to the given IntVector2 'vector' (i.e. dot product is 0).
     *
     * @param vector
     * @param epsilon float to perform comparison of dot product against 0
     * @return Return true if the current IntVector2 and the given IntVector2 are perpendicular.
     */
    public boolean isPerpendicular(IntVector2 vector, float epsilon)
    {
        // The zero vector counts as perpendicular to every vector.
        return Math.abs(this.dot(vector)) <= epsilon;
    }

    /**
     * Checks if the current IntVector2 has the same direction as the given IntVector2 'vector' (i.e. dot product is >0).
     *
     * @param vector
     * @return Return true if the current IntVector2 and the given IntVector2 have the same direction.
     */
    public boolean hasSameDirection(IntVector2 vector)
    {
        return dot(vector) > 0;
    }

    /**
     * Checks if the current IntVector2 has the opposite direction as the given IntVector2 'vector' (i.e. dot product is <0).
     *
     * @param vector
     * @return Return true if the current IntVector2 and the given IntVector2 have the opposite direction.
     */
    public boolean hasOppositeDirection(IntVector2 vector)
    {
        return dot(vector) < 0;
    }

    /**
     * Sets the current IntVector2 to the IntVector2 (0, 0).
     *
     * @return This IntVector2.
     */
    public IntVector2 setZero()
    {
        this.x = 0;
        this.y = 0;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IntVector2 that = (IntVector2) o;
        // The class must match exactly, so a subclass instance is never equal to an IntVector2.
        return x == that.x && y == that.y;
    }

    @Override
    public int hashCode() {
        // The hash depends on the mutable components. A vector changed while used as a HashMap or
        // HashSet key can no longer be found.
        return Objects.hash(x, y);
    }
}
