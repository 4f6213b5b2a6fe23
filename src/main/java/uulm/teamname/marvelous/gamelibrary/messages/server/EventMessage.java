/*
 * Carries a batch of game events with an optional custom content type and free-form key-value
 * content, matching the request message in shape. The constructor stamps EVENTS, the plural name
 * the base class's subtype table uses to route JSON here. Equality and hashing go element by
 * element over the events and leave out the inherited optionals field.
 */
package uulm.teamname.marvelous.gamelibrary.messages.server;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.MessageType;

public class EventMessage extends BasicMessage {
    /**
     * The events which tell, for example, that a player has attacked another character.
     */
    @NotNull(message = "No events found")
    @NotEmpty(message = "No events found")
    public Event[] messages;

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

    public EventMessage(){
        messageType = MessageType.EVENTS;
    }

    @JsonIgnore
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EventMessage that = (EventMessage) o;
        // Events are compared in order, element by element; two messages that differ only in
        // optionals still count as equal.
        return messageType == that.messageType && Arrays.equals(messages, that.messages)
                && Objects.equals(customContentType, that.customContentType) && Objects.equals(customContent, that.customContent);
    }

    @JsonIgnore
    @Override
    public int hashCode() {
        int result = Objects.hash(messageType, customContentType, customContent);
        // Folded in apart from Objects.hash so the array contributes its contents rather than its
        // identity, keeping hashCode consistent with the element-wise equals.
        result = 31 * result + Arrays.hashCode(messages);
        return result;
    }

    @JsonIgnore
    @Override
    public String toString() {
        // Printed under the same MessageStructure label as the request message, so only the
        // messageType field tells the two apart in output.
        return "MessageStructure{" +
                "messageType=" + messageType +
                ", messages=" + Arrays.toString(messages) +
                ", customContentType='" + customContentType + '\'' +
                ", customContent=" + customContent +
                '}';
    }
}
