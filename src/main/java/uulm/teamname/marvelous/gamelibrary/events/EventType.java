package uulm.teamname.marvelous.gamelibrary.events;

/**
 * Each event object extends an {@link Event} blueprint and {@link EventType} describes what it represents.
 */
public enum EventType {

	//Injected events
	/// Ack: Everything is fine.
	Ack,
	/// Nack: Something went wrong.
	Nack,
	/// GamestateEvent:
	/// - entities: [Entity]
	/// - turnOrder: [EntityID]
	/// - mapSize: IntVector2
	/// - activeCharacter: EntityID
	/// - stoneCooldowns: [Integer]
	/// - winCondition: Boolean
	GamestateEvent,
	/// CustomEvent: Custom events
	CustomEvent,

	//Event types also in the in-game ISAP
	/// DestroyedEntityEvent:
	/// - targetEntity: EntityID
	/// - targetField: IntVector2
	DestroyedEntityEvent,
	/// TakenDamageEvent:
	/// - targetEntity: EntityID
	/// - targetField: IntVector2
	/// - amount: Integer
	TakenDamageEvent,
	/// ConsumedAPEvent:
	/// - targetEntity: EntityID
	/// - targetField: IntVector2
	/// - amount: Integer
	ConsumedAPEvent,
	/// ConsumedMPEvent:
	/// - targetEntity: EntityID
	/// - targetField: IntVector2
	/// - amount: Integer
	ConsumedMPEvent,
	/// SpawnEntityEvent:
	/// - entity: Entity
	SpawnEntityEvent,
	/// HealedEvent:
	/// - targetEntity: EntityID
	/// - targetField: IntVector2
	/// - amount: Integer
	HealedEvent,
	/// MeleeAttackEvent:
	/// - originEntity: EntityID
	/// - targetEntity: EntityID
	/// - originField: IntVector2
	/// - targetField: IntVector2
	/// - amount: Integer
	MeleeAttackEvent,
	/// RangedAttackEvent:
	/// - originEntity: EntityID
	/// - targetEntity: EntityID
	/// - originField: IntVector2
	/// - targetField: IntVector2
	/// - amount: Integer
	RangedAttackEvent,
	/// MoveEvent:
	/// - originEntity: EntityID
	/// - originField: IntVector2
	/// - targetField: IntVector2
	MoveEvent,
	/// UseInfinityStoneEvent:
	/// - originEntity: EntityID
	/// - targetEntity: EntityID
	/// - originField: IntVector2
	/// - targetField: IntVector2
	/// - stoneType: StoneType
	UseInfinityStoneEvent,
	/// ExchangeInfinityStoneEvent:
	/// - originEntity: EntityID
	/// - targetEntity: EntityID
	/// - originField: IntVector2
	/// - targetField: IntVector2
	/// - stoneType: StoneType
	ExchangeInfinityStoneEvent,
	/// TeleportedEvent:
	/// - teleportedEntity: EntityID
	/// - originField: IntVector2
	/// - targetField: IntVector2
	/// - originPortal: EntityID
	/// - targetPortal: EntityID
	TeleportedEvent,

	//Event types from the ISAP
	/// RoundSetupEvent:
	/// - roundCount: Integer
	/// - characterOrder: [EntityID]
	RoundSetupEvent,
	/// TurnEvent:
	/// - turnCount: Integer
	/// - nextCharacter: EntityID
	TurnEvent,
	/// WinEvent:
	/// - playerWon: Integer
	WinEvent,
	/// TurnTimeoutEvent
	TurnTimeoutEvent,
	/// TimeoutWarningEvent:
	/// - message: String
	/// - timeLeft: Integer
	TimeoutWarningEvent,
	/// TimeoutEvent:
	/// - message: String
	TimeoutEvent,
	/// PauseStartEvent
	PauseStartEvent,
	/// PauseStopEvent
	PauseStopEvent,
	/// DisconnectEvent
	DisconnectEvent
}
