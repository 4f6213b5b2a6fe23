/*
 * Collects every parameter any event class can carry in one mutable object, then copies the subset
 * a given class needs into a fresh event. Callers chain with* setters, each returning this, and
 * finish with the build method for the class that matches the type. The type given to the
 * constructor is copied into every built event. Nothing is validated here; a built event's own
 * check() reports missing fields. toString and notNullToString list the fields by reflection.
 */
package uulm.teamname.marvelous.gamelibrary.events;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.StringJoiner;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.entities.Entity;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.StoneType;

/**
 * Helper class for creating Events.
 */
public class EventBuilder {

    /*
     * Parameters collected for the events.
     * Only the builder methods build*Event() should be used to create events.
     */
    private EventType type;
    private EntityID targetEntity;
    private IntVector2 targetField;
    private Integer amount;
    private Entity entity;
    private EntityID originEntity;
    private IntVector2 originField;
    private StoneType stoneType;
    /**
     * An explicit null is the same as the default every other reference field gets.
     */
    private Integer roundCount = null;
    private Integer turnCount = null;
    private EntityID[] characterOrder;
    private EntityID nextCharacter;
    private Integer playerWon;
    private String message;
    private Integer timeLeft;
    private Entity[] entities;
    private EntityID[] turnOrder;
    private IntVector2 mapSize;
    private EntityID activeCharacter;
    private Integer[] stoneCooldowns;
    private Boolean winCondition;
    /**
     * These three are public, unlike the rest, so they can also be set directly without the
     * matching with* methods.
     */
    public EntityID teleportedEntity;
    public EntityID originPortal;
    public EntityID targetPortal;
    private String teamIdentifier;
    private HashMap<String, Object> customContent;


    /**
     * The type set here is the one each build method writes into its event, and nothing checks
     * that it matches the class being built. For example, buildEntityEvent with MoveEvent leaves
     * EntityEvent.check() with no matching case, so only the base check applies.
     */
    public EventBuilder(EventType eventType) {
        this.type = eventType;
    }

    /**
     * Overwrites the constructor's type, so one builder can produce events of several types in
     * turn.
     */
    @Deprecated
    public EventBuilder withType (EventType type) {
        this.type = type;
        return this;
    }

    /**
     * Fields are shared between builds: the same targetEntity goes into EntityEvent and
     * CharacterEvent alike, so one builder filled once can build either.
     */
    public EventBuilder withTargetEntity (EntityID targetEntity) {
        this.targetEntity = targetEntity;
        return this;
    }

    public EventBuilder withTargetField (IntVector2 targetField) {
        this.targetField = targetField;
        return this;
    }

    public EventBuilder withAmount (Integer amount) {
        this.amount = amount;
        return this;
    }

    public EventBuilder withEntity (Entity entity) {
        this.entity = entity;
        return this;
    }

    public EventBuilder withOriginEntity (EntityID originEntity) {
        this.originEntity = originEntity;
        return this;
    }

    public EventBuilder withOriginField (IntVector2 originField) {
        this.originField = originField;
        return this;
    }

    public EventBuilder withStoneType (StoneType stoneType) {
        this.stoneType = stoneType;
        return this;
    }

    public EventBuilder withRoundCount (Integer roundCount) {
        this.roundCount = roundCount;
        return this;
    }

    public EventBuilder withTurnCount (Integer turnCount) {
        this.turnCount = turnCount;
        return this;
    }

    /**
     * The array is stored by reference, and the built event receives that same array, so later
     * changes to it show up in both.
     */
    public EventBuilder withCharacterOrder (EntityID[] characterOrder) {
        this.characterOrder = characterOrder;
        return this;
    }

    public EventBuilder withNextCharacter (EntityID nextCharacter) {
        this.nextCharacter = nextCharacter;
        return this;
    }

    public EventBuilder withPlayerWon (Integer playerWon) {
        this.playerWon = playerWon;
        return this;
    }

    public EventBuilder withMessage (String message) {
        this.message = message;
        return this;
    }

    public EventBuilder withTimeLeft (Integer timeLeft) {
        this.timeLeft = timeLeft;
        return this;
    }

    public EventBuilder withEntities (Entity[] entities) {
        this.entities = entities;
        return this;
    }

    public EventBuilder withTurnOrder (EntityID[] turnOrder) {
        this.turnOrder = turnOrder;
        return this;
    }

    public EventBuilder withMapSize (IntVector2 mapSize) {
        this.mapSize = mapSize;
        return this;
    }

    public EventBuilder withActiveCharacter (EntityID activeCharacter) {
        this.activeCharacter = activeCharacter;
        return this;
    }

    public EventBuilder withStoneCooldowns (Integer[] stoneCooldowns) {
        this.stoneCooldowns = stoneCooldowns;
        return this;
    }

    public EventBuilder withWinCondition (Boolean winCondition) {
        this.winCondition = winCondition;
        return this;
    }

    public EventBuilder withTeleportedEntity (EntityID teleportedEntity) {
        this.teleportedEntity = teleportedEntity;
        return this;
    }

    public EventBuilder withOriginPortal (EntityID originPortal) {
        this.originPortal = originPortal;
        return this;
    }

    public EventBuilder withTargetPortal (EntityID targetPortal) {
        this.targetPortal = targetPortal;
        return this;
    }

    public EventBuilder withTeamIdentifier (String teamIdentifier) {
        this.teamIdentifier = teamIdentifier;
        return this;
    }

    public EventBuilder withCustomContent (HashMap<String, Object> customContent) {
        this.customContent = customContent;
        return this;
    }

    // =============================================================================================================

    /* Builder methods for creating Events.
     * Each method copies the parameters relevant for its event class into a new event object.
     */


    /**
     * Event blueprint/constructor.
     * @return A new GameEvent extending the blueprint
     */
    public GameEvent buildGameEvent() throws IllegalStateException {
        // Fields not copied here, such as targetEntity, stay on the builder and are ignored by
        // this class.
        GameEvent gameEvent = new GameEvent();
        gameEvent.type = type;
        gameEvent.roundCount = roundCount;
        gameEvent.turnCount = turnCount;
        gameEvent.characterOrder = characterOrder;
        gameEvent.nextCharacter = nextCharacter;
        gameEvent.playerWon = playerWon;
        gameEvent.message = message;
        gameEvent.timeLeft = timeLeft;
        return gameEvent;

    }

    public EntityEvent buildEntityEvent() throws IllegalStateException {
        EntityEvent entityEvent = new EntityEvent();
        entityEvent.type = type;
        entityEvent.targetEntity = targetEntity;
        entityEvent.targetField = targetField;
        entityEvent.amount = amount;
        // entity is copied so that a SpawnEntityEvent built this way passes EntityEvent.check(),
        // which requires it.
        entityEvent.entity = entity;
        return entityEvent;
    }

    public CharacterEvent buildCharacterEvent() throws IllegalStateException {
        // Copies exactly the six fields CharacterEvent.check() may require, whichever of them the
        // type actually needs.
        CharacterEvent characterEvent = new CharacterEvent();
        characterEvent.type = type;
        characterEvent.originEntity = originEntity;
        characterEvent.targetEntity = targetEntity;
        characterEvent.originField = originField;
        characterEvent.targetField = targetField;
        characterEvent.amount = amount;
        characterEvent.stoneType = stoneType;
        return characterEvent;
    }

    public GamestateEvent buildGameStateEvent() throws IllegalStateException {
        GamestateEvent gameStateEvent = new GamestateEvent();
        gameStateEvent.type = type;
        // The arrays are handed over by reference, not copied.
        gameStateEvent.entities = entities;
        gameStateEvent.turnOrder = turnOrder;
        gameStateEvent.mapSize = mapSize;
        gameStateEvent.activeCharacter = activeCharacter;
        gameStateEvent.stoneCooldowns = stoneCooldowns;
        gameStateEvent.winCondition = winCondition;
        return gameStateEvent;
    }

    public CustomEvent buildCustomEvent() throws IllegalStateException {
        CustomEvent customEvent = new CustomEvent();
        customEvent.type = type;
        customEvent.teamIdentifier = teamIdentifier;
        // The map is the builder's own instance, so filling it after the build changes the event's
        // content too.
        customEvent.customContent = customContent;
        return customEvent;
    }

    /**
     * A TeleportedEvent checks all five teleport fields whatever its type is, so every one of them
     * must be set before building.
     */
    public TeleportedEvent buildTeleportedEvent() {
        TeleportedEvent teleportedEvent = new TeleportedEvent();
        teleportedEvent.type = type;
        teleportedEvent.originField = originField;
        teleportedEvent.targetField = targetField;
        teleportedEvent.teleportedEntity = teleportedEntity;
        teleportedEvent.originPortal = originPortal;
        teleportedEvent.targetPortal = targetPortal;
        return teleportedEvent;
    }


    @Override
    public String toString () {
        // Joins one line per field, with the header and the closing brace on lines of their own.
        StringJoiner joiner = new StringJoiner("\n");

        joiner.add("EventBuilder(all) {");

        // getDeclaredFields lists this class's fields, private ones included, and because the code
        // runs inside the class, reading them needs no setAccessible call. The JDK does not
        // promise that the order matches the declaration order.
        for (Field field : this.getClass().getDeclaredFields()) {
            try {
                // A null value prints as "null", so unset parameters are listed too.
                joiner.add(field.getName() + " = " + field.get(this));
            } catch (IllegalAccessException ignored ) {
            }
        }

        joiner.add("}");

        return joiner.toString();
    }


    /**
     * Similar to {@link #toString()} but only shows filled parameters.
     * (Not an override.)
     * @return EventBuilder as String with only non-null (filled) parameters.
     */
    public String notNullToString() {
        StringJoiner joiner = new StringJoiner("\n");

        joiner.add("EventBuilder(non-null) {");

        // Same walk as toString, but a field whose value is null is dropped. For example, a
        // builder with only type and amount set prints just those two lines between the header and
        // the closing brace.
        for (Field field : this.getClass().getDeclaredFields()) {
            try {
                Object value = field.get(this);
                if (value != null) {
                    joiner.add(field.getName() + " = " + value);
                }
            } catch (IllegalAccessException ignored) {
            }
        }

        joiner.add("}");

        return joiner.toString();
    }
}
