package uulm.teamname.marvelous.gamelibrary.messages;

/**
 * Roles in a Lobby
 */
public enum ParticipantType {
    /**
     * These names are serialized as written, so they are case-sensitive on the wire.
     */
    PlayerOne,
    PlayerTwo,
    Spectator
}
