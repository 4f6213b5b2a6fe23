package uulm.teamname.marvelous.gamelibrary.messages.server;

import jakarta.validation.constraints.NotEmpty;

import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.MessageType;

/**
 * A Message, which tells the client, that it can disconnect.
 */
public class GoodbyeClientMessage extends BasicMessage {

    /**
     * A message which may tell the reason of disconnect or describe the error.
     */
    @NotEmpty
    public String message = "You got disconnected.";

    public GoodbyeClientMessage(){
        messageType = MessageType.GOODBYE_CLIENT;
    }

}
