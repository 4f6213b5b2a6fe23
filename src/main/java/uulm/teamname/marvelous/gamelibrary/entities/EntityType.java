package uulm.teamname.marvelous.gamelibrary.entities;

/**
 * The type of any entity inside a board.
 */
public enum EntityType {

    /**
     * Represents an unspecified NPC type.
     */
    NPC,

    /**
     * Represents a player 1 type.
     */
    P1,

    /**
     * Represents a player 2 type.
     */
    P2,

    /**
     * Represents a rock type.
     */
    Rocks,

    /**
     * Represents an infinity stone type.
     */
    InfinityStones,

    /**
     * Represents a portal type.
     */
    Portals,

    /**
     * Represents an invalid type.
     */
    None,

}
