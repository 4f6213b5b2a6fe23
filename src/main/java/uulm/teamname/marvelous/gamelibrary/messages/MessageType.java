package uulm.teamname.marvelous.gamelibrary.messages;

/**
 * Constant names are the wire values in BasicMessage's subtype table. Renaming one breaks
 * deserialization of that message.
 */
public enum MessageType {
    HELLO_CLIENT,           // server to client
    HELLO_SERVER,           // client to server
    RECONNECT,              // Server to client, with ReconnectMessage
    PLAYER_READY,           // client to server
    GAME_ASSIGNMENT,        // server to client
    GENERAL_ASSIGNMENT,     // server to client
    CHARACTER_SELECTION,    // client to server
    CONFIRM_SELECTION,      // server to client
    GAME_STRUCTURE,         // server to client
    REQUESTS,               // between server and client
    EVENTS,                 // between server and client
    GOODBYE_CLIENT,         // server to client
    /**
     * ERROR is the only constant without a fixed direction.
     */
    ERROR                   // errors when communicating with the server or client
}
