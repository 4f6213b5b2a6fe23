package uulm.teamname.marvelous.gamelibrary.messages.server;

import jakarta.validation.constraints.NotEmpty;

import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.MessageType;

/**
 * Assigns a spectator or a reconnected player to the running game.
 */
public class GeneralAssignmentMessage extends BasicMessage {

    /**
     * Is the game ID of the game you are assigned to.
     */
    @NotEmpty
    public String gameID;

    /**
     * Fixes the message type, so an instance needs only its game ID before being sent.
     */
    public GeneralAssignmentMessage(){
        messageType = MessageType.GENERAL_ASSIGNMENT;
    }
}
