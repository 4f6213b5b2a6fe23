package uulm.teamname.marvelous.gamelibrary.messages;

import jakarta.validation.constraints.NotNull;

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

}
