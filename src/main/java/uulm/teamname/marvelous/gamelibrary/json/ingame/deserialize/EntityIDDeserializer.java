/*
 * Reads an entity ID from a JSON object whose "entityID" text is the exact name of an EntityType
 * constant and whose "ID" is its number, so {"entityID": "P2", "ID": 3} gives a P2 ID numbered 3.
 */
package uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.EntityType;

/**
 * Jackson deserializer for the final fields of an entity ID: {"entityID": "P1", "ID": 0}.
 */
public class EntityIDDeserializer extends StdDeserializer<EntityID> {
    public EntityIDDeserializer() {
        this(null);
    }

    protected EntityIDDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public EntityID deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonNode node = ctxt.readTree(p);
        return new EntityID(EntityType.valueOf(node.get("entityID").asText()), node.get("ID").asInt());
    }
}
