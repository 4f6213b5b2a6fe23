package uulm.teamname.marvelous.gamelibrary.messages;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * Errors when communicating with the server and client.
 */
public class ErrorMessage extends BasicMessage {

    /**
     * A message which describes the Error.
     */
    @NotNull
    public String message = "No message given";

    /**
     * An internal code, which uniquely defines every type of error.
     */
    @NotNull
    public int type = 0;

    /**
     * Jackson needs this no-argument constructor. It also sets the type, so a new ErrorMessage
     * always serializes as ERROR.
     */
    public ErrorMessage(){
        messageType = MessageType.ERROR;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ErrorMessage that = (ErrorMessage) o;
        return type == that.type && Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), message, type);
    }

}
