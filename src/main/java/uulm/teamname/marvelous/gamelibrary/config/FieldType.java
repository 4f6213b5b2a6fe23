package uulm.teamname.marvelous.gamelibrary.config;

/**
 * different types of fields on the game board
 */
public enum FieldType
{
    /**
     * grass field
     */
    GRASS,

    /**
     * rock field
     */
    ROCK,

    /**
     * portal field
     */
    PORTAL
}
