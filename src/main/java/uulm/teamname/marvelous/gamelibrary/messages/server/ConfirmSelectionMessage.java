/*
 * Server reply telling a player whether its character selection is complete, carried as a single
 * Boolean. The constructor fixes messageType to CONFIRM_SELECTION. equals and hashCode build on
 * the base versions, so messageType and optionals take part alongside selectionComplete.
 */
package uulm.teamname.marvelous.gamelibrary.messages.server;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.MessageType;

public class ConfirmSelectionMessage extends BasicMessage {

    /**
     * Is a boolean which stores if the selection of a player is either `true` if it is complete or `false` if not.
     */
    @NotNull
    public Boolean selectionComplete;

    public ConfirmSelectionMessage(){
        messageType = MessageType.CONFIRM_SELECTION;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ConfirmSelectionMessage that = (ConfirmSelectionMessage) o;
        // selectionComplete is a boxed Boolean and may be null, so Objects.equals treats two nulls
        // as equal instead of throwing.
        return Objects.equals(selectionComplete, that.selectionComplete);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), selectionComplete);
    }

    @Override
    public String toString() {
        return "ConfirmSelectionMessage{" +
                "messageType=" + messageType +
                ", optionals='" + optionals + '\'' +
                ", selectionComplete=" + selectionComplete +
                '}';
    }
}
