package uulm.teamname.marvelous.gamelibrary;

/**
 * An immutable pair of two values, equal by value, so it can serve as a map key.
 *
 * @param item1 The first value.
 * @param item2 The second value.
 * @param <X>   Type of the first value.
 * @param <Y>   Type of the second value.
 */
public record Tuple<X, Y>(X item1, Y item2)
{
    /**
     * Creates a new tuple of two values.
     *
     * @param item1 The first value.
     * @param item2 The second value.
     * @param <X>   Type of the first value.
     * @param <Y>   Type of the second value.
     * @return The tuple holding both values.
     */
    public static <X, Y> Tuple<X, Y> of(X item1, Y item2)
    {
        // Lets the compiler infer both type arguments; the record supplies equals and hashCode
        // over both items.
        return new Tuple<>(item1, item2);
    }
}
