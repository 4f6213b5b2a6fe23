/*
 * Rebuilds an event from its JSON object in two steps: each known field is read from the tree and
 * handed to an EventBuilder, and then the event type chooses which build method turns the builder
 * into an event. Nested values go through the deserializers for entities, entity IDs and
 * positions, so the CharacterConfig attribute on the reader also reaches entities inside gamestate
 * events. The type must be read first, since it sets both the builder's type and the class that is
 * built.
 */
package uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.HashMap;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.entities.Entity;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.StoneType;
import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.events.EventBuilder;
import uulm.teamname.marvelous.gamelibrary.events.EventType;

/**
 * Jackson deserializer, the inverse of the EventSerializer: the "eventType" picks the class. The
 * serializer writes only the fields of the event's class, so every field found is handed to the
 * builder, which copies those of the class it builds.
 */
public class EventDeserializer extends StdDeserializer<Event> {
    /**
     * Jackson instantiates this class through its no-argument constructor.
     */
    public EventDeserializer() {
        this(null);
    }

    protected EventDeserializer(Class<?> vc) {
        super(vc);
    }

    /**
     * Unchecked warnings are suppressed for withCustomContent, which gets a raw HashMap from
     * readTreeAsValue.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Event deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonNode node = ctxt.readTree(p);
        // The "eventType" text must be the exact name of an EventType constant; otherwise valueOf
        // throws IllegalArgumentException before any other field is read.
        EventType type = EventType.valueOf(node.get("eventType").asText());
        // A stone arrives as an InfinityStones entity ID whose number is the stone's ID.
        EntityID stone = ctxt.readTreeAsValue(node.get("stoneType"), EntityID.class);
        // The stone type is the only value converted before it reaches the builder: an ID numbered
        // 4 becomes StoneType.valueOf(4), and a null stone is passed on as null.
        EventBuilder builder = new EventBuilder(type)
                .withEntities(ctxt.readTreeAsValue(node.get("entities"), Entity[].class))
                .withMapSize(ctxt.readTreeAsValue(node.get("mapSize"), IntVector2.class))
                .withTurnOrder(ctxt.readTreeAsValue(node.get("turnOrder"), EntityID[].class))
                .withActiveCharacter(ctxt.readTreeAsValue(node.get("activeCharacter"), EntityID.class))
                .withStoneCooldowns(ctxt.readTreeAsValue(node.get("stoneCooldowns"), Integer[].class))
                .withWinCondition(ctxt.readTreeAsValue(node.get("winCondition"), Boolean.class))
                .withEntity(ctxt.readTreeAsValue(node.get("entity"), Entity.class))
                .withTargetEntity(ctxt.readTreeAsValue(node.get("targetEntity"), EntityID.class))
                .withTargetField(ctxt.readTreeAsValue(node.get("targetField"), IntVector2.class))
                .withAmount(ctxt.readTreeAsValue(node.get("amount"), Integer.class))
                .withOriginEntity(ctxt.readTreeAsValue(node.get("originEntity"), EntityID.class))
                .withOriginField(ctxt.readTreeAsValue(node.get("originField"), IntVector2.class))
                .withStoneType(stone == null ? null : StoneType.valueOf(stone.id))
                .withRoundCount(ctxt.readTreeAsValue(node.get("roundCount"), Integer.class))
                .withCharacterOrder(ctxt.readTreeAsValue(node.get("characterOrder"), EntityID[].class))
                .withTurnCount(ctxt.readTreeAsValue(node.get("turnCount"), Integer.class))
                .withNextCharacter(ctxt.readTreeAsValue(node.get("nextCharacter"), EntityID.class))
                .withPlayerWon(ctxt.readTreeAsValue(node.get("playerWon"), Integer.class))
                .withMessage(ctxt.readTreeAsValue(node.get("message"), String.class))
                .withTimeLeft(ctxt.readTreeAsValue(node.get("timeLeft"), Integer.class))
                .withTeleportedEntity(ctxt.readTreeAsValue(node.get("teleportedEntity"), EntityID.class))
                .withOriginPortal(ctxt.readTreeAsValue(node.get("originPortal"), EntityID.class))
                .withTargetPortal(ctxt.readTreeAsValue(node.get("targetPortal"), EntityID.class))
                .withTeamIdentifier(ctxt.readTreeAsValue(node.get("teamIdentifier"), String.class))
                .withCustomContent(ctxt.readTreeAsValue(node.get("customContent"), HashMap.class));
        // Each event type is mapped to the build method of the class its fields belong to; a type
        // that is not listed here falls to buildGameEvent.
        switch (type) {
            case GamestateEvent:
                return builder.buildGameStateEvent();
            // These six entity-related types share buildEntityEvent.
            case DestroyedEntityEvent:
            case TakenDamageEvent:
            case ConsumedAPEvent:
            case ConsumedMPEvent:
            case SpawnEntityEvent:
            case HealedEvent:
                return builder.buildEntityEvent();
            // These five character action types share buildCharacterEvent.
            case MeleeAttackEvent:
            case RangedAttackEvent:
            case MoveEvent:
            case UseInfinityStoneEvent:
            case ExchangeInfinityStoneEvent:
                return builder.buildCharacterEvent();
            case TeleportedEvent:
                return builder.buildTeleportedEvent();
            case CustomEvent:
                return builder.buildCustomEvent();
            // Every type not listed, such as the PauseStartEvent and PauseStopEvent that
            // PauseSegment creates, is built as a plain game event.
            default:
                return builder.buildGameEvent();
        }
    }
}
