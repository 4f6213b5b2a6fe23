/*
 * Jackson serializer that writes a game entity as one JSON object: the entityType tag first, then
 * fields chosen by the entity's runtime class, then its position. The per-class helpers only add
 * fields between the tag and the position, so they rely on serialize opening the object before
 * them and closing it after. Stone inventories go out as arrays of stone IDs sorted in ascending
 * order.
 */
package uulm.teamname.marvelous.gamelibrary.json.ingame.serialize;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.Arrays;

import uulm.teamname.marvelous.gamelibrary.entities.Character;
import uulm.teamname.marvelous.gamelibrary.entities.Entity;
import uulm.teamname.marvelous.gamelibrary.entities.EntityType;
import uulm.teamname.marvelous.gamelibrary.entities.InfinityStone;
import uulm.teamname.marvelous.gamelibrary.entities.Inventory;
import uulm.teamname.marvelous.gamelibrary.entities.NPC;
import uulm.teamname.marvelous.gamelibrary.entities.Portal;
import uulm.teamname.marvelous.gamelibrary.entities.Rock;
import uulm.teamname.marvelous.gamelibrary.entities.StoneType;
import uulm.teamname.marvelous.gamelibrary.json.ingame.SerializedEntityType;

public class EntitySerializer extends StdSerializer<Entity> {
    /**
     * Delegates to the protected constructor with a null handled class; none of the serialization
     * code here reads that class.
     */
    public EntitySerializer() {
        this(null);
    }

    protected EntitySerializer(Class<Entity> t) {
        super(t);
    }

    @Override
    public void serialize(Entity value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStartObject();
        // The tag comes from the entity ID's type through SerializedEntityType.valueOf, and it is
        // always written before any class-specific field.
        gen.writeObjectField("entityType", SerializedEntityType.valueOf(value.id.type));
        // Only the first matching branch runs, so this order decides which helper handles an
        // object that is an instance of several of these classes; an entity matching none of them
        // gets only entityType and position.
        if (value instanceof NPC) serializeNPC((NPC) value, gen, provider);
        else if (value instanceof Character) serializeCharacter((Character) value, gen, provider);
        else if (value instanceof Rock) serializeRock((Rock) value, gen, provider);
        else if (value instanceof InfinityStone) serializeInfinityStone((InfinityStone) value, gen, provider);
        else if (value instanceof Portal) serializePortal((Portal)value, gen, provider);
        gen.writeObjectField("position", value.getPosition());
        gen.writeEndObject();
    }

    private void serializeNPC(NPC value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeNumberField("ID", value.id.id);
        gen.writeNumberField("MP", value.mp.getValue());
        gen.writeFieldName("stones");
        // Writes inventory.getSize() elements of the sorted ID array, starting at index 0, as a
        // JSON number array.
        gen.writeArray(inventoryToIntArray(value.inventory), 0, value.inventory.getSize());
    }

    private void serializeCharacter(Character value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStringField("name", value.name);
        // PID is 1 only when the ID type is P1; any other type yields 2.
        gen.writeNumberField("PID", value.id.type == EntityType.P1 ? 1 : 2);
        gen.writeNumberField("ID", value.id.id);
        gen.writeNumberField("HP", value.hp.getValue());
        gen.writeNumberField("MP", value.mp.getValue());
        gen.writeNumberField("AP", value.ap.getValue());
        gen.writeFieldName("stones");
        gen.writeArray(inventoryToIntArray(value.inventory), 0, value.inventory.getSize());
    }

    private void serializeRock(Rock value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeNumberField("ID", value.id.id);
        gen.writeNumberField("HP", value.getHp());
    }

    private void serializeInfinityStone(InfinityStone value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeNumberField("ID", value.id.id);
    }

    private void serializePortal(Portal value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeNumberField("ID", value.id.id);
    }

    //sorted
    private int[] inventoryToIntArray(Inventory inventory) {
        // Maps each stone to its numeric ID and sorts ascending, so stone order in the inventory
        // does not change the output; stones with IDs 4, 0 and 2 give [0, 2, 4].
        return Arrays.stream(inventory.getStonesAsArray()).mapToInt(StoneType::getID).sorted().toArray();
    }
}
