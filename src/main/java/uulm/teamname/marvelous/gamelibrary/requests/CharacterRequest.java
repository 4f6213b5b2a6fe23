package uulm.teamname.marvelous.gamelibrary.requests;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.StoneType;
import uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize.RequestDeserializer;
import uulm.teamname.marvelous.gamelibrary.json.ingame.serialize.RequestSerializer;

/**
 * Requests issued by a character, optionally referring to an origin and target entity and field.
 */
@JsonPropertyOrder({"requestType", "originEntity", "targetEntity", "originField", "targetField", "stoneType", "value"})
@JsonDeserialize(using = RequestDeserializer.class)
@JsonSerialize(using = RequestSerializer.class)
public class CharacterRequest extends Request {

    /**
     * Origin entity which originates the request.
     */
    public EntityID originEntity = null;
    /**
     * Target entity of the request.
     */
    public EntityID targetEntity = null;
    /**
     * The field from which the request originates.
     */
    public IntVector2 originField = null;
    /**
     * The field this request refers to.
     */
    public IntVector2 targetField = null;
    /**
     * The value of the request, set for all the requests which use a value.
     */
    public Integer value = null;
    /**
     * Stone type determines the type of {@link uulm.teamname.marvelous.gamelibrary.entities.InfinityStone} used in an
     * infinity stone request.
     */
    public StoneType stoneType = null;

    // Equality requires the exact same runtime class, so a subclass instance never equals a
    // CharacterRequest even with identical fields; the type comparison is delegated to
    // Request.equals.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CharacterRequest that = (CharacterRequest) o;
        // The stone type is an enum, so reference comparison is enough and handles null on either
        // side.
        return Objects.equals(originEntity, that.originEntity) && Objects.equals(targetEntity, that.targetEntity) && Objects.equals(originField, that.originField) && Objects.equals(targetField, that.targetField) && Objects.equals(value, that.value) && stoneType == that.stoneType;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, including the superclass hash, so equal
        // requests always share a hash code.
        return Objects.hash(super.hashCode(), originEntity, targetEntity, originField, targetField, value, stoneType);
    }

    // Lists every field, including nulls, so an unset member shows up as null in the output.
    @Override
    public String toString() {
        return "CharacterRequest{" +
                "originEntity=" + originEntity +
                ", targetEntity=" + targetEntity +
                ", originField=" + originField +
                ", targetField=" + targetField +
                ", value=" + value +
                ", stoneType=" + stoneType +
                ", type=" + type +
                '}';
    }
}
