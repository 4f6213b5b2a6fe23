package uulm.teamname.marvelous.gamelibrary.entities;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize.EntityDeserializer;
import uulm.teamname.marvelous.gamelibrary.json.ingame.serialize.EntitySerializer;

/**
 * Represents an entity on the board.
 * <p>
 * Every entity (besides tiles) that can exist on a Marvelous board
 * inherits from this class.
 */
@JsonDeserialize(using = EntityDeserializer.class)
@JsonSerialize(using = EntitySerializer.class)
public abstract class Entity {

    /**
     * Whether this entity can be walked through or not.
     * Defaults to false (the entity can be walked through).
     */
    protected boolean solid = false;

    /**
     * Whether this entity blocks vision or not.
     * Defaults to false (the entity is transparent).
     */
    protected boolean opaque = false;

    /**
     * The position of this entity on the board.
     */
    protected IntVector2 position;

    /**
     * Fixed for the entity's lifetime; clones reuse the same ID object.
     */
    public final EntityID id;

    /**
     * Constructs an entity with the specified properties.
     * Serves as base for other entity implementations by
     * initializing position and id of the entity.
     *
     * @param id       The entity's ID
     * @param position The initial position of the entity on
     *                 the board.
     */
    protected Entity(EntityID id, IntVector2 position) {
        // Position is mutable through setPosition, unlike the ID.
        this.position = position;
        this.id = id;
    }

    /**
     * Creates an independent copy of this entity.
     * <p>
     * Note that this does NOT imply deep mutability of underlying data.
     * <p>
     * Making any changes in the clone is allowed.
     *
     * @return Returns the clone.
     */
    @Override
    public abstract Entity clone();

    /**
     * Returns whether or not an entity can be walked through.
     *
     * @return Returns true if the entity blocks movement.
     */
    public boolean blocksMovement() {
        return this.solid;
    }

    /**
     * Returns whether or not an entity is transparent for vision.
     *
     * @return Returns true if the entity blocks vision.
     */
    public boolean blocksVision() {
        return this.opaque;
    }

    public IntVector2 getPosition() {
        return this.position;
    }

    public void setPosition(IntVector2 position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Entity entity = (Entity) o;
        // Two entities are equal only when both ID and position match, so moving an entity changes
        // its equality and hash.
        return Objects.equals(this.position, entity.position) && Objects.equals(this.id, entity.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.position, this.id);
    }
}
