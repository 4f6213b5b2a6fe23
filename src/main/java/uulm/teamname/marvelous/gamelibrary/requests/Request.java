/*
 * Base of all requests, bound to RequestDeserializer and RequestSerializer for JSON, with equality
 * defined by class and type.
 */
package uulm.teamname.marvelous.gamelibrary.requests;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize.RequestDeserializer;
import uulm.teamname.marvelous.gamelibrary.json.ingame.serialize.RequestSerializer;

/**
 * The base of every request; {@link RequestType} describes what it asks for.
 */
@JsonDeserialize(using = RequestDeserializer.class)
@JsonSerialize(using = RequestSerializer.class)
public abstract class Request {
    /**
     * The type of the request.
     */
    public RequestType type;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requests of different classes never compare equal, even when their types match.
        if (o == null || getClass() != o.getClass()) return false;
        Request request = (Request) o;
        // Only the type is compared here, so subclass fields count only if the subclass overrides
        // equals.
        return type == request.type;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so requests that are equal get the
        // same hash.
        return Objects.hash(type);
    }
}
