/*
 * Rebuilds a board entity from its JSON object. The tree is read once, position and ID come from
 * common fields, and the "entityType" tag chooses one of five constructors, with the NPC and
 * character cases sharing readStones for the "stones" array. Characters need the CharacterConfig
 * attribute set on the reader, which supplies the maxima and attack values that the wire omits.
 */
package uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.ArrayList;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.config.CharacterConfig;
import uulm.teamname.marvelous.gamelibrary.config.CharacterProperties;
import uulm.teamname.marvelous.gamelibrary.entities.Character;
import uulm.teamname.marvelous.gamelibrary.entities.Entity;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.EntityType;
import uulm.teamname.marvelous.gamelibrary.entities.InfinityStone;
import uulm.teamname.marvelous.gamelibrary.entities.NPC;
import uulm.teamname.marvelous.gamelibrary.entities.Portal;
import uulm.teamname.marvelous.gamelibrary.entities.Rock;
import uulm.teamname.marvelous.gamelibrary.entities.StoneType;
import uulm.teamname.marvelous.gamelibrary.json.ingame.SerializedEntityType;

/**
 * Jackson deserializer, the inverse of the EntitySerializer: the "entityType" picks the class.
 * A character's maxima and attack values are not on the wire; they are taken by name from the
 * CharacterConfig that the reading JSON object was built with.
 */
public class EntityDeserializer extends StdDeserializer<Entity> {
    /**
     * Rocks always start with this HP (see GameLogic); only their current HP is on the wire.
     */
    private static final int rockHP = 100;

    public EntityDeserializer() {
        this(null);
    }

    protected EntityDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public Entity deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // The whole object is read as a tree so that fields can be fetched by name in any order.
        JsonNode node = ctxt.readTree(p);
        IntVector2 position = ctxt.readTreeAsValue(node.get("position"), IntVector2.class);
        int id = node.get("ID").asInt();
        // An unknown tag makes the enum lookup throw IllegalArgumentException.
        switch (SerializedEntityType.valueOf(node.get("entityType").asText())) {
            case NPC: {
                return new NPC(new EntityID(EntityType.NPC, id), position, node.get("MP").asInt(), readStones(node));
            }
            case Character: {
                String name = node.get("name").asText();
                // The name must be a key of the config's map; the looked-up properties give the
                // maxima and attack values passed to the constructor.
                CharacterProperties properties = ((CharacterConfig) ctxt.getAttribute(CharacterConfig.class)).getMap().get(name);
                // PID 1 means player one; any other value yields P2.
                EntityType type = node.get("PID").asInt() == 1 ? EntityType.P1 : EntityType.P2;
                Character character = new Character(new EntityID(type, id), position, name, properties.HP,
                        properties.MP, properties.AP, properties.attackRange, properties.rangedDamage, properties.meleeDamage);
                // The current values from the wire are then set over the constructor's values, in
                // the order HP, MP, AP.
                character.hp.setValue(node.get("HP").asInt());
                character.mp.setValue(node.get("MP").asInt());
                character.ap.setValue(node.get("AP").asInt());
                for (StoneType stone : readStones(node)) {
                    character.inventory.addStone(stone);
                }
                return character;
            }
            case Rock: {
                // A rock is built at rockHP and then lowered by the difference to the wire value,
                // so wire HP 60 gives decreaseHp(40).
                Rock rock = new Rock(new EntityID(EntityType.Rocks, id), position, rockHP);
                rock.decreaseHp(rockHP - node.get("HP").asInt());
                return rock;
            }
            case InfinityStone: {
                // The stone's kind is derived from its entity ID number rather than from a
                // separate field.
                return new InfinityStone(new EntityID(EntityType.InfinityStones, id), position, StoneType.valueOf(id));
            }
            // All five tags are handled by name above, so only Portal reaches this branch.
            default: {
                return new Portal(new EntityID(EntityType.Portals, id), position);
            }
        }
    }

    /**
     * Converts the "stones" array of stone ID numbers into stone types and keeps their order, so
     * [0, 3] gives the types for IDs 0 and 3.
     */
    private ArrayList<StoneType> readStones(JsonNode node) {
        ArrayList<StoneType> stones = new ArrayList<>();
        for (JsonNode stone : node.get("stones")) {
            stones.add(StoneType.valueOf(stone.asInt()));
        }
        return stones;
    }
}
