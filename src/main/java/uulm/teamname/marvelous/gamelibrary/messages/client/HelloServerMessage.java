/*
 * Client greeting that carries its name and device identifier; the constructor fixes messageType
 * to HELLO_SERVER, the key Jackson uses to map the JSON back to this class.
 */
package uulm.teamname.marvelous.gamelibrary.messages.client;

import jakarta.validation.constraints.NotEmpty;

import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.MessageType;

public class HelloServerMessage extends BasicMessage {
    /**
     * Name of the client.
     */
    @NotEmpty
    public String name;

    /**
     * The deviceID from the client.
     */
    @NotEmpty
    public String deviceID;

    public HelloServerMessage(){
        messageType = MessageType.HELLO_SERVER;
    }
}
