package uulm.teamname.marvelous.gamelibrary.requests;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Map;
import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize.RequestDeserializer;
import uulm.teamname.marvelous.gamelibrary.json.ingame.serialize.RequestSerializer;

/**
 * Uses the same request serializer and deserializer as the other request kinds, so the JSON shape
 * of the custom content depends on that shared code.
 */
@JsonDeserialize(using = RequestDeserializer.class)
@JsonSerialize(using = RequestSerializer.class)
public class CustomRequest extends Request {
    /**
     * The team identifier (TeamID) of the team which can use this request.
     */
    public String teamIdentifier;
    /**
     * The custom content of the team request.
     * This Object needs to be serialized and deserialized accordingly by the teams.
     */
    public Map<String, Object> customContent;


    /**
     * The team identifier and the content map both take part in equality; two requests with equal
     * maps but different teams are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CustomRequest that = (CustomRequest) o;
        return Objects.equals(teamIdentifier, that.teamIdentifier) && Objects.equals(customContent, that.customContent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), teamIdentifier, customContent);
    }

    @Override
    public String toString() {
        // The text reads CustomEvent and labels the type as eventType, so log searches for
        // CustomRequest will not match this output.
        return "CustomEvent{" +
                "eventType=" + type +
                ", teamIdentifier='" + teamIdentifier + '\'' +
                ", customContent=" + customContent +
                '}';
    }
}
