/*
 * Tests the game rules of GameInstance on small hand-built boards and on full games: moving,
 * attacking, stone use, NPC rounds, winning, and replaying events on a second instance. The fixed
 * configs are read from the configs folder. board() loads a chosen list of entities through a
 * single game state event, and character() and request() build the pieces and their requests. Most
 * tests send a request through checkRequests or checkRequestsAndApply, where false or an empty
 * Optional means refusal. They then read the effect back from game.state with find().
 */
package uulm.teamname.marvelous.gamelibrary.gamelogic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.config.CharacterConfig;
import uulm.teamname.marvelous.gamelibrary.config.PartyConfig;
import uulm.teamname.marvelous.gamelibrary.config.ScenarioConfig;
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
import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.events.EventBuilder;
import uulm.teamname.marvelous.gamelibrary.events.EventType;
import uulm.teamname.marvelous.gamelibrary.events.GameEvent;
import uulm.teamname.marvelous.gamelibrary.events.GamestateEvent;
import uulm.teamname.marvelous.gamelibrary.json.JSON;
import uulm.teamname.marvelous.gamelibrary.messages.server.EventMessage;
import uulm.teamname.marvelous.gamelibrary.requests.Request;
import uulm.teamname.marvelous.gamelibrary.requests.RequestBuilder;
import uulm.teamname.marvelous.gamelibrary.requests.RequestType;

class GameInstanceTest {
  /**
   * Read once for all tests; orElseThrow fails the class setup if a reader gives an empty
   * Optional.
   */
  static final CharacterConfig characters = JSON.parseCharacterConfig(new File("configs/characters.json")).orElseThrow();
  static final ScenarioConfig scenario = JSON.parseScenarioConfig(new File("configs/scenario.json")).orElseThrow();

  /**
   * Parses the match config on each call and then sets its round limit. The NPC test passes 3 so
   * that it reaches rounds past the limit, and board() uses 10.
   */
  static PartyConfig party(int maxRounds) {
    PartyConfig party = JSON.parsePartyConfig(new File("configs/match.json")).orElseThrow();
    party.maxRounds = maxRounds;
    return party;
  }

  /**
   * A game whose board holds only the given entities; characters and NPCs take turns in the
   * given order, and the first of them has the turn.
   */
  static GameInstance board(Entity... entities) {
    GameInstance game = new GameInstance(party(10), characters, scenario);
    // Only characters and NPCs take turns, in the order they are passed; rocks, stones and portals
    // stay out of the order. At least one of them must be given, or order[0] throws.
    EntityID[] order = Arrays.stream(entities).filter(e -> e instanceof Character || e instanceof NPC)
        .map(e -> e.id).toArray(EntityID[]::new);
    // The whole board comes from this one event: a 10 by 10 map, all six stone cooldowns at 0, and
    // no win yet.
    game.applyGameStateEvent(new EventBuilder(EventType.GamestateEvent).withEntities(entities).withTurnOrder(order)
        .withMapSize(new IntVector2(10, 10)).withActiveCharacter(order[0]).withStoneCooldowns(new Integer[] {0, 0, 0, 0, 0, 0})
        .withWinCondition(false).buildGameStateEvent());
    return game;
  }

  static Character character(EntityType team, int id, int x, int y, StoneType... stones) {
    // Every test character gets the same stats. The hp assertions below start from 100, for
    // example open drops to 90 after a hit of 10.
    Character character = new Character(new EntityID(team, id), new IntVector2(x, y), "Ash", 100, 2, 2, 3, 10, 20);
    for (StoneType stone : stones) {
      character.inventory.addStone(stone);
    }
    return character;
  }

  /**
   * The origin field is taken from the character's position as passed. A null target leaves the
   * target entity empty, as for moves, and value is the amount an attack claims, or null.
   */
  static Request request(RequestType type, Character origin, Character target, int x, int y, Integer value) {
    return new RequestBuilder(type).withOriginEntity(origin.id).withOriginField(origin.getPosition())
        .withTargetEntity(target == null ? null : target.id).withTargetField(new IntVector2(x, y))
        .withValue(value).buildCharacterRequest();
  }

  /**
   * Looks up the entity with the same ID in the game state and casts it, so only characters may be
   * passed. Tests use it to see what the applied events changed.
   */
  static Character find(GameInstance game, Entity entity) {
    return (Character) game.state.getEntities().findEntity(entity.id);
  }

  /**
   * Turns event types into their names, so a test can compare the whole sequence with a List.of of
   * strings.
   */
  static List<String> types(List<Event> events) {
    return events.stream().map(event -> event.type.toString()).toList();
  }

  @Test
  void movesFollowTheBoard() {
    Character mover = character(EntityType.P1, 0, 1, 1);
    GameInstance game = board(mover, character(EntityType.P2, 0, 8, 8),
        new Rock(new EntityID(EntityType.Rocks, 0), new IntVector2(2, 1), 100),
        new InfinityStone(new EntityID(EntityType.InfinityStones, 4), new IntVector2(1, 2), StoneType.TimeStone),
        new Portal(new EntityID(EntityType.Portals, 0), new IntVector2(2, 3)),
        new Portal(new EntityID(EntityType.Portals, 1), new IntVector2(7, 7)));

    // A rock stands on (2,1), so the move gives an empty Optional.
    assertEquals(Optional.empty(), game.checkRequestsAndApply(request(RequestType.MoveRequest, mover, null, 2, 1, null)));
    // (1,3) is two fields from (1,1), not a neighbour, so this move is refused too.
    assertEquals(Optional.empty(), game.checkRequestsAndApply(request(RequestType.MoveRequest, mover, null, 1, 3, null)));

    // The time stone lies on (1,2). The move uses movement points, and the stone entity is
    // destroyed as it goes into the mover's inventory.
    List<Event> events = game.checkRequestsAndApply(request(RequestType.MoveRequest, mover, null, 1, 2, null)).orElseThrow();
    assertEquals(List.of("MoveEvent", "ConsumedMPEvent", "DestroyedEntityEvent"), types(events));
    assertTrue(find(game, mover).inventory.hasStone(StoneType.TimeStone));

    // The origin is read back from the state, now (1,2). The diagonal step to (2,3) lands on
    // portal 0, and the character is expected to end next to portal 1 at (7,7), at Chebyshev
    // distance 1.
    events = game.checkRequestsAndApply(request(RequestType.MoveRequest, find(game, mover), null, 2, 3, null)).orElseThrow();
    assertEquals(List.of("MoveEvent", "ConsumedMPEvent", "TeleportedEvent"), types(events));
    assertEquals(1, find(game, mover).getPosition().distanceChebyshev(new IntVector2(7, 7)));
  }

  @Test
  void attacksNeedRangeAndLineOfSightAndKnockOutsDropStones() {
    Character attacker = character(EntityType.P1, 0, 1, 1);
    Character mate = character(EntityType.P1, 1, 0, 2);
    Character hidden = character(EntityType.P2, 0, 4, 1);
    Character open = character(EntityType.P2, 1, 1, 4);
    Character weak = character(EntityType.P2, 2, 2, 2, StoneType.SpaceStone, StoneType.SoulStone);
    weak.hp.setValue(15);
    // The turn order is attacker, mate, hidden, open, weak. The rock on (2,1) stands between the
    // attacker on (1,1) and hidden on (4,1).
    GameInstance game = board(attacker, mate, hidden, open, weak, new Rock(new EntityID(EntityType.Rocks, 0), new IntVector2(2, 1), 100));

    // Refused because the rock on (2,1) lies on the line from (1,1) to (4,1).
    assertFalse(game.checkRequests(request(RequestType.RangedAttackRequest, attacker, hidden, 4, 1, 10)));
    // Refused: weak on (2,2) is a direct neighbour of the attacker, and the test expects no ranged
    // attack on it.
    assertFalse(game.checkRequests(request(RequestType.RangedAttackRequest, attacker, weak, 2, 2, 10)));
    // Refused because mate is on the attacker's own team P1.
    assertFalse(game.checkRequests(request(RequestType.MeleeAttackRequest, attacker, mate, 0, 2, 20)));
    // Refused for its value of 99. The same melee attack with 20 is accepted further down.
    assertFalse(game.checkRequests(request(RequestType.MeleeAttackRequest, attacker, weak, 2, 2, 99)));
    // open on (1,4) is three fields away, and column 1 between them holds nothing. A hit of 10
    // takes it from 100 to 90 hp.
    assertTrue(game.checkRequestsAndApply(request(RequestType.RangedAttackRequest, attacker, open, 1, 4, 10)).isPresent());
    assertEquals(90, find(game, open).hp.getValue());

    // 20 damage against 15 hp knocks weak out. After the attack, use and damage events, its two
    // stones come back as two spawned entities.
    List<Event> events = game.checkRequestsAndApply(request(RequestType.MeleeAttackRequest, attacker, weak, 2, 2, 20)).orElseThrow();
    assertEquals(List.of("MeleeAttackEvent", "ConsumedAPEvent", "TakenDamageEvent", "SpawnEntityEvent", "SpawnEntityEvent"), types(events));
    assertFalse(find(game, weak).isAlive());
    assertEquals(0, find(game, weak).inventory.getSize());
    HashSet<StoneType> dropped = new HashSet<>();
    // Every stone entity on the board must be one weak dropped and must lie on a field touching
    // weak's field (2,2).
    for (Entity entity : game.state.getEntities()) {
      if (entity instanceof InfinityStone) {
        dropped.add(((InfinityStone) entity).type);
        assertEquals(1, entity.getPosition().distanceChebyshev(weak.getPosition()));
      }
    }
    assertEquals(new HashSet<>(List.of(StoneType.SpaceStone, StoneType.SoulStone)), dropped);
  }

  @Test
  void theMindStoneHitsOnlyWhatStandsOnTheTargetField() {
    Character user = character(EntityType.P1, 0, 1, 1, StoneType.MindStone);
    Character enemy = character(EntityType.P2, 0, 1, 4);
    GameInstance game = board(user, enemy);

    // No target entity is named, so the stone use is refused.
    assertEquals(Optional.empty(), game.checkRequestsAndApply(mindStone(user, null, 1, 3)));
    // A target is named, but (1,3) is empty; the enemy stands on (1,4).
    assertEquals(Optional.empty(), game.checkRequestsAndApply(mindStone(user, enemy.id, 1, 3)));
    assertTrue(game.checkRequestsAndApply(mindStone(user, enemy.id, 1, 4)).isPresent());
    // The damage comes from the match config, so the expected hp is 100 minus mindStoneDMG.
    assertEquals(100 - party(10).mindStoneDMG, find(game, enemy).hp.getValue());
  }

  static Request mindStone(Character user, EntityID target, int x, int y) {
    return new RequestBuilder(RequestType.UseInfinityStoneRequest).withOriginEntity(user.id).withOriginField(user.getPosition())
        .withTargetEntity(target).withTargetField(new IntVector2(x, y)).withStoneType(StoneType.MindStone).buildCharacterRequest();
  }

  @Test
  void npcsComeInTheirRoundsAndThanosAfterMaxRounds() {
    // With maxRounds set to 3, Thanos is expected in the turn order from round 4 on.
    GameInstance game = new GameInstance(party(3), characters, scenario);
    List<Event> events = new ArrayList<>(game.startGame(List.of(1, 2, 3, 4, 5, 6), List.of(7, 8, 9, 10, 11, 12)));
    // Ends turns until round 8 begins. A win would stop the loop early, and the round assertion
    // below would then fail.
    while (game.state.getRoundNumber() < 8 && !game.state.isWon()) {
      events.addAll(game.endTurn());
    }
    assertEquals(8, game.state.getRoundNumber());

    EntityID goose = new EntityID(EntityType.NPC, NPCType.Goose.getID());
    EntityID stan = new EntityID(EntityType.NPC, NPCType.Stan.getID());
    EntityID thanos = new EntityID(EntityType.NPC, NPCType.Thanos.getID());
    for (Event event : events) {
      if (event.type == EventType.RoundSetupEvent) {
        GameEvent setup = (GameEvent) event;
        List<EntityID> order = Arrays.asList(setup.characterOrder);
        // Goose is expected to open rounds 1 to 6 and Stan round 7. Round 8 is only checked for
        // Thanos.
        if (setup.roundCount <= 6) {
          assertEquals(goose, order.get(0), "round " + setup.roundCount);
        } else if (setup.roundCount == 7) {
          assertEquals(stan, order.get(0));
        }
        // Thanos must be in the order in exactly the rounds after maxRounds, that is 4 and later.
        assertEquals(setup.roundCount > 3, order.contains(thanos), "round " + setup.roundCount);
      }
    }
    assertTrue(game.state.getEntities().findEntity(thanos) instanceof NPC);
  }

  @Test
  void thanosTakesTheStonesOfWhomHeKnocksOut() {
    // The turn order is holder, Thanos, then the P2 character, and holder has the turn.
    Character holder = character(EntityType.P1, 0, 2, 2, StoneType.SpaceStone, StoneType.MindStone);
    NPC thanos = new NPC(new EntityID(EntityType.NPC, NPCType.Thanos.getID()), new IntVector2(2, 4), 3);
    GameInstance game = board(holder, thanos, character(EntityType.P2, 0, 8, 8));

    // Ending holder's turn hands it to Thanos. The test expects his attack to be among the events
    // this one call returns.
    List<Event> events = game.endTurn();
    assertTrue(types(events).contains("TakenDamageEvent"), events.toString());
    assertFalse(find(game, holder).isAlive());
    assertEquals(0, find(game, holder).inventory.getSize());
    NPC after = (NPC) game.state.getEntities().findEntity(thanos.id);
    assertTrue(after.inventory.hasStone(StoneType.SpaceStone) && after.inventory.hasStone(StoneType.MindStone));
  }

  @Test
  void allSixStonesWinAtTheTurnEnd() {
    // StoneType.values() puts every stone into one P1 character's inventory.
    GameInstance game = board(character(EntityType.P1, 0, 1, 1, StoneType.values()), character(EntityType.P2, 0, 8, 8));
    assertFalse(game.state.isWon());

    // An end-of-round request is expected to give only the win event, naming player 1 as the
    // winner.
    List<Event> events = game.checkRequestsAndApply(new RequestBuilder(RequestType.EndRoundRequest).buildGameRequest()).orElseThrow();
    assertEquals(List.of("WinEvent"), types(events));
    assertEquals(1, ((GameEvent) events.get(0)).playerWon);
    assertTrue(game.state.isWon());
  }

  @Test
  void aSecondInstanceReplaysTheServerEvents() {
    // Every event list below passes through JSON text before the second instance sees it, as it
    // would reach a network client.
    JSON json = new JSON(characters);
    GameInstance server = new GameInstance(party(10), characters, scenario);
    GameInstance client = new GameInstance(party(10), characters, scenario);

    List<Event> events = server.startGame(List.of(13, 14, 15, 16, 17, 18), List.of(19, 20, 21, 22, 23, 24));
    client.applyEvents(sendAndReceive(json, events));
    assertSameState(server, client);

    events = server.checkRequestsAndApply(new RequestBuilder(RequestType.EndRoundRequest).buildGameRequest()).orElseThrow();
    client.applyEvents(sendAndReceive(json, events));
    assertSameState(server, client);

    // A late instance gets only the current game state event, not the events that led to it, and
    // must still end in the same state.
    GameInstance late = new GameInstance(party(10), characters, scenario);
    late.applyGameStateEvent(sendAndReceive(json, List.of(server.getGameStateEvent()))[0]);
    assertSameState(server, late);
  }

  /**
   * Wraps the events in one EventMessage, stringifies it and parses the text back, so the caller
   * gets the parsed event objects.
   */
  private static Event[] sendAndReceive(JSON json, List<Event> events) {
    EventMessage message = new EventMessage();
    message.messages = events.toArray(new Event[0]);
    return ((EventMessage) json.parse(json.stringify(message).orElseThrow()).orElseThrow()).messages;
  }

  /**
   * Entities are compared as sets, so their order is ignored. Turn order and the active character
   * must match exactly.
   */
  private static void assertSameState(GameInstance expected, GameInstance actual) {
    GamestateEvent a = (GamestateEvent) expected.getGameStateEvent();
    GamestateEvent b = (GamestateEvent) actual.getGameStateEvent();
    assertEquals(new HashSet<>(Arrays.asList(a.entities)), new HashSet<>(Arrays.asList(b.entities)));
    assertEquals(Arrays.asList(a.turnOrder), Arrays.asList(b.turnOrder));
    assertEquals(a.activeCharacter, b.activeCharacter);
  }
}
