package uulm.teamname.marvelous.gamelibrary.events;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize.EventDeserializer;
import uulm.teamname.marvelous.gamelibrary.json.ingame.serialize.EventSerializer;

/**
 * The blueprint of every event; {@link EventType} describes what it represents.
 */
@JsonDeserialize(using = EventDeserializer.class)
@JsonSerialize(using = EventSerializer.class)
public abstract class Event {
	
	/**
	 * The type of the event.
	 */
	public EventType type;
	
	/**
	 * Checks whether the event carries what its type needs.
	 *
	 * @return Returns true if the event is complete.
	 */
	public boolean check () {
		// Only the type is checked here, so any event with a type passes.
		return type != null;
	}
	
	/**
	 * Sets the type of the event.
	 *
	 * @param type The type to set.
	 * @return This event.
	 */
	public Event type (EventType type) {
		this.type = type;
		return this;
	}
	
	@Override
	public boolean equals (Object o) {
		if (this == o) {
			return true;
		}
		// Comparing classes keeps events of different classes unequal even when they share a type.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Event event = (Event) o;
		return type == event.type;
	}
	
	@Override
	public int hashCode () {
		// Hashes the type alone, matching equals.
		return Objects.hash(type);
	}
}
