package uulm.teamname.marvelous.gamelibrary.messages.client;

import jakarta.validation.constraints.NotNull;

import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.MessageType;

/**
 * Boxed Boolean lets validation reject an absent "reconnect" instead of reading it as false.
 */
public class ReconnectMessage extends BasicMessage {
    /**
     * A message send on reconnecting which tells the client,
     * whether he is participating in a currently running game.
     */
    @NotNull
    public Boolean reconnect;

    /**
     * This constructor sets RECONNECT, the name mapped to this class in BasicMessage.
     */
    public ReconnectMessage(){
        messageType = MessageType.RECONNECT;
    }
}
