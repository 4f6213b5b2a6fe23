/*
 * Defines the common base of every protocol message and tells Jackson how to choose the concrete
 * subclass when reading JSON. The messageType property of the incoming object is matched against
 * the names in the subtype table, and the matching class is created. Each subclass constructor
 * sets messageType itself, so JSON that is written carries the same name the reader later looks
 * up. Null fields are left out on output, so optionals appears only when it is set.
 */
package uulm.teamname.marvelous.gamelibrary.messages;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.messages.client.CharacterSelectionMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.HelloServerMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.PlayerReadyMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.ReconnectMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.RequestMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.ConfirmSelectionMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.EventMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GameAssignmentMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GameStructureMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GeneralAssignmentMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GoodbyeClientMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.HelloClientMessage;

/**
 * The BasicMessage class is the basic definition of a message.
 * Every message that will be sent must inherit from this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "messageType")
@JsonSubTypes({
        // Each name must match a MessageType constant exactly and the value that the subclass's
        // constructor assigns. EVENTS and REQUESTS are plural here, and an incoming messageType
        // not listed in this table is not mapped to any subclass.
        @JsonSubTypes.Type(value = HelloClientMessage.class, name = "HELLO_CLIENT"),
        @JsonSubTypes.Type(value = HelloServerMessage.class, name = "HELLO_SERVER"),
        @JsonSubTypes.Type(value = ErrorMessage.class, name = "ERROR"),
        @JsonSubTypes.Type(value = PlayerReadyMessage.class, name = "PLAYER_READY"),
        @JsonSubTypes.Type(value = ReconnectMessage.class, name = "RECONNECT"),
        @JsonSubTypes.Type(value = GameAssignmentMessage.class, name = "GAME_ASSIGNMENT"),
        @JsonSubTypes.Type(value = GeneralAssignmentMessage.class, name = "GENERAL_ASSIGNMENT"),
        @JsonSubTypes.Type(value = CharacterSelectionMessage.class, name = "CHARACTER_SELECTION"),
        @JsonSubTypes.Type(value = ConfirmSelectionMessage.class, name = "CONFIRM_SELECTION"),
        @JsonSubTypes.Type(value = GameStructureMessage.class, name = "GAME_STRUCTURE"),
        @JsonSubTypes.Type(value = EventMessage.class, name = "EVENTS"),
        @JsonSubTypes.Type(value = RequestMessage.class, name = "REQUESTS"),
        @JsonSubTypes.Type(value = GoodbyeClientMessage.class, name = "GOODBYE_CLIENT")})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BasicMessage {

    /**
     * A BasicMessage contains at least a messageType to identify the message after conversion in other classes.
     */
    public MessageType messageType; //keys in json should match the class variable names

    /**
     * OPTIONAL!!!
     * Additional unstructured data of the message as a single String
     */
    public String optionals;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This uses an exact class match rather than instanceof, so a BasicMessage never equals
        // one of its subclasses even when both fields agree, which keeps equals symmetric with the
        // subclasses.
        if (o == null || getClass() != o.getClass()) return false;
        BasicMessage that = (BasicMessage) o;
        // Enum constants are singletons, so == is enough for messageType; optionals may be null,
        // hence Objects.equals.
        return messageType == that.messageType && Objects.equals(optionals, that.optionals);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so messages that are equal also get
        // equal hash codes.
        return Objects.hash(messageType, optionals);
    }

    @Override
    public String toString() {
        // Subclasses that do not override this print under the BasicMessage label with only these
        // two fields.
        return "BasicMessage{" +
                "messageType=" + messageType +
                ", optionals='" + optionals + '\'' +
                '}';
    }
}
