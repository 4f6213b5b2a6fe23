package uulm.teamname.marvelous.gamelibrary.json.ingame;

import uulm.teamname.marvelous.gamelibrary.entities.EntityType;

/**
 * The "entityType" tag of an entity on the wire, one constant for each entity class.
 */
public enum SerializedEntityType {
    NPC,
    Character,
    Rock,
    InfinityStone,
    Portal;

    /**
     * Maps the internal entity type to its wire tag; both player types are written as Character.
     *
     * @param type The internal type of the entity.
     * @return The wire tag, or null for {@link EntityType#None}.
     */
    public static SerializedEntityType valueOf(EntityType type) {
        // The switch covers every constant, so adding an EntityType stops this from compiling
        // until it is mapped. A null type throws.
        return switch (type) {
            case NPC -> NPC;
            case P1, P2 -> Character;
            case Rocks -> Rock;
            case InfinityStones -> InfinityStone;
            case Portals -> Portal;
            // Callers must handle the null for None.
            case None -> null;
        };
    }
}
