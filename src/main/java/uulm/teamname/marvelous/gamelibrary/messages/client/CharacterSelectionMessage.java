package uulm.teamname.marvelous.gamelibrary.messages.client;

import jakarta.validation.constraints.NotNull;

import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.MessageType;

/**
 * The characters a player picked from the offer of its GAME_ASSIGNMENT.
 */
public class CharacterSelectionMessage extends BasicMessage {
    /**
     * One boolean per offered character, in offer order: true where the character is picked.
     */
    @NotNull
    public Boolean[] characters;

    /**
     * The constructor sets CHARACTER_SELECTION, the name mapped to this class in BasicMessage.
     */
    public CharacterSelectionMessage(){
        // Set here so that a message built in code is written with its type, without the caller
        // setting it.
        messageType = MessageType.CHARACTER_SELECTION;
    }
}
