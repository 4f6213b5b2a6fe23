package uulm.teamname.marvelous.gamelibrary.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize.EntityIDDeserializer;

/**
 * An entity ID consists of a type and an ID.
 */
@JsonPropertyOrder({"entityID", "ID"})
@JsonDeserialize(using = EntityIDDeserializer.class)
public class EntityID {

    /**
     * The type of the entity.
     */
    @JsonProperty("entityID")
    public final EntityType type;

    /**
     * This entity's ID.
     */
    @JsonProperty("ID")
    public final int id;

    /**
     * {@link EntityID} constructor.
     *
     * @param type The type of the entity.
     * @param id   The entity's ID.
     */
    public EntityID(EntityType type, int id) {
        // The pair of type and number identifies an entity; the same number may appear under
        // different types.
        this.id = id;
        this.type = type;
    }

    /**
     * Checks if this entity's type is the same as the given type.
     *
     * @param type The type to check against.
     * @return Returns true if the type matches, false if it doesn't.
     */
    public boolean isSameType(EntityType type) {
        return this.type == type;
    }

    /**
     * Creates an exact but independent/mutable copy of this entity ID.
     *
     * @return Returns the clone.
     */
    @Override
    public EntityID clone() {
        // Both fields are final and immutable, so the copy only differs in identity.
        return new EntityID(this.type, this.id);
    }

    @Override
    public String toString() {
        // For example type P1 with id 3 prints as "[P1:3]". Throws if type is null.
        return "[" + this.type.toString() + ":" + this.id + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        EntityID entityID = (EntityID) o;
        // Enum identity comparison suffices for type, since enum constants are singletons.
        return (this.id == entityID.id) && (this.type == entityID.type);
    }

    @Override
    public int hashCode() {
        // Hash agrees with equals, since both use only id and type.
        return Objects.hash(this.id, this.type);
    }
}
