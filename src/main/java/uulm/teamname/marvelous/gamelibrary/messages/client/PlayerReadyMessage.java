package uulm.teamname.marvelous.gamelibrary.messages.client;

import jakarta.validation.constraints.NotNull;

import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.MessageType;
import uulm.teamname.marvelous.gamelibrary.messages.RoleEnum;

public class PlayerReadyMessage extends BasicMessage {
    /**
     * Player can set this value to tell the server he has changed his role to ready or not ready.
     */
    @NotNull
    public Boolean startGame;

    /**
     * Contains the role of ready player.
     */
    @NotNull
    public RoleEnum role;

    /**
     * Every subclass sets its type in the constructor, which Jackson calls before it fills the
     * fields.
     */
    public PlayerReadyMessage(){
        messageType = MessageType.PLAYER_READY;
    }
}
