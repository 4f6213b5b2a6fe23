package uulm.teamname.marvelous.gamelibrary.entities;

/**
 * Describes all possible stats for an entity.
 */
public enum StatType {
    /**
     * Represents the health points stat.
     */
    HP,

    /**
     * Represents the mana stat.
     */
    MP,

    /**
     * Represents the action points stat.
     */
    AP
}
