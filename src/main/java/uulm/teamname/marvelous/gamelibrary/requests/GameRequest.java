/*
 * Defines a request with no fields of its own beyond the inherited type, converted to and from
 * JSON by the shared request serializer and deserializer.
 */
package uulm.teamname.marvelous.gamelibrary.requests;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize.RequestDeserializer;
import uulm.teamname.marvelous.gamelibrary.json.ingame.serialize.RequestSerializer;

@JsonDeserialize(using = RequestDeserializer.class)
@JsonSerialize(using = RequestSerializer.class)
public class GameRequest extends Request {

    @Override
    public String toString() {
        // Only the type is printed, since this class declares no fields.
        return "GameRequest{" +
                "type=" + type +
                '}';
    }
}
