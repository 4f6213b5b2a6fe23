/*
 * Jackson serializer that writes a game event as one JSON object that starts with its eventType.
 * The remaining fields are chosen first by the event's runtime class and then by its type value,
 * because one class carries several event types. The helpers only add fields inside the object
 * that serialize opens and closes. Nested entities, IDs and fields are passed back to the
 * generator through writeObject, so their JSON shape comes from whatever serializer the
 * generator's codec resolves for them.
 */
package uulm.teamname.marvelous.gamelibrary.json.ingame.serialize;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.Arrays;

import uulm.teamname.marvelous.gamelibrary.entities.Entity;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.EntityType;
import uulm.teamname.marvelous.gamelibrary.entities.Inventory;
import uulm.teamname.marvelous.gamelibrary.entities.StoneType;
import uulm.teamname.marvelous.gamelibrary.events.CharacterEvent;
import uulm.teamname.marvelous.gamelibrary.events.CustomEvent;
import uulm.teamname.marvelous.gamelibrary.events.EntityEvent;
import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.events.EventType;
import uulm.teamname.marvelous.gamelibrary.events.GameEvent;
import uulm.teamname.marvelous.gamelibrary.events.GamestateEvent;
import uulm.teamname.marvelous.gamelibrary.events.TeleportedEvent;

public class EventSerializer extends StdSerializer<Event> {
    public EventSerializer() {
        this(null);
    }

    protected EventSerializer(Class<Event> t) {
        super(t);
    }

    @Override
    public void serialize(Event value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStartObject();
        gen.writeObjectField("eventType", value.type);
        // The first matching class wins; an event of none of these classes is written with
        // eventType alone.
        if (value instanceof GamestateEvent) serializeGamestateEvent((GamestateEvent) value, gen, provider);
        else if (value instanceof EntityEvent) serializeEntityEvent((EntityEvent) value, gen, provider);
        else if (value instanceof CharacterEvent) serializeCharacterEvent((CharacterEvent) value, gen, provider);
        else if (value instanceof GameEvent) serializeGameEvent((GameEvent) value,gen,provider);
        else if (value instanceof TeleportedEvent) serializeTeleportedEvent((TeleportedEvent)value, gen, provider);
        else if (value instanceof CustomEvent) serializeCustomEvent((CustomEvent)value, gen, provider);
        gen.writeEndObject();
    }

    private void serializeGamestateEvent(GamestateEvent value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Fields are written only when the type is GamestateEvent; any other type on this class
        // yields just eventType.
        if (value.type.equals(EventType.GamestateEvent)) {
            gen.writeArrayFieldStart("entities");
            // Each entity is passed back to the generator, so its nested object comes from the
            // serializer resolved for its class; an empty list yields [].
            for (Entity entity: value.entities) gen.writeObject(entity);
            gen.writeEndArray();
            gen.writeObjectField("mapSize", value.mapSize);
            gen.writeArrayFieldStart("turnOrder");
            for (EntityID id: value.turnOrder) gen.writeObject(id);
            gen.writeEndArray();
            gen.writeObjectField("activeCharacter", value.activeCharacter);
            gen.writeFieldName("stoneCooldowns");
            // The cooldowns are boxed values that x->x unboxes, so a null element throws a
            // NullPointerException; all elements are written as one JSON number array.
            gen.writeArray(Arrays.stream(value.stoneCooldowns).mapToInt(x->x).toArray(), 0, value.stoneCooldowns.length);
            gen.writeBooleanField("winCondition", value.winCondition);
        }
    }

    private void serializeEntityEvent(EntityEvent value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // A spawn event carries the full entity object; every other entity event refers to its
        // target by ID and field instead.
        if (value.type == EventType.SpawnEntityEvent) gen.writeObjectField("entity", value.entity);
        else {
            gen.writeObjectField("targetEntity", value.targetEntity);
            gen.writeObjectField("targetField", value.targetField);
            // Every non-spawn type except DestroyedEntityEvent also writes amount, so a
            // DestroyedEntityEvent carries only targetEntity and targetField.
            if (value.type != EventType.DestroyedEntityEvent) gen.writeNumberField("amount", value.amount);
        }
    }

    private void serializeCharacterEvent(CharacterEvent value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeObjectField("originEntity", value.originEntity);
        // A MoveEvent has no target entity, so it writes originEntity, originField and targetField
        // only.
        if (value.type != EventType.MoveEvent) gen.writeObjectField("targetEntity", value.targetEntity);
        gen.writeObjectField("originField", value.originField);
        gen.writeObjectField("targetField", value.targetField);
        // Only use and exchange events carry a stone, written as an EntityID of type
        // InfinityStones whose number is the stone's ID; a null stoneType on those types throws
        // when getID is called.
        if (value.type == EventType.UseInfinityStoneEvent || value.type == EventType.ExchangeInfinityStoneEvent) gen.writeObjectField("stoneType", new EntityID(EntityType.InfinityStones, value.stoneType.getID()));
    }

    private void serializeGameEvent(GameEvent value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // A type with no case here writes nothing beyond eventType.
        switch (value.type) {
            case RoundSetupEvent:
                gen.writeNumberField("roundCount", value.roundCount);
                gen.writeFieldName("characterOrder");
                gen.writeStartArray();
                // The IDs keep their stored order, one object per entry.
                for (EntityID id : value.characterOrder) gen.writeObject(id);
                gen.writeEndArray();
                break;
            case TurnEvent:
                gen.writeNumberField("turnCount", value.turnCount);
                gen.writeObjectField("nextCharacter", value.nextCharacter);
                break;
            case WinEvent:
                gen.writeNumberField("playerWon", value.playerWon);
                break;
            case TimeoutWarningEvent:
                gen.writeStringField("message", value.message);
                gen.writeNumberField("timeLeft", value.timeLeft);
                break;
            case TimeoutEvent:
                gen.writeStringField("message", value.message);
                break;
        }
    }

    private void serializeTeleportedEvent(TeleportedEvent value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // All five fields are written regardless of the event's type value.
        gen.writeObjectField("teleportedEntity", value.teleportedEntity);
        gen.writeObjectField("originField", value.originField);
        gen.writeObjectField("targetField", value.targetField);
        gen.writeObjectField("originPortal",value.originPortal);
        gen.writeObjectField("targetPortal",value.targetPortal);
    }

    private void serializeCustomEvent(CustomEvent value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStringField("teamIdentifier", value.teamIdentifier);
        gen.writeObjectField("customContent", value.customContent);
    }

    //sorted
    private int[] inventoryToIntArray(Inventory inventory) {
        return Arrays.stream(inventory.getStonesAsArray()).mapToInt(StoneType::getID).sorted().toArray();
    }
}
