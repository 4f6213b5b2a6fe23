/*
 * Wraps a batch of requests together with an optional custom content type and free-form key-value
 * content. The constructor stamps REQUESTS so that the base class's subtype table routes JSON
 * here. Equality, hashing and printing treat the array element by element and skip the inherited
 * optionals field.
 */
package uulm.teamname.marvelous.gamelibrary.messages.client;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.MessageType;
import uulm.teamname.marvelous.gamelibrary.requests.Request;

public class RequestMessage extends BasicMessage {

    /**
     * The requests which tell, for example, which characters a player wants to attack or target.
     */
    @NotNull(message = "No Requests found")
    @NotEmpty(message = "No Requests found")
    public Request[] messages;

    /**
     * OPTIONAL!!!
     * Registered custom content type.
     */
    public String customContentType;

    /**
     * OPTIONAL!!!
     * Additional unstructured data of the message as a JSON.
     */
    public HashMap<String, Object> customContent;

    public RequestMessage(){
        messageType = MessageType.REQUESTS;
    }

    @JsonIgnore
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RequestMessage that = (RequestMessage) o;
        // Does not call super.equals, so optionals is ignored. Arrays.equals compares the requests
        // element by element and in order, so two distinct arrays holding equal requests still
        // count as equal.
        return messageType == that.messageType && Arrays.equals(messages, that.messages)
                && Objects.equals(customContentType, that.customContentType) && Objects.equals(customContent, that.customContent);
    }

    @JsonIgnore
    @Override
    public int hashCode() {
        int result = Objects.hash(messageType, customContentType, customContent);
        // The array is folded in separately because Objects.hash would hash it by identity, which
        // would break the contract with the element-wise equals.
        result = 31 * result + Arrays.hashCode(messages);
        return result;
    }

    @JsonIgnore
    @Override
    public String toString() {
        return "MessageStructure{" +
                "messageType=" + messageType +
                ", messages=" + Arrays.toString(messages) +
                ", customContentType='" + customContentType + '\'' +
                ", customContent=" + customContent +
                '}';
    }
}
