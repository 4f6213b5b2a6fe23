package uulm.teamname.marvelous.gamelibrary.messages;

/**
 * Role which can be chosen to play.
 */
public enum RoleEnum {
    /**
     * These are serialized by name, so renaming a constant changes the protocol.
     */
    PLAYER,
    KI,
    SPECTATOR
}
