package uulm.teamname.marvelous.gamelibrary.entities;

/**
 * Defines all possible NPC types.
 */
public enum NPCType {

    /**
     * Represents the NPC type GOOSE
     */
    Goose(0),

    /**
     * Represents the NPC type STAN
     */
    Stan(1),

    /**
     * Represents the NPC type THANOS
     */
    Thanos(2);


    private final int id;

    /**
     * These IDs are matched against EntityID.id, as in Character's check for Thanos (ID 2).
     */
    NPCType(int id) {
        this.id = id;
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
