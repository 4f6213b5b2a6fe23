package uulm.teamname.marvelous.gamelibrary.entities;

import java.util.HashMap;

/**
 * All Infinity Stones in the game.
 */
public enum StoneType {
    /**
     * Numeric IDs 0 to 5 are used for lookup by valueOf(int).
     */
    SpaceStone(0),
    MindStone(1),
    RealityStone(2),
    PowerStone(3),
    TimeStone(4),
    SoulStone(5);

    private final int id;

    /**
     * Built once after all constants exist, mapping each ID back to its stone.
     */
    private static final HashMap<Integer, StoneType> map;

    static {
        map = new HashMap<>();
        for (StoneType e : StoneType.values()) {
            map.put(e.id, e);
        }
    }

    StoneType(int id) {
        this.id = id;
    }

    /**
     * Returns null for an ID with no stone, such as 6 or -1, instead of throwing.
     */
    public static StoneType valueOf(int stoneType) {
        return map.get(stoneType);
    }

    /**
     * Gets the ID.
     *
     * @return Returns the ID of the type.
     */
    public int getID() {
        return this.id;
    }
}
