/*
 * Carries turn-flow events: round setup, turn change, win, and the timeout messages. check()
 * applies the base check and then demands the fields for the type in hand. TurnTimeoutEvent, the
 * pause events and DisconnectEvent have no case and pass with the base check alone. equals and
 * hashCode treat characterOrder by content, so identical orders held in different arrays compare
 * equal.
 */
package uulm.teamname.marvelous.gamelibrary.events;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Arrays;
import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize.EventDeserializer;
import uulm.teamname.marvelous.gamelibrary.json.ingame.serialize.EventSerializer;

/**
 * An Event of common game associations
 */
@JsonDeserialize(using = EventDeserializer.class)
@JsonSerialize(using = EventSerializer.class)
public class GameEvent extends Event {
	
	// Generic parameters
	public Integer roundCount;
	public Integer turnCount;
	public EntityID[] characterOrder;
	public EntityID nextCharacter;
	public Integer playerWon;
	public String message;
	public Integer timeLeft;

	// Methods
	@Override
	public boolean check () {
		if (!super.check()) {
			return false;
		}
		switch (type) {
			case RoundSetupEvent:
				// An empty characterOrder array passes; only a missing one fails.
				if (roundCount == null || characterOrder == null) {
					return false;
				} 
				break;
				
			case TurnEvent:
				if (turnCount == null || nextCharacter == null) {
					return false;
				}
				break;
				
			case WinEvent:
				if (playerWon == null) {
					return false;
				}
				break;
				
			// TimeoutEvent needs only the message, while TimeoutWarningEvent below also needs the
			// time left.
			case TimeoutEvent:
				if (message == null) {
					return false;
				}
				break;
				
			case TimeoutWarningEvent:
				if (message == null || timeLeft == null) {
					return false;
				}
				break;
		}
		return true;
	}
	
	@Override
	public boolean equals (Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		GameEvent gameEvent = (GameEvent) o;
		// Arrays.equals compares characterOrder element by element, where Objects.equals on arrays
		// would compare only references.
		return Objects.equals(roundCount, gameEvent.roundCount) && Objects.equals(turnCount, gameEvent.turnCount) &&
				Objects.equals(playerWon, gameEvent.playerWon) && Objects.equals(timeLeft, gameEvent.timeLeft) &&
				Arrays.equals(characterOrder, gameEvent.characterOrder) && Objects.equals(nextCharacter, gameEvent.nextCharacter) &&
				Objects.equals(message, gameEvent.message);
	}

	@Override
	public int hashCode () {
		// The array is left out of Objects.hash, which would use its identity hash, and is mixed
		// in by content instead. A null characterOrder adds 0, leaving 31 times the first hash.
		int result = Objects.hash(super.hashCode(), roundCount, turnCount, nextCharacter, playerWon, message, timeLeft);
		result = 31 * result + Arrays.hashCode(characterOrder);
		return result;
	}

	@Override
	public String toString () {
		return "GameEvent{" + "eventType=" + type + ", roundCount=" + roundCount + ", turnCount=" + turnCount +
				", characterOrder=" + Arrays.toString(characterOrder) + ", nextCharacter=" + nextCharacter +
				", playerWon=" + playerWon + ", message='" + message + '\'' + ", timeLeft=" + timeLeft + '}';
	}
}
