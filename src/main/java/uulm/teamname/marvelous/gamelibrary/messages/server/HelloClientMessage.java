package uulm.teamname.marvelous.gamelibrary.messages.server;

import jakarta.validation.constraints.NotNull;

import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.MessageType;

public class HelloClientMessage extends BasicMessage {
    /**
     * Tells the client, whether a game is currently running, on which he is able to rejoin.
     */
    @NotNull
    public Boolean runningGame;

    public HelloClientMessage(){
        messageType = MessageType.HELLO_CLIENT;
    }
}
