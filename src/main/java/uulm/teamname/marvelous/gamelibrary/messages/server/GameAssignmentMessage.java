/*
 * Tells a player which game it was assigned to and which characters it may choose from. The
 * constructor stamps GAME_ASSIGNMENT for the base class's subtype lookup. Validation requires a
 * non-empty game ID and exactly twelve character entries. equals, hashCode and toString include
 * the inherited fields and treat the character array by its contents.
 */
package uulm.teamname.marvelous.gamelibrary.messages.server;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Arrays;
import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.config.CharacterProperties;
import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.MessageType;

public class GameAssignmentMessage extends BasicMessage {

    /**
     * Is the game ID of the game you are assigned to.
     */
    @NotEmpty
    public String gameID;

    /**
     * The array containing all characters which are assigned to the player.
     */
    @NotNull
    @Size(min = 12, max = 12, message = "Character Selection doesn't have 12 booleans")
    public CharacterProperties[] characterSelection;

    public GameAssignmentMessage(){
        messageType = MessageType.GAME_ASSIGNMENT;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        GameAssignmentMessage that = (GameAssignmentMessage) o;
        // super.equals has already checked the class, messageType and optionals, so only the
        // assignment fields are compared here, and the characters must match in order.
        return Objects.equals(gameID, that.gameID) && Arrays.equals(characterSelection, that.characterSelection);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(super.hashCode(), gameID);
        // The array is hashed by its contents so that it agrees with the Arrays.equals check
        // above.
        result = 31 * result + Arrays.hashCode(characterSelection);
        return result;
    }

    @Override
    public String toString() {
        return "GameAssignmentMessage{" +
                "messageType=" + messageType +
                ", optionals='" + optionals + '\'' +
                ", gameID='" + gameID + '\'' +
                ", characterSelection=" + Arrays.toString(characterSelection) +
                '}';
    }
}
