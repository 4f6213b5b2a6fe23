/*
 * Holds the data of a character action (an attack, a move, or the use or exchange of an infinity
 * stone) as public nullable fields and validates it by event type. check() first defers to the
 * base-class check and then, for each handled type, requires the fields that type needs. equals,
 * hashCode and toString cover the type plus all six fields, so two events built from the same
 * values compare equal.
 */
package uulm.teamname.marvelous.gamelibrary.events;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.StoneType;
import uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize.EventDeserializer;
import uulm.teamname.marvelous.gamelibrary.json.ingame.serialize.EventSerializer;

/**
 * An Event about any interaction with a character
 */
@JsonDeserialize(using = EventDeserializer.class)
@JsonSerialize(using = EventSerializer.class)
public class CharacterEvent extends Event {
	
	// Generic parameters
	public EntityID originEntity = null;
	/**
	 * Not required for MoveEvent: check() accepts a move with this still null.
	 */
	public EntityID targetEntity = null;
	
	public IntVector2 originField = null;
	public IntVector2 targetField = null;
	
	// The amount of damage, healing or consumed points to the target entity.
	public Integer amount = null;
	
	// The stone type, required by (Use|Exchange)InfinityStoneEvents.
	public StoneType stoneType = null;
	
	/**
	 * Returns false as soon as the base check fails or a field required by the current type is
	 * null. Types not handled in the switch, such as TakenDamageEvent, pass with only the base
	 * check.
	 */
	@Override
	public boolean check () {
		if (!super.check()) {
			return false;
		}
		
		switch (type) {
			case MeleeAttackEvent:
			case RangedAttackEvent:
				
				// Attack events need every field the type table lists, the damage amount included.
				if (originField == null || targetField == null || originEntity == null || targetEntity == null
						|| amount == null) {
					return false;
				}
				break;
			
			case ExchangeInfinityStoneEvent:
			case UseInfinityStoneEvent:
				
				// Stone events need the stone type instead of an amount, so amount may stay null
				// here.
				if (originField == null || targetField == null || originEntity == null || targetEntity == null
						|| stoneType == null) {
					return false;
				}
				break;
			
			case MoveEvent:
				
				// A move names only the moving entity and the fields it goes from and to, so
				// targetEntity is not checked.
				if (originField == null || targetField == null || originEntity == null) {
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
		CharacterEvent that = (CharacterEvent) o;
		return Objects.equals(originEntity, that.originEntity) && Objects.equals(targetEntity, that.targetEntity) && Objects
				.equals(originField, that.originField) && Objects.equals(targetField, that.targetField) && Objects
				.equals(amount, that.amount) && Objects.equals(stoneType, that.stoneType);
	}

	@Override
	public int hashCode () {
		// Hashes the same fields that equals compares, plus the base-class hash, so equal events
		// get equal hashes.
		return Objects.hash(super.hashCode(), originEntity, targetEntity, originField, targetField, amount, stoneType);
	}

	@Override
	public String toString () {
		return "CharacterEvent{" + "eventType=" + type + ", originEntity=" + originEntity + ", targetEntity="
				+ targetEntity + ", originField=" + originField + ", targetField=" + targetField + ", amount="
				+ amount + ", stoneType=" + stoneType + '}';
	}
}
