/*
 * Jackson serializer that writes a client request as one JSON object holding its requestType and,
 * for character requests, the fields that the request type needs. Three flags computed from the
 * type decide which optional fields appear, and they are all computed before anything is written.
 */
package uulm.teamname.marvelous.gamelibrary.json.ingame.serialize;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.EntityType;
import uulm.teamname.marvelous.gamelibrary.requests.CharacterRequest;
import uulm.teamname.marvelous.gamelibrary.requests.GameRequest;
import uulm.teamname.marvelous.gamelibrary.requests.Request;
import uulm.teamname.marvelous.gamelibrary.requests.RequestType;

public class RequestSerializer extends StdSerializer<Request> {
    public RequestSerializer() {
        this(null);
    }

    protected RequestSerializer(Class<Request> t) {
        super(t);
    }

    @Override
    public void serialize(Request value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStartObject();
        gen.writeObjectField("requestType", value.type);
        // Only GameRequest and CharacterRequest add fields; any other Request is written with
        // requestType alone.
        if (value instanceof GameRequest) serializeGameRequest((GameRequest) value, gen, provider);
        else if (value instanceof CharacterRequest) serializeCharacterRequest((CharacterRequest) value, gen, provider);
        gen.writeEndObject();
    }

    /**
     * Writes nothing, so every game request is serialized as just its requestType.
     */
    private void serializeGameRequest(GameRequest value, JsonGenerator gen, SerializerProvider provider) throws IOException {
    }

    private void serializeCharacterRequest(CharacterRequest value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Melee and ranged attacks get targetEntity and value, ExchangeInfinityStoneRequest gets
        // targetEntity and stoneType, UseInfinityStoneRequest gets stoneType only, and any other
        // character request writes only originEntity, originField and targetField.
        boolean hasTargetEntity = value.type == RequestType.MeleeAttackRequest || value.type == RequestType.RangedAttackRequest || value.type == RequestType.ExchangeInfinityStoneRequest;
        boolean hasStoneType = value.type == RequestType.ExchangeInfinityStoneRequest || value.type == RequestType.UseInfinityStoneRequest;
        boolean hasValue = value.type == RequestType.MeleeAttackRequest || value.type == RequestType.RangedAttackRequest;
        gen.writeObjectField("originEntity", value.originEntity);
        if (hasTargetEntity) gen.writeObjectField("targetEntity", value.targetEntity);
        gen.writeObjectField("originField", value.originField);
        gen.writeObjectField("targetField", value.targetField);
        // The stone goes out as an EntityID of type InfinityStones built from the stone's ID;
        // stoneType must be non-null for both stone requests or getID throws.
        if (hasStoneType) gen.writeObjectField("stoneType", new EntityID(EntityType.InfinityStones, value.stoneType.getID()));
        if (hasValue) gen.writeObjectField("value", value.value);
    }
}
