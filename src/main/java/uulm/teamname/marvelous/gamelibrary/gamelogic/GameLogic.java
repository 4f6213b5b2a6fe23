package uulm.teamname.marvelous.gamelibrary.gamelogic;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.tinylog.Logger;

import uulm.teamname.marvelous.gamelibrary.ArrayTools;
import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.config.CharacterProperties;
import uulm.teamname.marvelous.gamelibrary.config.FieldType;
import uulm.teamname.marvelous.gamelibrary.entities.Character;
import uulm.teamname.marvelous.gamelibrary.entities.Entity;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.EntityType;
import uulm.teamname.marvelous.gamelibrary.entities.InfinityStone;
import uulm.teamname.marvelous.gamelibrary.entities.NPC;
import uulm.teamname.marvelous.gamelibrary.entities.NPCType;
import uulm.teamname.marvelous.gamelibrary.entities.Portal;
import uulm.teamname.marvelous.gamelibrary.entities.Rock;
import uulm.teamname.marvelous.gamelibrary.entities.StoneType;
import uulm.teamname.marvelous.gamelibrary.events.CharacterEvent;
import uulm.teamname.marvelous.gamelibrary.events.EntityEvent;
import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.events.EventBuilder;
import uulm.teamname.marvelous.gamelibrary.events.EventType;
import uulm.teamname.marvelous.gamelibrary.events.GameEvent;
import uulm.teamname.marvelous.gamelibrary.events.GamestateEvent;
import uulm.teamname.marvelous.gamelibrary.events.TeleportedEvent;
import uulm.teamname.marvelous.gamelibrary.requests.CharacterRequest;
import uulm.teamname.marvelous.gamelibrary.requests.Request;
import uulm.teamname.marvelous.gamelibrary.requests.RequestType;

// This is the main algorithm for the gamelogic server
public class GameLogic {
    // Used for making random choices
    private static final Random rand = new Random();

    // Check if the given request would change the gamestate (checks game rules)
    // Returns "true" if the gamestate would be changed, "false" otherwise
    protected static boolean checkRequest(GameState state, Request request) {
        // Every rule violation is raised as InvalidRequestException and turned into false. Any
        // other exception, such as a failed cast of the request, also yields false.
        try {
            // Check request based on the request type
            switch (request.type) {
                // The same checks are executed for ranged and melee attack request
                case RangedAttackRequest:
                case MeleeAttackRequest: {
                    // Both attack kinds need a living attacker on its turn with at least 1 AP.
                    // Only characters of the other team and rocks can be hit.
                    CharacterRequest data = (CharacterRequest) request;

                    // Players can only use character entities
                    Character origin = getCharacter(state, data.originField, data.originEntity);
                    // Players can only attack character and rock entities
                    Entity target = getAttackable(state, data.targetField, data.targetEntity);

                    // Character that attacks must be alive and on active turn
                    requireTurn(state, origin);
                    requireAlive(origin);
                    // An attack can only be executed if a character is alive and has at least one action point
                    requireAP(origin, 1);

                    // Check attacker and target information for melee and ranged attack as they can only be between opposite teams
                    if(target instanceof Character) {
                        // Teammates can not attack each other
                        requireOppositeTeam(origin, (Character)target);
                        // Dead character are immune to attacks
                        requireAlive((Character)target);
                    }

                    // Check Melee Attack request
                    if (request.type == RequestType.MeleeAttackRequest) {
                        // Verify correct damage
                        if (origin.meleeDamage != data.value) {
                            // The claimed damage must equal the attacker's stat exactly, because
                            // the request value is used as the damage later.
                            throw new InvalidRequestException("Invalid melee damage");
                        }

                        // Verify correct attack distance
                        if (data.originField.distanceChebyshev(data.targetField) != 1) {
                            // Melee reaches all eight neighbours, since Chebyshev distance counts
                            // diagonals as 1.
                            throw new InvalidRequestException("Invalid melee target distance");
                        }
                    }

                    // Check Ranged Attack request
                    else if (request.type == RequestType.RangedAttackRequest) {
                        // Verify correct damage
                        if (origin.rangedDamage != data.value) {
                            throw new InvalidRequestException("Invalid ranged damage");
                        }

                        // Verify correct attack distance
                        if (data.originField.distanceChebyshev(data.targetField) > origin.attackRange) {
                            // Ranged needs a Chebyshev distance from 2 up to attackRange. Example:
                            // from (2,2) to (4,3) the distance is 2, which is valid with a range
                            // of 2 or more.
                            throw new InvalidRequestException("Invalid ranged distance (too far)");
                        }
                        if (data.originField.distanceChebyshev(data.targetField) <= 1) {
                            throw new InvalidRequestException("Invalid ranged distance (too short)");
                        }

                        // Check line of sight
                        requireLineOfSight(state, data.originField, data.targetField);
                    }

                    return true;
                }
                case MoveRequest: {
                    CharacterRequest data = (CharacterRequest) request;

                    // Players can only use character entities
                    Character origin = getCharacter(state, data.originField, data.originEntity);

                    // The character must be alive and the active one
                    requireTurn(state, origin);
                    requireAlive(origin);

                    // A character needs to have at least one move point
                    requireMP(origin, 1);

                    // Target field must be within map-size
                    verifyCoordinates(state, data.targetField);

                    // Target field (destination) must have Chebyshev distance of 1
                    if (data.originField.distanceChebyshev(data.targetField) != 1) {
                        throw new InvalidRequestException("Invalid move distance");
                    }

                    // Verify that the new field does not block movement
                    if (state.entities.blocksMovement(data.targetField)) {
                        // Blocking entities reject the move. executeRequest handles characters,
                        // stones and portals found on the target field.
                        throw new InvalidRequestException("Moving into blocked field");
                    }

                    return true;
                }
                case ExchangeInfinityStoneRequest: {
                    CharacterRequest data = (CharacterRequest) request;

                    // Players can only use character entities
                    Character origin = getCharacter(state, data.originField, data.originEntity);
                    Character target = getCharacter(state, data.targetField, data.targetEntity);

                    // Character that gives away the stone must be alive and have AP
                    requireTurn(state, origin);
                    requireAlive(origin);
                    // The receiver must be alive but may be on either team.
                    requireAlive(target);
                    requireAP(origin, 1);

                    // Character needs to have the stone
                    requireInfinityStone(origin, data.stoneType);

                    // Characters can only exchange with the neighbour field
                    if (data.originField.distanceChebyshev(data.targetField) != 1) {
                        throw new InvalidRequestException("Invalid infinity stone exchange distance");
                    }

                    return true;
                }
                case UseInfinityStoneRequest: {
                    CharacterRequest data = (CharacterRequest) request;

                    // Players can only use character entities
                    Character origin = getCharacter(state, data.originField, data.originEntity);

                    // Character must be alive and active
                    requireTurn(state, origin);
                    requireAlive(origin);
                    requireAP(origin, 1);

                    // Character needs to have the stone
                    requireInfinityStone(origin, data.stoneType);

                    // Stone must not be on cooldown
                    if(state.stoneCooldown.onCooldown(data.stoneType)) {
                        // Cooldowns are kept per stone type in the game state, not per holder.
                        throw new InvalidRequestException("Using infinity stone on cooldown");
                    }

                    // Specific stone checks
                    switch(data.stoneType) {
                        case PowerStone: {
                            // Power stone can only be used onto a character
                            Character target = getCharacter(state, data.targetField, data.targetEntity);
                            // Target must be alive
                            requireAlive(target);
                            // Target must be on the opposite team
                            requireOppositeTeam(origin, target);
                            break;
                        }
                        case SpaceStone: {
                            // Double check target field for coordinates
                            verifyCoordinates(state, data.targetField);

                            // Check for free field
                            if(state.entities.findByPosition(data.targetField).size() != 0) {
                                // Any entity, including a stone or portal, makes the field
                                // unusable for the space stone.
                                throw new InvalidRequestException("Using space stone onto non-free field");
                            }

                            break;
                        }
                        case TimeStone: {
                            // No further checks needed
                            break;
                        }
                        // The mind stone needs a character or rock on the target field and line of
                        // sight to it, and range is not checked.
                        case MindStone: {
                            getAttackable(state, data.targetField, data.targetEntity);
                            // Check line of sight
                            requireLineOfSight(state, data.originField, data.targetField);

                            // No distance checks necessary

                            break;
                        }
                        case RealityStone: {
                            // No further checks needed
                            break;
                        }
                        case SoulStone: {
                            // Let a dead (own or enemy) character revive with its max hp
                            Character target = getCharacter(state, data.targetField, data.targetEntity);

                            // Revived character can not be active character
                            if(data.originEntity.equals(data.targetEntity)) {
                                // The soul stone target may be on either team. It must be knocked
                                // out, next to the user, and not the user itself.
                                throw new InvalidRequestException("Invalid soul stone target (same as origin)");
                            }

                            // Soul stone may only be used on neighbour fields
                            if (data.originField.distanceChebyshev(data.targetField) != 1) {
                                throw new InvalidRequestException("Invalid soul stone target distance");
                            }

                            if(target.isAlive()) {
                                throw new InvalidRequestException("Invalid soul stone target (already alive)");
                            }

                            break;
                        }
                    }

                    return true;
                }
                case EndRoundRequest:
                // These requests have no game rules and are always accepted.
                case Req: {
                    return true;
                }
            }
        } catch (InvalidRequestException exception) {
            // Log invalid request to debug log
            Logger.debug("Request denied: " + exception.getMessage());
        } catch (Exception ignored) {}

        return false;
    }

    private static Entity getAttackable(GameState state, IntVector2 position, EntityID entityID) throws InvalidRequestException {
        // Check if disposable entity is valid and matching
        Entity entity = state.entities.findEntity(entityID);
        // The entity must stand on the field the request names. NPC ids are excluded even for a
        // Character or Rock.
        if(entity != null && entity.getPosition().equals(position) && (entity instanceof Character || entity instanceof Rock) && entity.id.type != EntityType.NPC) {
            return entity;
        }
        throw new InvalidRequestException("Invalid target character or rock");
    }

    private static Character getCharacter(GameState state, IntVector2 position, EntityID entityID) throws InvalidRequestException {
        // Check if disposable entity is valid and matching
        Entity entity = state.entities.findEntity(entityID);
        // The entity must stand on the field the request names, and NPC ids are rejected.
        if(entity != null && entity.getPosition().equals(position) && entity instanceof Character && entity.id.type != EntityType.NPC) {
            // Cast entity to a character
            try {
                return (Character)entity;
            } catch (Exception ignored) {
                throw new InvalidRequestException("Invalid origin or target character (cast failed)");
            }
        }
        throw new InvalidRequestException("Invalid origin or target character");
    }

    private static void requireTurn(GameState state, Character entity) throws InvalidRequestException {
        // On active turn
        if(!entity.id.equals(state.activeCharacter)) {
            throw new InvalidRequestException("Target does not have the turn");
        }
    }

    private static void requireOppositeTeam(Character a, Character b) throws InvalidRequestException {
        // On opposite teams
        if(a.id.type == b.id.type) {
            throw new InvalidRequestException("Origin and target are not on opposite team");
        }
    }

    private static void requireSameTeam(Character a, Character b) throws InvalidRequestException {
        // On same team (but not the same character)
        if(a.id.type != b.id.type || a.id.id == b.id.id) {
            throw new InvalidRequestException("Origin and target are not on same team");
        }
    }

    private static void requireAlive(Character entity) throws InvalidRequestException {
        // entity with HP higher than 0
        if(!entity.isAlive()) {
            throw new InvalidRequestException("Character is not alive");
        }
    }

    private static void requireAP(Character entity, int ap) throws InvalidRequestException {
        // entity with AP greater or equal ap
        if(entity.ap.getValue() < ap) {
            throw new InvalidRequestException("Character does not have enough ap");
        }
    }

    private static void requireMP(Character entity, int mp) throws InvalidRequestException {
        // entity with MP greater or equal mp
        if(entity.mp.getValue() < mp) {
            throw new InvalidRequestException("Character does not have enough mp");
        }
    }

    private static void requireInfinityStone(Character entity, StoneType stone) throws InvalidRequestException {
        // Chosen character has 'stone' in its inventory
        if(stone == null || !entity.inventory.hasStone(stone)) {
            throw new InvalidRequestException("Character does not have the infinity stone");
        }
    }

    private static void verifyCoordinates(GameState state, IntVector2 position) throws InvalidRequestException {
        // Coordinates are inside map-size
        if(position.getX() < 0 || position.getX() >= state.mapSize.getX()
                || position.getY() < 0 || position.getY() >= state.mapSize.getY()) {
            throw new InvalidRequestException("Out of bounds coordinates");
        }
    }

    private static void requireLineOfSight(GameState state, IntVector2 start, IntVector2 end) throws InvalidRequestException {
        // Check line of sight (see GameLogic.checkLineOfSight)
        if(!checkLineOfSight(state, start, end)) {
            throw new InvalidRequestException("Character does not have line of sight to target");
        }
    }

    // Execute a request on a gamestate with previously defined constraints
    public static ArrayList<Event> executeRequest(GameState state, Request request) {
        ArrayList<Event> result = new ArrayList<>();

        // Build result list based on request type
        switch (request.type) {
            case RangedAttackRequest:
            case MeleeAttackRequest: {
                CharacterRequest data = (CharacterRequest) request;

                // Register event (log)
                result.add(new EventBuilder(request.type == RequestType.MeleeAttackRequest ?
                        EventType.MeleeAttackEvent : EventType.RangedAttackEvent)
                        .withOriginEntity(data.originEntity).withTargetEntity(data.targetEntity)
                        .withOriginField(data.originField).withTargetField(data.targetField)
                        .withAmount(data.value).buildCharacterEvent());

                // A character provoking an attack loses 1 ap (both for ranged and melee attack)
                result.add(new EventBuilder(EventType.ConsumedAPEvent).withTargetEntity(data.originEntity)
                        .withTargetField(data.originField).withAmount(1).buildEntityEvent());

                // Add damage taken
                result.add(new EventBuilder(EventType.TakenDamageEvent).withTargetEntity(data.targetEntity)
                        .withTargetField(data.targetField).withAmount(data.value).buildEntityEvent());

                // When the target dies because of this attack check what else needs to be done
                Entity targetEntity = state.entities.findEntity(data.targetEntity);
                if(targetEntity instanceof Character) {
                    Character target = (Character)targetEntity;
                    // Death is judged on the HP before this attack because the returned events are
                    // not applied yet. Example: a target with 10 HP hit for 10 drops its stones.
                    if(target.hp.getValue() <= data.value) {
                        // The character dies from this attack, drop infinity stones
                        // (based on the state before this request)
                        List<StoneType> stones = Arrays.asList(target.inventory.getStonesAsArray());
                        // Stones are shuffled so the order of their spawn events does not follow
                        // the inventory order.
                        Collections.shuffle(stones);
                        // used keeps two dropped stones off the same field, since the stones
                        // spawned earlier in this loop are not in the state yet.
                        ArrayList<IntVector2> used = new ArrayList<>();
                        for(StoneType stone : stones) {
                            // Choose random free field next to dropped character
                            ArrayList<IntVector2> options = GameLogic.getFreeNeighbour(state, target.getPosition(), used);
                            IntVector2 picked = options.get(rand.nextInt(options.size()));
                            used.add(picked);
                            // Drop stone at the field
                            result.add(new EventBuilder(EventType.SpawnEntityEvent).withEntity(
                                    new InfinityStone(new EntityID(EntityType.InfinityStones, stone.getID()), picked, stone)).buildEntityEvent());
                        }
                    }
                } else if(targetEntity instanceof Rock) {
                    Rock rock = (Rock)targetEntity;
                    if(rock.getHp() <= data.value) {
                        // Rocks are removed from the field when they die
                        result.add(new EventBuilder(EventType.DestroyedEntityEvent).withTargetField(data.targetField)
                                .withTargetEntity(rock.id).buildEntityEvent());
                    }
                }

                break;
            }
            case MoveRequest: {
                CharacterRequest data = (CharacterRequest) request;

                // Register event (log)
                result.add(new EventBuilder(EventType.MoveEvent).withOriginEntity(data.originEntity)
                        .withOriginField(data.originField).withTargetField(data.targetField).buildCharacterEvent());

                // Consume 1 MP
                result.add(new EventBuilder(EventType.ConsumedMPEvent).withTargetEntity(data.originEntity)
                        .withTargetField(data.targetField).withAmount(1).buildEntityEvent());

                // Entity effects when stepped on
                for(Entity entity : state.entities.findByPosition(data.targetField)) {
                    if (entity instanceof Character) {
                        // Push away other characters
                        result.add(new EventBuilder(EventType.MoveEvent).withOriginEntity(entity.id)
                                .withOriginField(data.targetField).withTargetField(data.originField).buildCharacterEvent());
                        // A standing character is moved to the mover's old field, so the two swap
                        // places. Because of the break, only the first character, stone or portal
                        // found on the field is handled.
                        break;
                    } else if (entity instanceof InfinityStone) {
                        // Character will pick up infinity stone on field (by moving onto field)
                        // Remove stone from field (Character will be moved onto stone and stone will be destroyed)
                        result.add(new EventBuilder(EventType.DestroyedEntityEvent).withTargetField(data.targetField)
                                .withTargetEntity(entity.id).buildEntityEvent());
                        break;
                    } else if (entity instanceof Portal) {
                        // Get all possible portals (excluding self)
                        List<Entity> targets = new ArrayList<>();
                        for(Entity e : state.entities) {
                            if(e.id.type == EntityType.Portals && !e.id.equals(entity.id)) {
                                targets.add(e);
                            }
                        }

                        // With no other portal, or with no free field next to the chosen portal,
                        // the mover simply stays on the portal field.
                        if(targets.isEmpty()) {
                            break;
                        }

                        // Choose teleportation target
                        Entity target = targets.get(rand.nextInt(targets.size()));

                        // Teleport to random neighbour of target (If option exists)
                        List<IntVector2> fields = getFreeNeighbour(state, target.getPosition());
                        if(fields.isEmpty()) {
                            break;
                        }

                        // Push character into that random neighbour
                        IntVector2 field = fields.get(rand.nextInt(fields.size()));
                        // The mover is teleported from the portal field to a free field next to
                        // the target portal.
                        result.add(new EventBuilder(EventType.TeleportedEvent).withTeleportedEntity(data.originEntity)
                                .withOriginField(data.targetField).withTargetField(field)
                                .withOriginPortal(entity.id).withTargetPortal(target.id).buildTeleportedEvent());
                        break;
                    }
                }

                break;
            }
            case ExchangeInfinityStoneRequest:
            case UseInfinityStoneRequest: {
                CharacterRequest data = (CharacterRequest) request;

                // Register event (log)
                result.add(new EventBuilder(request.type == RequestType.ExchangeInfinityStoneRequest ?
                        EventType.ExchangeInfinityStoneEvent : EventType.UseInfinityStoneEvent)
                        .withOriginEntity(data.originEntity).withOriginField(data.originField)
                        .withTargetEntity(data.targetEntity).withTargetField(data.targetField)
                        .withStoneType(data.stoneType).buildCharacterEvent());

                // Request will cost the character 1 AP (exchanging/using InfinityStones)
                result.add(new EventBuilder(EventType.ConsumedAPEvent).withTargetEntity(data.originEntity)
                        .withTargetField(data.originField).withAmount(1).buildEntityEvent());

                // An exchange adds no events beyond the log and the AP cost. applyEvent moves the
                // stone between the inventories.
                if (request.type == RequestType.UseInfinityStoneRequest) {
                    switch (data.stoneType) {
                        case SpaceStone: {
                            // The SpaceStone moves a character onto an empty field
                            result.add(new EventBuilder(EventType.MoveEvent).withOriginEntity(data.originEntity)
                                    .withOriginField(data.originField).withTargetField(data.targetField).buildCharacterEvent());

                            break;
                        }
                        case TimeStone: {
                            // The TimeStone refills AP and MP to their max
                            Character origin = (Character) state.entities.findEntity(data.originEntity);
                            // A negative consumption increases the value
                            int ap = origin.ap.getValue() - origin.ap.getMax();
                            // A negative amount restores the missing points through the consume
                            // events. Example: AP 1 of 3 gives -2, which raises AP back to 3. When
                            // AP or MP is already full, no event is added for it.
                            if(ap < 0) {
                                result.add(new EventBuilder(EventType.ConsumedAPEvent).withTargetEntity(data.originEntity)
                                        .withTargetField(data.originField).withAmount(ap).buildEntityEvent());
                            }
                            int mp = origin.mp.getValue() - origin.mp.getMax();
                            if(mp < 0) {
                                result.add(new EventBuilder(EventType.ConsumedMPEvent).withTargetEntity(data.originEntity)
                                        .withTargetField(data.originField).withAmount(mp).buildEntityEvent());
                            }

                            break;
                        }
                        case PowerStone: {
                            // The PowerStone costs the user 10% of its max hp (never dropping below 1 hp)
                            Character origin = (Character) state.entities.findEntity(data.originEntity);

                            // The amount of hp dropped is calculated and dealt as damage to self
                            int dmg = (int)Math.round(origin.hp.getMax() * 0.1);
                            int hpBefore = origin.hp.getValue();
                            // Example: max HP 100 gives 10 damage. At 5 HP the user ends at 1 and
                            // takes 4, and at 1 HP no self-damage event is added. Math.round
                            // rounds half up, so a max of 95 also gives 10.
                            int hpAfter = Math.max(1, origin.hp.getValue() - dmg);
                            int actualDmg = hpBefore - hpAfter;
                            if(actualDmg > 0) {
                                result.add(new EventBuilder(EventType.TakenDamageEvent).withTargetEntity(data.originEntity)
                                        .withTargetField(data.originField).withAmount(actualDmg).buildEntityEvent());
                            }

                            // The target takes double melee damage
                            result.add(new EventBuilder(EventType.TakenDamageEvent).withTargetEntity(data.targetEntity)
                                    .withTargetField(data.targetField).withAmount(origin.meleeDamage * 2).buildEntityEvent());

                            break;
                        }
                        case SoulStone: {
                            // The soulstone heals a character to its max hp
                            Character target = (Character) state.entities.findEntity(data.targetEntity);
                            // The amount is the full max HP, not the missing part. The soul stone
                            // check only admits knocked-out targets.
                            result.add(new EventBuilder(EventType.HealedEvent).withTargetEntity(data.targetEntity)
                                    .withTargetField(data.targetField).withAmount(target.hp.getMax()).buildEntityEvent());

                            break;
                        }
                        case MindStone: {
                            // The MindStone attacks like a ranged weapon attack (but without weapon)
                            Entity targetEntity = state.entities.findEntity(data.targetEntity);

                            // Add damage taken
                            result.add(new EventBuilder(EventType.TakenDamageEvent).withTargetEntity(targetEntity.id)
                                    .withTargetField(data.targetField).withAmount(state.partyConfig.mindStoneDMG).buildEntityEvent());

                            // When the target dies because of this attack check what else needs to be done
                            if(targetEntity instanceof Character) {
                                Character target = (Character)targetEntity;
                                // This follows the same drop rule as an ordinary attack, using the
                                // configured mind stone damage in place of the request value.
                                if(target.hp.getValue() <= state.partyConfig.mindStoneDMG) {
                                    // The character dies from this attack, drop infinity stones
                                    // (based on the state before this request)
                                    List<StoneType> stones = Arrays.asList(target.inventory.getStonesAsArray());
                                    Collections.shuffle(stones);
                                    ArrayList<IntVector2> used = new ArrayList<>();
                                    for(StoneType stone : stones) {
                                        // Choose random free field next to dropped character
                                        ArrayList<IntVector2> options = GameLogic.getFreeNeighbour(state, target.getPosition(), used);
                                        IntVector2 picked = options.get(rand.nextInt(options.size()));
                                        used.add(picked);
                                        // Drop stone at the field
                                        result.add(new EventBuilder(EventType.SpawnEntityEvent).withEntity(
                                                new InfinityStone(new EntityID(EntityType.InfinityStones, stone.getID()), picked, stone)).buildEntityEvent());
                                    }
                                }
                            } else if(targetEntity instanceof Rock) {
                                Rock rock = (Rock)targetEntity;
                                if(rock.getHp() <= state.partyConfig.mindStoneDMG) {
                                    // Rocks are removed from the field when they die
                                    result.add(new EventBuilder(EventType.DestroyedEntityEvent).withTargetField(data.targetField)
                                            .withTargetEntity(rock.id).buildEntityEvent());
                                }
                            }

                            break;
                        }
                        case RealityStone: {
                            // Add a rock to target field or remove one if target field has a rock on it
                            EntityID target = null;
                            // Only the first rock on the field is taken. Other entities on the
                            // field do not stop a rock from spawning.
                            for(Entity entity : state.entities.findByPosition(data.targetField)) {
                                if(entity.id.type == EntityType.Rocks) {
                                    target = entity.id;
                                    break;
                                }
                            }

                            if(target == null) {
                                // No target rock, spawn one
                                result.add(new EventBuilder(EventType.SpawnEntityEvent).withTargetField(data.targetField)
                                        .withEntity(new Rock(new EntityID(EntityType.Rocks, state.entities.findFreeRockSlot()), data.targetField, 100)).buildEntityEvent());
                            } else {
                                // Remove already spawn rock
                                result.add(new EventBuilder(EventType.DestroyedEntityEvent).withTargetField(data.targetField)
                                        .withTargetEntity(target).buildEntityEvent());
                            }

                            break;
                        }
                    }
                }
                    break;
                }
            case EndRoundRequest: {
                // The end round request just triggers the end turn routine
                result.addAll(handleTurnEnd(state));
                break;
            }
            case Req: {
                // The game state event returns the current gamestate
                result.add(buildGameStateEvent(state));
                break;
            }
        }

        return result;
    }

    // Applies a previous generated event to the provided gamestate
    // NOTE: Make sure that the gamestate matches the gamestate from which the event was executed
    // NOTE: The gamestate may be corrupted either way when operating on different gamestate
    public static void applyEvent(GameState state, Event event) {
        switch (event.type) {
            case MeleeAttackEvent:
            // Attack events only log. The following ConsumedAP and TakenDamage events carry the
            // change.
            case RangedAttackEvent: {
                // Other events already switched data
                break;
            }
            case DestroyedEntityEvent: {
                state.entities.removeEntity(((EntityEvent)event).targetEntity);
                break;
            }
            case TakenDamageEvent: {
                EntityEvent data = (EntityEvent) event;

                // Apply to origin character object in state and update winConditions
                Entity targetEntity = state.entities.findEntity(data.targetEntity);
                if(targetEntity instanceof Character) {
                    Character target = (Character)targetEntity;
                    target.hp.decreaseValue(data.amount);

                    // Update win conditions (Both total damage and total knockouts)
                    EntityType opposing = target.id.type == EntityType.P1 ? EntityType.P2 : EntityType.P1;
                    state.winConditions.increaseValue(opposing, WinCondition.TotalDamage, data.amount);

                    // Thanos takes all stones of the character he damages
                    if(state.activeCharacter != null && state.activeCharacter.type == EntityType.NPC) {
                        // While Thanos is active, any character he damages hands its stones to
                        // him, before a knock-out below could clear them.
                        if(state.activeCharacter.id == NPCType.Thanos.getID()) {
                            NPC thanos = (NPC)state.entities.findEntity(state.activeCharacter);
                            target.inventory.transfer(thanos.inventory);
                        }
                    }

                    // The knocked-out character's stones are cleared here, since executeRequest
                    // already returned spawn events that place them on neighbouring fields.
                    if(!target.isAlive()) {
                        // Dropped all stones
                        target.inventory.clear();
                        // Update win condition
                        state.winConditions.increaseValue(opposing, WinCondition.TotalKnockouts, 1);
                    }
                } else if(targetEntity instanceof Rock) {
                    Rock rock = (Rock)targetEntity;
                    rock.decreaseHp(data.amount);
                }
                break;
            }
            case ConsumedAPEvent: {
                EntityEvent data = (EntityEvent) event;

                // Apply to origin character object in state
                Character origin = (Character) state.entities.findEntity(data.targetEntity);
                origin.ap.decreaseValue(data.amount);

                break;
            }
            case ConsumedMPEvent: {
                EntityEvent data = (EntityEvent) event;

                // Apply to origin character object in state
                if(data.targetEntity.type != EntityType.NPC) {
                    Character origin = (Character) state.entities.findEntity(data.targetEntity);
                    origin.mp.decreaseValue(data.amount);
                } else {
                    NPC origin = (NPC) state.entities.findEntity(data.targetEntity);
                    origin.mp.decreaseValue(data.amount);
                }
                break;
            }
            case RoundSetupEvent: {
                GameEvent data = (GameEvent) event;

                // Update round number and reset turn number
                state.roundNumber++;
                state.turnNumber = 0;

                // Clear old turn order
                state.turnOrder = new ArrayList<>();
                // Apply new turn order (filter non-thanos npc from turnOrder)
                for(EntityID turn : data.characterOrder) {
                    // Goose and Stan are left out of turnOrder, while Thanos stays.
                    if(turn.type != EntityType.NPC || turn.id == NPCType.Thanos.getID()) {
                        state.turnOrder.add(turn);
                    }
                }

                // Update stone cooldowns
                state.stoneCooldown.update();

                break;
            }
            case TurnEvent: {
                GameEvent data = (GameEvent) event;

                // Apply to origin character object in state
                if(data.nextCharacter.type != EntityType.NPC) {
                    // Reset ap and mp
                    Character target = (Character) state.entities.findEntity(data.nextCharacter);
                    // A character's turn resets AP and MP to their maxima.
                    target.ap.setValue(target.ap.getMax());
                    target.mp.setValue(target.mp.getMax());
                } else if(data.nextCharacter.id == NPCType.Thanos.getID()) {
                    NPC target = (NPC) state.entities.findEntity(data.nextCharacter);

                    // Increase Thanos movement speed in every round after the one he spawned in
                    if(state.roundNumber > state.partyConfig.maxRounds + 1) {
                        // Example with maxRounds 10: Thanos spawns in round 11, and from round 12
                        // on each of his turns raises his max MP by one before the reset.
                        target.mp.setMax(target.mp.getMax() + 1);
                    }

                    // Thanos is a npc and has mp to reset aswell (no ap)
                    target.mp.setValue(target.mp.getMax());
                }

                state.turnNumber++;
                // A copy is stored so the state does not share the event's id object.
                state.activeCharacter = data.nextCharacter.clone();
                
                break;
            }
            case SpawnEntityEvent: {
                EntityEvent data = (EntityEvent) event;

                // Apply to origin character object in state
                state.entities.addEntity(data.entity);

                // Stones spawned while Goose is active are removed from unvomitedStones; other
                // entities, such as Thanos arriving in a Goose round, are not stones.
                if(state.activeCharacter != null && state.activeCharacter.type == EntityType.NPC &&
                        state.activeCharacter.id == NPCType.Goose.getID() && data.entity instanceof InfinityStone) {
                    // Remove the stone vomited by Goose from the unvomited stones
                    state.unvomitedStones.remove(((InfinityStone)data.entity).type);
                }

                break;
            }
            case HealedEvent: {
                EntityEvent data = (EntityEvent) event;

                // Apply to origin character object in state
                Character target = (Character) state.entities.findEntity(data.targetEntity);
                target.hp.increaseValue(data.amount);

                break;
            }
            case MoveEvent: {
                // Movement event for single character or npc
                CharacterEvent data = (CharacterEvent) event;

                // Apply to origin character object in state
                if(data.originEntity.type != EntityType.NPC) {
                    Character target = (Character) state.entities.findEntity(data.originEntity);

                    // Collect stones on target field
                    for (Entity entity : state.entities.findByPosition(data.targetField)) {
                        // Stones on the destination are added to the mover's inventory here.
                        // Removing them from the field is left to the separate
                        // DestroyedEntityEvent.
                        if (entity instanceof InfinityStone) {
                            target.inventory.addStone(((InfinityStone) entity).type);
                            // Update maxStones condition
                            state.winConditions.updateValue(target.id.type, WinCondition.MaxStones, target.inventory.getSize());
                        }
                    }

                    target.setPosition(data.targetField);
                } else {
                    NPC target = (NPC) state.entities.findEntity(data.originEntity);

                    // Collect stones on target field
                    for (Entity entity : state.entities.findByPosition(data.targetField)) {
                        if (entity instanceof InfinityStone) {
                            target.inventory.addStone(((InfinityStone) entity).type);
                            // Update maxStones condition
                            state.winConditions.updateValue(target.id.type, WinCondition.MaxStones, target.inventory.getSize());
                        }
                    }

                    target.setPosition(data.targetField);
                }
                break;
            }
            case TeleportedEvent: {
                // Movement event for single character (only used by portals)
                TeleportedEvent data = (TeleportedEvent) event;

                // Apply to origin character object in state
                Character target = (Character) state.entities.findEntity(data.teleportedEntity);
                // Only the position changes, and teleporting costs no MP.
                target.setPosition(data.targetField);
                break;
            }
            case UseInfinityStoneEvent: {
                // Update stone cooldown
                state.stoneCooldown.setCooldown(((CharacterEvent)event).stoneType);
                break;
            }
            case ExchangeInfinityStoneEvent: {
                CharacterEvent data = (CharacterEvent) event;

                // Apply to origin character object in state
                Character origin = (Character) state.entities.findEntity(data.originEntity);
                // The stone leaves the origin and joins the target, and only the target's
                // MaxStones value is updated.
                origin.inventory.removeStone(data.stoneType);
                // Add to target inventory
                Character target = (Character) state.entities.findEntity(data.targetEntity);
                target.inventory.addStone(data.stoneType);
                // Update maxStones collected win condition
                state.winConditions.updateValue(target.id.type, WinCondition.MaxStones, target.inventory.getSize());
                break;
            }
            case WinEvent: {
                // Won flag in gamestate
                state.won = true;
                break;
            }
            case GamestateEvent: {
                // Gamestate update to client
                GamestateEvent data = (GamestateEvent) event;

                // Update whole state
                state.entities.clear();
                // A gamestate event replaces entities, map size, turn order, active character,
                // cooldowns and the won flag. Round and turn numbers are left as they are.
                state.entities.addEntities(data.entities);
                state.mapSize.set(data.mapSize);
                state.turnOrder = ArrayTools.toArrayList(data.turnOrder);
                state.activeCharacter = data.activeCharacter == null ? null : data.activeCharacter.clone();
                state.stoneCooldown.import_(data.stoneCooldowns);
                state.won = data.winCondition;

                break;
            }
        }
    }

    // Get gamestateevent for current gamestate
    public static Event buildGameStateEvent(GameState state) {
        // This exports the same fields that the GamestateEvent case in applyEvent reads back.
        return new EventBuilder(EventType.GamestateEvent).withEntities(state.entities.export())
                .withTurnOrder(state.turnOrder.toArray(new EntityID[0]))
                .withMapSize(state.mapSize).withActiveCharacter(state.activeCharacter)
                .withStoneCooldowns(state.stoneCooldown.export()).withWinCondition(state.won)
                .buildGameStateEvent();
    }

    // Returns if line of sight test succeeded
    public static boolean checkLineOfSight(GameState state, IntVector2 start, IntVector2 end) {
        // Check if line of sight is blocked in any tile
        for(IntVector2 pos : GameLogic.rasterize(start, end, false, false)) {
            // Gather relevant entities at that field
            if(state.entities.blocksVision(pos)) {
                // Any blocking cell strictly between the endpoints fails the test. The endpoints
                // are left out of the rasterized line, so the viewer's and the target's own fields
                // never block the sight.
                return false;
            }
        }
        // No relevant entity is blocking the line of sight
        return true;
    }

    // Get free fields next to given origin coordinate (orthogonal and diagonal)
    public static ArrayList<IntVector2> getFreeNeighbour(GameState state, IntVector2 start) {
        return GameLogic.getFreeNeighbour(state, start, new ArrayList<>(0));
    }

    // Get free fields next to given origin coordinate (orthogonal and diagonal)
    public static ArrayList<IntVector2> getFreeNeighbour(GameState state, IntVector2 start, List<IntVector2> blocked) {
        // Add all free field next to start
        ArrayList<IntVector2> options = new ArrayList<>();
        // Return an empty list on requesting an outside field
        if(start.getX() < 0 || start.getX() >= state.mapSize.getX()
                || start.getY() < 0 || start.getY() >= state.mapSize.getY()) {
            return options;
        }

        // Try to find an empty field next to start
        ArrayList<IntVector2> allOptions = new ArrayList<>();
        // All eight neighbours inside the map are tried.
        for(IntVector2 dir : IntVector2.CardinalDirections) {
            IntVector2 pos = start.copy().add(dir);
            if(pos.getX() >= 0 && pos.getX() < state.mapSize.getX()
                    && pos.getY() >= 0 && pos.getY() < state.mapSize.getY()) {
                allOptions.add(pos);
                // A field is free when it is not in blocked and holds no entity of any kind.
                if (!blocked.contains(pos) && state.entities.findByPosition(pos).isEmpty()) {
                    options.add(pos);
                }
            }
        }

        // If no 'free' fields (non-item/entity) was found try other fields
        if(options.isEmpty()) {
            // No fields where valid
            if(allOptions.isEmpty()) {
                // When every neighbour is taken, the search restarts from a random in-map
                // neighbour, so returned fields may be more than one step from start. The list is
                // empty only for a start outside the map or a map with no in-map neighbour.
                return allOptions;
            }

            // Try to recursively find a free field next to any previous valid option
            return getFreeNeighbour(state, allOptions.get(rand.nextInt(allOptions.size())), blocked);
        }

        return options;
    }

    // Get free fields (no entities)
    public static ArrayList<IntVector2> getFreeFields(GameState state) {
        ArrayList<IntVector2> options = new ArrayList<>();

        // Try to find any free field on the map
        for(int x = 0; x < state.mapSize.getX(); x++) {
            for(int y = 0; y < state.mapSize.getY(); y++) {
                IntVector2 pos = new IntVector2(x, y);
                // A field counts only when no entity at all stands on it.
                if (state.entities.findByPosition(pos).size() == 0) {
                    options.add(pos);
                }
            }
        }

        return options;
    }

    // Initializes the gamestate for a new game (done once per game)
    protected static void startGame(GameState state, List<Integer> selectedCharacters1, List<Integer> selectedCharacters2) {
        Logger.trace("Starting game");
        // Add all items defined in the scenario to the gamestate
        ArrayList<IntVector2> free = new ArrayList<>();
        int rockIndex = 0;
        int portalIndex = 0;
        for(int x = 0; x < state.mapSize.getX(); x++) {
            for(int y = 0; y < state.mapSize.getY(); y++) {
                // The scenario is indexed row first, [y][x]. Every field that is neither rock nor
                // portal becomes a candidate start field.
                if(state.scenarioConfig.scenario[y][x] == FieldType.ROCK) {
                    // Rocks start with 100 HP.
                    state.entities.addEntity(new Rock(new EntityID(EntityType.Rocks, rockIndex++), new IntVector2(x, y), 100));
                } else if (state.scenarioConfig.scenario[y][x] == FieldType.PORTAL) {
                    state.entities.addEntity(new Portal(new EntityID(EntityType.Portals, portalIndex++), new IntVector2(x, y)));
                } else {
                    free.add(new IntVector2(x, y));
                }
            }
        }

        // Choose starting location for the players characters
        int firstPlayerCount = selectedCharacters1.size();
        int total = selectedCharacters1.size() + selectedCharacters2.size();

        ArrayList<Integer> characters = new ArrayList<>(selectedCharacters1);
        characters.addAll(selectedCharacters2);
        for(int i = 0; i < total; i++) {
            // Place characters
            int choice = rand.nextInt(free.size());
            IntVector2 position = free.get(choice);
            // Removing the chosen field keeps two characters from sharing a start position.
            free.remove(choice);

            // The selected numbers are keys into the character config's ID map.
            CharacterProperties selected = state.characterConfig.getIDMap().get(characters.get(i));
            // P1 gets ids 0 to n1-1 in selection order. P2 ids are i modulo the first team's size,
            // so with six per team, i=6..11 gives 0..5.
            EntityID id = new EntityID(i < firstPlayerCount ? EntityType.P1 : EntityType.P2, i % firstPlayerCount);

            state.entities.addEntity(new Character(id, position, selected.name, selected.HP, selected.MP, selected.AP,
                    selected.attackRange, selected.rangedDamage, selected.meleeDamage));
            // Add to turnOrder
            state.turnOrder.add(id);
        }
    }

    // Switches to the next round (instead of turn)
    protected static ArrayList<Event> startRound(GameState state) {
        // Round setup runs before the turn start so that the first active character is already
        // chosen.
        ArrayList<Event> result = handleRoundStart(state);
        result.addAll(handleTurnStart(state));
        return result;
    }

    // Ends the turn if Thanos is active or the active character has neither ap nor mp left
    protected static ArrayList<Event> checkTurnEnd(GameState state) {
        // Thanos ends at once because his move was already produced in handleTurnStart. Any other
        // active entity is read as a Character and ends only when both its AP and MP are at 0 or
        // below.
        if(state.activeCharacter.type == EntityType.NPC && state.activeCharacter.id == NPCType.Thanos.getID() ||
                (((Character)state.entities.findEntity(state.activeCharacter)).ap.getValue() <= 0 &&
                ((Character)state.entities.findEntity(state.activeCharacter)).mp.getValue() <= 0)) {
            // End turn
            return handleTurnEnd(state);
        }

        return new ArrayList<>();
    }

    protected static ArrayList<Event> endTurn(GameState state) {
        return handleTurnEnd(state);
    }

    private static ArrayList<Event> handleTurnEnd(GameState state) {
        ArrayList<Event> result = new ArrayList<>();

        // Check if any character is still alive
        boolean anyAlive = false;
        // turns collects the entities that can still act, which are living characters and Thanos.
        // Dead characters get a TurnEvent for the history but are skipped when the next active one
        // is picked.
        ArrayList<EntityID> turns = new ArrayList<>();
        for(EntityID id : state.turnOrder) {
            if(id.type == EntityType.NPC) {
                // Only thanos stays in turnOrder while being dead or alive
                if(id.id == NPCType.Thanos.getID()) {
                    turns.add(id);
                }

                continue;
            }

            // Find entity in this list
            Entity found = state.entities.findEntity(id);
            if(found == null) {
                continue;
            }

            Character character = (Character)found;

            if(character.isAlive()) {
                anyAlive = true;
                turns.add(id);
            } else {
                // Keep character in list with an empty turn history event
                result.add(new EventBuilder(EventType.TurnEvent).withTurnCount(state.turnOrder.indexOf(id) + 1)
                        .withNextCharacter(id).buildGameEvent());
            }

            // Victory condition collected all stones
            if(character.inventory.getFreeSlots() == 0) {
                // A full inventory wins at once, before the remaining characters are checked and
                // before the no-one-alive case.
                result.addAll(handlePlayerWin(state, character.id.type, "collected all infinity stones"));
                return result;
            }
        }

        if(!anyAlive) {
            // Neither team is alive anymore (order based on calculation as priority)
            String[] reason = new String[1];
            // reason is a one-element array that getWinner can fill as a second return value.
            EntityType winner = state.winConditions.getWinner(reason);

            if(winner == EntityType.None) {
                // No team won the battle by the numbers
                winner = rand.nextBoolean() ? EntityType.P1 : EntityType.P2;
                reason[0] = "determined by lot as tiebreaker";
            }

            result.addAll(handlePlayerWin(state, winner, reason[0]));
            return result;
        }

        // Set next character as active turn
        int index = turns.indexOf(state.activeCharacter);
        // indexOf gives -1 when the active entity is not in turns, such as a character no longer
        // alive, and index+1 then picks the first entry. When the active entity is the last entry,
        // a new round starts and its setup picks the active entity.
        if(index == turns.size() - 1) {
            // Last player has ended turn (start new round)
            result.addAll(handleRoundStart(state));
        } else {
            // Player in line is next with their turn
            state.activeCharacter = turns.get(index + 1);
        }

        result.addAll(handleTurnStart(state));

        return result;
    }

    private static ArrayList<Event> handleRoundStart(GameState state) {
        ArrayList<Event> result = new ArrayList<>();

        // Add round setup event as result[0] (turn order is filled in below)
        state.roundNumber++;
        // The round number is raised in the state directly, so the checks below see the new round.
        // This setup event must stay at index 0 because its characterOrder is filled in at the
        // end.
        result.add(new EventBuilder(EventType.RoundSetupEvent).withRoundCount(state.roundNumber).buildGameEvent());

        // Handle Goose summoning (rounds 1 to 6)
        ArrayList<EntityID> turns = new ArrayList<>();
        // Goose appears once per round in rounds 1 to 6 and is placed ahead of the shuffled order.
        if(state.roundNumber >= 1 && state.roundNumber <= 6) {
            turns.add(new EntityID(EntityType.NPC, NPCType.Goose.getID()));
            result.addAll(handleGoose(state));
        }

        // Handle Stan summoning (round 7)
        HashSet<EntityID> revived = new HashSet<>();
        // Stan appears only in round 7 and is placed ahead of the shuffled order.
        if(state.roundNumber == 7) {
            turns.add(new EntityID(EntityType.NPC, NPCType.Stan.getID()));
            result.addAll(handleStan(state, revived));
        }

        // Handle Thanos summoning (first round after max rounds)
        if(state.roundNumber == state.partyConfig.maxRounds + 1) {
            // Thanos spawns once, in round maxRounds+1, for example round 11 when maxRounds is 10.
            // spawnThanos adds him to turnOrder before the shuffle.
            result.addAll(spawnThanos(state));
        }

        // Shuffle and setup turn order
        Collections.shuffle(state.turnOrder);

        // Set first character as active turn
        for(EntityID id : state.turnOrder) {
            Entity found = state.entities.findEntity(id);
            // Ids missing from the entity list are skipped without a TurnEvent.
            if(found == null) {
                continue;
            }

            // First alive player to be next in turnOrder gets the next turn
            if(id.type == EntityType.NPC || revived.contains(id) || ((Character)found).isAlive()) {
                state.activeCharacter = id;
                break;
            } else {
                // Keep character in list with an empty turn history event
                result.add(new EventBuilder(EventType.TurnEvent).withTurnCount(state.turnOrder.indexOf(id) + 1)
                        .withNextCharacter(id).buildGameEvent());
            }
        }

        // Update turn order in round setup event (dead character keep turn position, summoned NPCs are placed before turnOrder)
        turns.addAll(state.turnOrder);
        ((GameEvent)result.get(0)).characterOrder = turns.toArray(new EntityID[0]);

        return result;
    }

    private static ArrayList<Event> handleGoose(GameState state) {
        ArrayList<Event> result = new ArrayList<>();

        // Make a list of stones that should be vomited by Goose
        ArrayList<StoneType> inventory = new ArrayList<>(state.unvomitedStones);

        // One stone is picked at random from the stones not yet dropped, and the rest become
        // Goose's inventory.
        int picked = rand.nextInt(inventory.size());
        StoneType stone = inventory.get(picked);
        inventory.remove(picked);

        // Choose a free field
        ArrayList<IntVector2> free = new ArrayList<>();
        for(int x = 0; x < state.mapSize.getX(); x++) {
            for (int y = 0; y < state.mapSize.getY(); y++) {
                IntVector2 pos = new IntVector2(x, y);
                // Gather relevant entities at that field
                if (state.entities.findByPosition(pos).size() == 0) {
                    free.add(pos);
                }
            }
        }
        // Only fields without any entity are considered.
        IntVector2 position = free.get(rand.nextInt(free.size()));

        // Add goose at that field
        EntityID goose = new EntityID(EntityType.NPC, NPCType.Goose.getID());
        // The events form a fixed sequence: spawn Goose, give it the turn, drop the stone on its
        // field, then remove Goose. The TurnEvent comes before the stone spawn, so when the events
        // are applied Goose is active and applyEvent removes the stone from unvomitedStones.
        result.add(new EventBuilder(EventType.SpawnEntityEvent).withEntity(new NPC(goose, position, inventory)).buildEntityEvent());

        // Add goose turn info to the GameEvent
        result.add(new EventBuilder(EventType.TurnEvent).withTurnCount(1).withNextCharacter(goose).buildGameEvent());

        // Add stone dropped by goose at that field
        result.add(new EventBuilder(EventType.SpawnEntityEvent).withEntity(
                new InfinityStone(new EntityID(EntityType.InfinityStones, stone.getID()), position, stone)).buildEntityEvent());

        // Remove goose at that field, leaving only the dropped stone on the field
        result.add(new EventBuilder(EventType.DestroyedEntityEvent).withTargetEntity(goose)
                .withTargetField(position).buildEntityEvent());

        return result;
    }

    private static ArrayList<Event> handleStan(GameState state, HashSet<EntityID> revived) {
        ArrayList<Event> result = new ArrayList<>();

        // Calculate next to which character Stan should be positioned
        ArrayList<Character> characters = new ArrayList<>();
        ArrayList<IntVector2> targetOptions = new ArrayList<>();
        int lowest = -1;
        // Only characters are candidates. Every character with the lowest current HP is kept as an
        // option, so a knocked-out character, having the lowest HP, draws Stan next to it whenever
        // one exists.
        for(EntityID id : state.turnOrder) {
            if(id.type == EntityType.NPC) {
                // No npc can be affected by stan henceforth ignore it
                continue;
            }

            Character character = (Character)state.entities.findEntity(id);
            characters.add(character);

            // Register minimum hp
            if (lowest == -1 || character.hp.getValue() < lowest) {
                // Clear options as this character is the first lowest
                lowest = character.hp.getValue();
                targetOptions.clear();
            }

            // Add this character as option (even when having full hp, as if all other characters are full stan will be too)
            if(lowest == character.hp.getValue()) {
                targetOptions.add(character.getPosition());
            }
        }

        // Random of all lowest hit points character
        IntVector2 targetPosition = targetOptions.get(rand.nextInt(targetOptions.size()));
        ArrayList<IntVector2> spawnOptions = getFreeNeighbour(state, targetPosition);
        // Without a free neighbour Stan does not appear and nobody is healed.
        if(spawnOptions.size() == 0) {
            return result;
        }

        IntVector2 spawnPosition = spawnOptions.get(rand.nextInt(spawnOptions.size()));

        // Add Stan to spawn position
        EntityID stan = new EntityID(EntityType.NPC, NPCType.Stan.getID());
        result.add(new EventBuilder(EventType.SpawnEntityEvent).withEntity(new NPC(stan, spawnPosition)).buildEntityEvent());

        // Add stan turn info to the GameEvent
        result.add(new EventBuilder(EventType.TurnEvent).withTurnCount(1).withNextCharacter(stan).buildGameEvent());

        // Heal and revive all character in line of sight
        for(Character character : characters) {
            // Every character in Stan's line of sight is healed to full, including knocked-out
            // ones, which are recorded in revived for the caller.
            if(checkLineOfSight(state, spawnPosition, character.getPosition())) {
                // Revive mark
                if(!character.isAlive()) {
                    revived.add(character.id);
                }

                if(character.hp.getValue() != character.hp.getMax()) {
                    // The amount is the missing HP, for example 30 for a character at 70 of 100.
                    result.add(new EventBuilder(EventType.HealedEvent).withTargetEntity(character.id).withTargetField(character.getPosition())
                            .withAmount(character.hp.getMax() - character.hp.getValue()).buildEntityEvent());
                }
            }
        }

        // Remove Stan to end of turn
        result.add(new EventBuilder(EventType.DestroyedEntityEvent).withTargetEntity(stan)
                .withTargetField(spawnPosition).buildEntityEvent());

        return result;
    }

    private static ArrayList<Event> spawnThanos(GameState state) {
        ArrayList<Event> result = new ArrayList<>();

        // Choose a random free location for Thanos
        ArrayList<IntVector2> free = getFreeFields(state);
        IntVector2 position = free.get(rand.nextInt(free.size()));

        // Precalculate mp
        int maxMP = -1;
        // Thanos gets the highest maximum MP among all characters, alive or not.
        for(EntityID id : state.turnOrder) {
            if(id.type == EntityType.NPC) {
                // NPCs are ignored
                continue;
            }

            Character character = (Character)state.entities.findEntity(id);
            if(character.mp.getMax() > maxMP) {
                // Set mp to max mp of characters
                maxMP = character.mp.getMax();
            }
        }

        EntityID thanos = new EntityID(EntityType.NPC, NPCType.Thanos.getID());

        // Gain maxMPCharacter movement speed
        NPC thanosNPC = new NPC(thanos, position, maxMP);
        result.add(new EventBuilder(EventType.SpawnEntityEvent).withEntity(thanosNPC).buildEntityEvent());

        // Remove portals
        for(Entity e : state.entities) {
            // All portals are removed once Thanos arrives.
            if(e.id.type == EntityType.Portals) {
                result.add(new EventBuilder(EventType.DestroyedEntityEvent).withTargetEntity(e.id)
                        .withTargetField(e.getPosition()).buildEntityEvent());
            }
        }

        // Add Thanos as new entity on the field
        state.turnOrder.add(thanos);
        // Thanos is added to turnOrder and the entity list here, not only through the returned
        // event, so handleRoundStart can shuffle him in and pick him as active.
        state.entities.addEntity(thanosNPC);
        return result;
    }

    private static ArrayList<Event> handleThanos(GameState state, NPC thanos) {
        ArrayList<Event> result = new ArrayList<>();

        // Thanos takes his turn and starts moving (no attacking or throwing stones)
        result.add(new EventBuilder(EventType.TurnEvent).withTurnCount(state.turnOrder.indexOf(thanos.id) + 1)
                .withNextCharacter(thanos.id).buildGameEvent());

        // If he can pick up an infinityStone he moves towards the nearest stone or character holding stones
        // Once his inventory is full he randomly destroys characters
        if(thanos.inventory.getFreeSlots() > 0) {
            IntVector2 picked = null;
            // Distance is Chebyshev, matching the 8-connected path below. The test is strict, so
            // on a tie the cell scanned first, with lower x and then lower y, is kept.
            float lowestDistance = Integer.MAX_VALUE;
            // Chose the closest stone/character
            for(int x = 0; x < state.mapSize.getX(); x++) {
                for (int y = 0; y < state.mapSize.getY(); y++) {
                    IntVector2 pos = new IntVector2(x, y);
                    // Gather relevant entities at that field
                    for (Entity e : state.entities.findByPosition(pos)) {
                        if (e instanceof InfinityStone || (e instanceof Character && ((Character) e).inventory.getSize() > 0)) {
                            float distance = thanos.getPosition().distanceChebyshev(pos);
                            if (distance < lowestDistance) {
                                picked = pos;
                                lowestDistance = distance;
                                // This break only leaves the entity loop of this cell. The scan
                                // continues over the rest of the map.
                                break;
                            }
                        }
                    }
                }
            }

            if(picked == null) {
                // Thanos has nothing to pick up and therefore will do nothing
                return result;
            }

            // Calculate best path (8-connected)
            ArrayList<IntVector2> path = Bresenham8Connected(thanos.getPosition(), picked);
            // Thanos moves up to his maximum MP, not his current MP, and the count goes down by
            // one per step.
            int mp = thanos.mp.getMax();
            if(mp <= 0) {
                // Thanos can not move in this round so he will do nothing
                return result;
            }

            IntVector2 current = thanos.getPosition();
            for(IntVector2 pos : path) {
                // The path starts with Thanos' own field, which costs no move.
                if(pos.equals(thanos.getPosition())) {
                    // Origin position from path
                    continue;
                } else if(!pos.equals(picked)) {
                    // Destroy rocks on the path
                    for (Entity entity : state.entities.findByPosition(pos)) {
                        if (entity instanceof Rock) {
                            result.add(new EventBuilder(EventType.DestroyedEntityEvent).withTargetEntity(entity.id)
                                    .withTargetField(entity.getPosition()).buildEntityEvent());
                        }
                    }
                }

                // Move to next position
                result.add(new EventBuilder(EventType.MoveEvent).withOriginEntity(thanos.id)
                        .withOriginField(current).withTargetField(pos).buildCharacterEvent());
                // Consume MP
                result.add(new EventBuilder(EventType.ConsumedMPEvent).withTargetEntity(thanos.id)
                        .withTargetField(pos).withAmount(1).buildEntityEvent());

                // Item gathering
                for (Entity entity : state.entities.findByPosition(pos)) {
                    // Characters in the way are knocked out
                    if (entity instanceof Character) {
                        // Shove character back
                        result.add(new EventBuilder(EventType.MoveEvent).withOriginEntity(entity.id)
                                .withOriginField(pos).withTargetField(current).buildCharacterEvent());
                        // Deal damage equal to the remaining hp
                        result.add(new EventBuilder(EventType.TakenDamageEvent).withTargetEntity(entity.id)
                                .withTargetField(current).withAmount(((Character) entity).hp.getValue()).buildEntityEvent());

                        // A character on the field is moved back to Thanos' previous field and
                        // dealt its whole remaining HP, so it ends knocked out. Only the first
                        // character or stone found on the field is handled.
                        break;
                    } else if (entity instanceof InfinityStone) {
                        // Remove stone from field (Thanos will be moved onto stone and stone will be destroyed)
                        result.add(new EventBuilder(EventType.DestroyedEntityEvent).withTargetEntity(entity.id)
                                .withTargetField(pos).buildEntityEvent());
                        break;
                    }
                }

                // Update last position
                current = pos;

                // Exit at max range
                if(--mp == 0) {
                    // The path can end before mp runs out, in which case Thanos stops on the goal
                    // field.
                    break;
                }
            }
        } else {
            // Destroy characters at random
            for(EntityID id : state.turnOrder) {
                if(id.type == EntityType.NPC) {
                    // npc are not destroyed by Thanos
                    continue;
                }

                // Find entity in this list
                Entity found = state.entities.findEntity(id);
                if(found == null) {
                    continue;
                }

                // 50/50
                if(rand.nextBoolean()) {
                    // Each character still in the entity list is removed from the map with a
                    // chance of one half, independently of the others.
                    result.add(new EventBuilder(EventType.DestroyedEntityEvent).withTargetEntity(id)
                            .withTargetField(found.getPosition()).buildEntityEvent());
                }
            }
        }


        return result;
    }

    private static ArrayList<Event> handleTurnStart(GameState state) {
        ArrayList<Event> result = new ArrayList<>();

        // Handle Thanos turn separately from all other turns (Thanos turn is forced)
        if(state.activeCharacter.type == EntityType.NPC && state.activeCharacter.id == NPCType.Thanos.getID()) {
            // Thanos' whole move is produced at the start of his turn. checkTurnEnd then always
            // ends his turn.
            NPC thanos = (NPC)state.entities.findEntity(state.activeCharacter);
            result.addAll(handleThanos(state, thanos));
        } else {
            // Add next character turn info to the GameEvent
            result.add(new EventBuilder(EventType.TurnEvent).withTurnCount(state.turnOrder.indexOf(state.activeCharacter) + 1)
                    .withNextCharacter(state.activeCharacter).buildGameEvent());
        }
        
        return result;
    }

    private static ArrayList<Event> handlePlayerWin(GameState state, EntityType winner, String reason) {
        Logger.trace("Player " + winner + " won: " + reason);
        // Signal group has won the battle
        ArrayList<Event> result = new ArrayList<>();
        result.add(new EventBuilder(EventType.WinEvent).withPlayerWon(winner == EntityType.P1 ? 1 : 2).buildGameEvent());
        return result;
    }

    // Rasterizes line from a to b, including any integer coordinates that touches that line
    // Boundary Conditions Exclusive-Exclusive
    // Includes start and end coordinates
    public static ArrayList<IntVector2> rasterize(IntVector2 a, IntVector2 b) {
        return rasterize(a, b, true, true);
    }

    // Rasterizes line from a to b, including any integer coordinates that touches that line
    // Boundary Conditions Exclusive-Exclusive
    // Can include start and end coordinates if desired
    public static ArrayList<IntVector2> rasterize(IntVector2 a, IntVector2 b, boolean includeA, boolean includeB) {
        ArrayList<IntVector2> result = new ArrayList<>();
        int x1 = Math.min(a.getX(), b.getX());
        int x2 = Math.max(a.getX(), b.getX());
        int y1 = Math.min(a.getY(), b.getY());
        int y2 = Math.max(a.getY(), b.getY());

        // Half position of coordinate as line is calculated from middle of this coordinate
        Line2D line = new Line2D.Float(a.getX() + 0.5f, a.getY() + 0.5f, b.getX() + 0.5f, b.getY() + 0.5f);

        // Check each coordinate in range [a,b]
        for(int i = x1; i <= x2; i++) {
            for(int j = y1; j <= y2; j++) {
                // Check for two intersections of line with wireframe of tile
                HashSet<Point2D.Float> intersections = new HashSet<>();
                for(Line2D.Float part : getWireframe(new Rectangle2D.Float(i, j, 1, 1))) {
                    // If they intersect calculate point of intersection
                    if(part.intersectsLine(line)) {
                        // The line runs between cell centres, so an axis-parallel line lies on a
                        // .5 coordinate and never along a tile edge. The two segments therefore
                        // meet in a single point here, and the result is not null.
                        Point2D.Float intersection = calculateInterceptionPoint(line.getP1(), line.getP2(), part.getP1(), part.getP2());
                        // Intersection points go into a set, so a line passing exactly through a
                        // corner counts once even though it touches two edges there. Example: from
                        // (0,0) to (2,2) the line passes the corner (1,1). Cell (1,0) touches only
                        // that point and is left out. Cell (1,1) touches (1,1) and (2,2) and is
                        // kept.
                        intersections.add(intersection);
                        if(intersections.size() > 1) {
                            result.add(new IntVector2(i, j));
                            break;
                        }
                    }
                }
            }
        }

        // Include origin point if needed
        if(includeA) {
            result.add(a);
        }
        if(includeB) {
            result.add(b);
        }

        return result;
    }

    // Rasterizes line from a to b, including any integer coordinates that touches that line
    // Boundary Conditions: Line must intersect at least two different lines of the tile (intersections outside of tile excluded)
    // includeA controls if a should be added to the list of coordinates (or not)
    // NOTE: only a and b provide direction (and therefore the line is infinite)
    public static ArrayList<IntVector2> rasterizeInfinity(IntVector2 a, IntVector2 b, IntVector2 size, boolean includeA) {
        ArrayList<IntVector2> result = new ArrayList<>();

        // Add starting position as origin as that is the origin for movement
        if(includeA) {
            result.add(a);
        }

        int x1 = a.getX();
        int y1 = a.getY();
        int x2 = b.getX();
        int y2 = b.getY();

        // Half position of coordinate as line is calculated from middle of this coordinate
        Line2D line = new Line2D.Float(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f);
        // l is the length between the two cell centres and is used below to test whether a point
        // lies between them.
        double l = line.getP1().distance(line.getP2());

        // Check each coordinate in range [0,size]
        for(int i = 0; i < size.getX(); i++) {
            for(int j = 0; j < size.getY(); j++) {
                // Check for two intersections of line with wireframe of tile
                HashSet<Point2D.Float> intersections = new HashSet<>();
                for(Line2D.Float part : getWireframe(new Rectangle2D.Float(i, j, 1, 1))) {
                    // Calculate point of intersection
                    Point2D.Float intersection = calculateInterceptionPoint(line.getP1(), line.getP2(), part.getP1(), part.getP2());

                    if(intersection == null) {
                        // Lines are parallel
                        continue;
                    }

                    // Check if intersection is on the part (must be direct collision)
                    double dPa = intersection.distance(part.getP1());
                    double dPb = intersection.distance(part.getP2());
                    // Tile edges have length 1, so the distances to both edge ends add up to
                    // exactly 1 only when the point lies on the edge. The comparison is exact on
                    // doubles.
                    if(dPa + dPb != 1) {
                        // Intersection was not directly on the part implying only intersection with extended-line
                        continue;
                    }

                    // Check if intersection lies between a and b or beyond b
                    double da = intersection.distance(line.getP1());
                    double db = intersection.distance(line.getP2());
                    // A point is kept when it lies within the segment a-b, with 5E-9 of slack for
                    // rounding, or when it is closer to b than to a. The second case admits points
                    // beyond b on the extended line.
                    if(!(da > db) && !(da + db <= l + 5E-9)) {
                        // Not in forward direction of a -> b (with a small amount of correction based on error)
                        continue;
                    }

                    // Line intersects with the tiles boundaries multiple times (count as inside tile)
                    intersections.add(intersection);
                    if(intersections.size() > 1) {
                        result.add(new IntVector2(i, j));
                        break;
                    }
                }
            }
        }

        return result;
    }

    // Calculate intersection point of two not parallel lines
    // (using their coefficient values of a1x+b1y=c1 and a2x+b2y=c2)
    public static Point2D.Float calculateInterceptionPoint(Point2D s1, Point2D s2, Point2D d1, Point2D d2) {
        double a1 = s2.getY() - s1.getY();
        double b1 = s1.getX() - s2.getX();
        double c1 = a1 * s1.getX() + b1 * s1.getY();

        double a2 = d2.getY() - d1.getY();
        double b2 = d1.getX() - d2.getX();
        double c2 = a2 * d1.getX() + b2 * d1.getY();

        // This is the determinant of the two line equations. Zero means the lines are parallel or
        // the same line.
        double delta = a1 * b2 - a2 * b1;

        // Parallel lines have no single intersection point
        if (delta == 0) {
            return null;
        }
        // This is Cramer's rule on a1x+b1y=c1 and a2x+b2y=c2. Both lines are treated as infinite,
        // so the point may lie outside both segments. Example: (0,0.5)-(2,0.5) with (1,0)-(1,1)
        // gives a1=0, b1=-2, c1=-1, a2=1, b2=0, c2=1, delta=2 and the point (1,0.5).
        return new Point2D.Float((float) ((b2 * c1 - b1 * c2) / delta), (float) ((a1 * c2 - a2 * c1) / delta));
    }

    // Get all lines of the wire frame of an rectangle (will always return 4 lines)
    public static ArrayList<Line2D.Float> getWireframe(Rectangle2D.Float rect) {
        ArrayList<Line2D.Float> result = new ArrayList<>();

        // Build corners
        Point2D.Float lt = new Point2D.Float(rect.x, rect.y);
        Point2D.Float rt = new Point2D.Float(rect.x + rect.width, rect.y);
        Point2D.Float rb = new Point2D.Float(rect.x + rect.width, rect.y + rect.height);
        Point2D.Float lb = new Point2D.Float(rect.x, rect.y + rect.height);

        // Build boundaries as lines
        result.add(new Line2D.Float(lt, rt));
        result.add(new Line2D.Float(rt, rb));
        result.add(new Line2D.Float(lb, rb));
        result.add(new Line2D.Float(lt, lb));

        return result;
    }

    // Generate line with 4 connected nodes (cardinals)
    public static ArrayList<IntVector2> Bresenham4Connected(IntVector2 a, IntVector2 b) {
        ArrayList<IntVector2> result = new ArrayList<>();
        int x0 = a.getX();
        int y0 = a.getY();
        int x1 = b.getX();
        int y1 = b.getY();

        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int ix = x0 < x1 ? 1 : -1;
        int iy = y0 < y1 ? 1 : -1;

        int e = 0;
        // Each step moves along exactly one axis, so the walk takes dx+dy steps, and the step
        // whose running error stays smaller in magnitude wins. Example: (0,0) to (2,1) yields
        // (0,0),(1,0),(1,1),(2,1). When a equals b, only b is returned.
        for (int i = 0; i < dx + dy; i++) {
            result.add(new IntVector2(x0, y0));

            int e1 = e + dy;
            int e2 = e - dx;
            if (Math.abs(e1) < Math.abs(e2)) {
                x0 += ix;
                e = e1;
            } else {
                y0 += iy;
                e = e2;
            }
        }

        result.add(b);

        return result;
    }

    // Generate line with 8 connected nodes (cardinals and diagonals)
    public static ArrayList<IntVector2> Bresenham8Connected(IntVector2 a, IntVector2 b) {
        ArrayList<IntVector2> result = new ArrayList<>();
        int x0 = a.getX();
        int y0 = a.getY();
        int x1 = b.getX();
        int y1 = b.getY();

        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int ix = x0 < x1 ? 1 : -1;
        int iy = y0 < y1 ? 1 : -1;

        int e = dx - dy;
        // Diagonal steps are allowed, so the loop runs max(dx,dy) times. a is added first and b is
        // appended after the loop, giving max(dx,dy)+1 cells. Example: (0,0) to (3,1) yields
        // (0,0),(1,0),(2,1),(3,1). When a equals b, only b is returned.
        while(x0 != x1 || y0 != y1) {
            result.add(new IntVector2(x0, y0));

            // Doubling the error keeps the decision in integer arithmetic.
            int e2 = e << 1;
            if (e2 > -dy) {
                e -= dy;
                x0 += ix;
            }
            if (e2 < dx) {
                e += dx;
                y0 += iy;
            }
        }

        result.add(b);

        return result;
    }
}
