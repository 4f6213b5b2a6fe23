/*
 * Records something that happened to an entity on the map: destruction, damage taken, consumed AP
 * or MP, healing, or a spawn. After the base check, check() picks the required fields from the
 * type. Damage-like types need target, field and amount, while a spawn needs only the entity
 * object.
 */
package uulm.teamname.marvelous.gamelibrary.events;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.entities.Entity;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize.EventDeserializer;
import uulm.teamname.marvelous.gamelibrary.json.ingame.serialize.EventSerializer;

/**
 * An Event about any interaction with an entity
 */
@JsonDeserialize(using = EventDeserializer.class)
@JsonSerialize(using = EventSerializer.class)
public class EntityEvent extends Event {
	
	// Generic parameters
	public EntityID targetEntity = null;
	public IntVector2 targetField = null;
	public Integer amount = null;
	/**
	 * The full entity, used by SpawnEntityEvent instead of an ID and a field.
	 */
	public Entity entity = null;
	
	@Override
	public boolean check () {
		if (!super.check()) {
			return false;
		}
		
		switch (type) {
			case DestroyedEntityEvent:
				// A destroyed entity needs no amount.
				if (targetField == null || targetEntity == null) {
					return false;
				}
				break;
			
			case TakenDamageEvent:
			case ConsumedAPEvent:
			case ConsumedMPEvent:
			case HealedEvent:
				if (targetField == null || targetEntity == null || amount == null) {
					return false;
				}
				break;
			
			case SpawnEntityEvent:
				if (entity == null) {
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
		EntityEvent that = (EntityEvent) o;
		// Only the ID, field and amount take part, together with the base-class comparison.
		// hashCode uses the same three, so the two stay consistent.
		return Objects.equals(targetEntity, that.targetEntity) && Objects.equals(targetField, that.targetField) && Objects
				.equals(amount, that.amount);
	}
	

	@Override
	public int hashCode () {
		return Objects.hash(super.hashCode(), targetEntity, targetField, amount);
	}
	
	@Override
	public String toString () {
		return "EntityEvent{" + "eventType=" + type + ", targetEntity=" + targetEntity + ", targetField=" + targetField +
				", amount=" + amount + ", entity=" + entity + '}';
	}
}
