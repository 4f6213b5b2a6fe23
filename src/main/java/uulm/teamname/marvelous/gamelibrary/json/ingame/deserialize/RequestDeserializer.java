/*
 * Rebuilds a request from its JSON object; the "requestType" text names the RequestType constant,
 * which picks one of three paths. The five character actions read origin, target, stone and value
 * fields through a RequestBuilder. CustomRequest is created directly with only its type, and every
 * other type becomes a game request that carries just its type.
 */
package uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.StoneType;
import uulm.teamname.marvelous.gamelibrary.requests.CustomRequest;
import uulm.teamname.marvelous.gamelibrary.requests.Request;
import uulm.teamname.marvelous.gamelibrary.requests.RequestBuilder;
import uulm.teamname.marvelous.gamelibrary.requests.RequestType;

/**
 * Jackson deserializer, the inverse of the RequestSerializer: the "requestType" picks the class.
 */
public class RequestDeserializer extends StdDeserializer<Request> {
    public RequestDeserializer() {
        this(null);
    }

    protected RequestDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public Request deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonNode node = ctxt.readTree(p);
        // An unknown name makes valueOf throw IllegalArgumentException.
        RequestType type = RequestType.valueOf(node.get("requestType").asText());
        switch (type) {
            case MoveRequest:
            case MeleeAttackRequest:
            case RangedAttackRequest:
            case ExchangeInfinityStoneRequest:
            case UseInfinityStoneRequest:
                // A stone arrives as an InfinityStones entity ID whose number is the stone's ID.
                EntityID stone = ctxt.readTreeAsValue(node.get("stoneType"), EntityID.class);
                // Stone conversion works as in EventDeserializer: an InfinityStones ID numbered 2
                // becomes StoneType.valueOf(2), and a null stone is passed on as null.
                return new RequestBuilder(type)
                        .withOriginEntity(ctxt.readTreeAsValue(node.get("originEntity"), EntityID.class))
                        .withTargetEntity(ctxt.readTreeAsValue(node.get("targetEntity"), EntityID.class))
                        .withOriginField(ctxt.readTreeAsValue(node.get("originField"), IntVector2.class))
                        .withTargetField(ctxt.readTreeAsValue(node.get("targetField"), IntVector2.class))
                        .withStoneType(stone == null ? null : StoneType.valueOf(stone.id))
                        .withValue(ctxt.readTreeAsValue(node.get("value"), Integer.class))
                        .buildCharacterRequest();
            case CustomRequest:
                // Only the type is set here; no other field of the JSON object is read.
                CustomRequest request = new CustomRequest();
                request.type = type;
                return request;
            // For the remaining request types nothing but the type is read from the node.
            default:
                return new RequestBuilder(type).buildGameRequest();
        }
    }
}
