/*
 * Describes the whole game state: all entities, the turn order, the map size, the active
 * character, the stone cooldowns and a win-condition flag. For the GamestateEvent type, check()
 * requires all six fields after the base check; other types pass on the base check alone. Three of
 * the fields are arrays, so equals and hashCode handle them with Arrays methods to compare
 * contents rather than references.
 */
package uulm.teamname.marvelous.gamelibrary.events;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Arrays;
import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.entities.Entity;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize.EventDeserializer;
import uulm.teamname.marvelous.gamelibrary.json.ingame.serialize.EventSerializer;

/**
 * An Event that describes the current world state
 */
@JsonDeserialize(using = EventDeserializer.class)
@JsonSerialize(using = EventSerializer.class)
public class GamestateEvent extends Event {
	
	// Generic parameters
	public Entity[] entities;
	public EntityID[] turnOrder;
	public IntVector2 mapSize;
	public EntityID activeCharacter;
	public Integer[] stoneCooldowns;
	/**
	 * A Boolean wrapper, so null counts as missing in check() while false is a valid value.
	 */
	public Boolean winCondition;

	// Methods
	@Override
	public boolean check () {
		if (!super.check()) {
			return false;
		}
		switch (type) {
			case GamestateEvent:
				// Empty arrays pass: each field only has to be non-null, and array elements are
				// not inspected.
				if (entities == null || turnOrder == null || mapSize == null || activeCharacter == null ||
						stoneCooldowns == null || winCondition == null) {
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
		GamestateEvent that = (GamestateEvent) o;
		return Arrays.equals(entities, that.entities) && Arrays.equals(turnOrder, that.turnOrder) && Objects
				.equals(mapSize, that.mapSize) && Objects.equals(activeCharacter, that.activeCharacter) && Arrays
				.equals(stoneCooldowns, that.stoneCooldowns) && Objects.equals(winCondition, that.winCondition);
	}

	@Override
	public int hashCode () {
		// Non-array fields go through Objects.hash, then each array is folded in with the usual 31
		// multiplier in a fixed order, so equal contents always yield equal hashes.
		int result = Objects.hash(super.hashCode(), mapSize, activeCharacter, winCondition);
		result = 31 * result + Arrays.hashCode(entities);
		result = 31 * result + Arrays.hashCode(turnOrder);
		result = 31 * result + Arrays.hashCode(stoneCooldowns);
		return result;
	}

	@Override
	public String toString () {
		return "GamestateEvent{" + "eventType=" + type + ", entities=" + Arrays.toString(entities) + ", turnOrder=" +
				Arrays.toString(turnOrder) + ", mapSize=" + mapSize + ", activeCharacter=" + activeCharacter +
				", stoneCooldowns=" + Arrays.toString(stoneCooldowns) + ", winCondition=" + winCondition + '}';
	}
}
