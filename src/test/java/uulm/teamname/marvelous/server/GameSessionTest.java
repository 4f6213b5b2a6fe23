/*
 * Drives whole matches through the Game helper and checks, as lists of event types, how the server
 * answers requests during play. Each test opens a Game in try-with-resources and sends requests
 * from the client on turn, the waiting one or the spectator. Each reply batch is read with
 * events(), which takes the next message in that client's queue, so every batch a test provokes
 * must be read in order before the next assertion on that client. The tests cover accepted and
 * refused requests, pausing, ending rounds, leaving, an idle turn in a Game(1) and a following
 * game on the same server.
 */
package uulm.teamname.marvelous.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lombok.val;
import org.junit.jupiter.api.Test;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.EntityType;
import uulm.teamname.marvelous.gamelibrary.messages.ErrorMessage;
import uulm.teamname.marvelous.gamelibrary.messages.RoleEnum;
import uulm.teamname.marvelous.gamelibrary.messages.client.RequestMessage;
import uulm.teamname.marvelous.gamelibrary.requests.RequestBuilder;
import uulm.teamname.marvelous.gamelibrary.requests.RequestType;

class GameSessionTest {

	@Test
	void anAcceptedRequestIsAcknowledgedAndBroadcast() throws Exception {
		try (val game = new Game(60)) {
			game.onTurn().send(game.move(game.freeNeighbour()));
			// Only the client on turn gets the Ack, in front of the same three events the others
			// receive.
			assertEquals("[Ack, MoveEvent, ConsumedMPEvent, GamestateEvent]", game.onTurn().events().toString());
			assertEquals("[MoveEvent, ConsumedMPEvent, GamestateEvent]", game.waiting().events().toString());
			assertEquals("[MoveEvent, ConsumedMPEvent, GamestateEvent]", game.spectator.events().toString());
		}
	}

	@Test
	void gameStatePauseAndEndRoundRequests() throws Exception {
		try (val game = new Game(60)) {
			val player = game.onTurn();
			player.send(Game.request(RequestType.Req));
			assertEquals("[Ack, GamestateEvent, GamestateEvent]", player.events().toString());
			// Reads off the waiting player's batch for the Req, so its next read gets the pause
			// broadcast.
			game.waiting().events();

			player.send(Game.request(RequestType.PauseStartRequest));
			assertEquals("[Ack, PauseStartEvent, GamestateEvent]", player.events().toString());
			assertEquals("[PauseStartEvent, GamestateEvent]", game.waiting().events().toString());
			// Other requests made while paused get no answer
			player.send(Game.request(RequestType.Req));
			assertNull(player.next(500));
			// Stopping the pause is answered again, with an Ack and a broadcast to the waiting
			// player.
			player.send(Game.request(RequestType.PauseStopRequest));
			assertEquals("[Ack, PauseStopEvent, GamestateEvent]", player.events().toString());
			assertEquals("[PauseStopEvent, GamestateEvent]", game.waiting().events().toString());

			player.send(Game.request(RequestType.EndRoundRequest));
			val events = player.events();
			// Only the leading Ack and a TurnEvent somewhere in the batch are checked, not the
			// full order.
			assertEquals("Ack", events.get(0));
			assertTrue(events.contains("TurnEvent"), events.toString());
		}
	}

	@Test
	void rejectedRequestsGetNackAndFiveInARowLoseTheGame() throws Exception {
		try (val game = new Game(60)) {
			val player = game.onTurn();
			val origin = game.position(game.active());
			// Index 0 of the other side: the type flips between P1 and P2 from the active
			// character's type.
			val opponent = new EntityID(game.active().type == EntityType.P1 ? EntityType.P2 : EntityType.P1, 0);
			val rejected = new RequestMessage[] {
				// A character of the opponent
				Game.requests(new RequestBuilder(RequestType.MoveRequest).withOriginEntity(opponent)
						.withOriginField(game.position(opponent)).withTargetField(game.position(opponent)).buildCharacterRequest()),
				// Two fields at once
				game.move(origin.copy().add(new IntVector2(2, 0))),
				// A pause that was not started
				Game.request(RequestType.PauseStopRequest),
				// No step at all
				game.move(origin),
			};
			// Each of the four rejections gets its own batch of Nack and GamestateEvent, making
			// four in a row for this player.
			for (val request : rejected) {
				player.send(request);
				assertEquals("[Nack, GamestateEvent]", player.events().toString());
			}
			// An empty batch breaks the message's constraints and is not counted
			player.send(Game.requests());
			// Reading the ErrorMessage keeps the queue aligned for the next read.
			player.next(ErrorMessage.class);

			// The player not on turn may not end the round; that counts for that player alone
			game.waiting().send(Game.request(RequestType.EndRoundRequest));
			assertEquals("[Nack, GamestateEvent]", game.waiting().events().toString());

			// A burst: the requests after the fifth are still queued when the game ends
			for (int i = 0; i < 4; i++) {
				player.send(game.move(origin));
			}
			// Only the first burst request is answered; as the fifth rejection it ends the game,
			// so the other clients next see the result.
			assertEquals("[Nack, GamestateEvent]", player.events().toString());
			// The loser is this player, so the winner is the other seat: 2 when this is game.one,
			// otherwise 1.
			val winner = player == game.one ? 2 : 1;
			Game.assertWin(game.waiting(), winner);
			Game.assertWin(game.spectator, winner);
			assertTrue(player.waitClosed());
			// The server goes on with the next game
			Game.ready(Game.hello(game.server.port, "next"), RoleEnum.PLAYER);
		}
	}

	@Test
	void aPlayerWhoLeavesLosesButARefusedClientDoesNot() throws Exception {
		try (val game = new Game(60)) {
			// Both seats are taken, so a third player's ready message is refused with an
			// ErrorMessage and the connection is closed.
			val refused = Game.hello(game.server.port, "third");
			refused.send(Game.readyMessage(RoleEnum.PLAYER));
			refused.next(ErrorMessage.class);
			assertTrue(refused.waitClosed());
			val onlyHello = Game.hello(game.server.port, "fourth");
			onlyHello.closeBlocking();
			// A second of silence at game.one shows neither departure was broadcast.
			assertNull(game.one.next(1000));

			// A move is made and all three batches are read, so the queues are empty before the
			// disconnect.
			game.onTurn().send(game.move(game.freeNeighbour()));
			assertEquals("Ack", game.onTurn().events().get(0));
			game.waiting().events();
			game.spectator.events();

			// Player one leaves by request, so player two and the spectator see winner 2.
			game.one.send(Game.request(RequestType.DisconnectRequest));
			assertTrue(game.one.waitClosed());
			Game.assertWin(game.two, 2);
			Game.assertWin(game.spectator, 2);
		}
	}

	@Test
	void anIdleTurnTimesOutAndTheTimerEndsWithItsGame() throws Exception {
		try (val game = new Game(1)) {
			// With Game(1) the player on turn, doing nothing, gets only a TurnTimeoutEvent.
			assertEquals("[TurnTimeoutEvent]", game.onTurn().events().toString());
			val turnEnd = game.waiting().events();
			assertTrue(turnEnd.contains("TurnEvent"), turnEnd.toString());
			// The spectator's batch for the turn change has the same event types as the waiting
			// player's.
			assertEquals(turnEnd, game.spectator.events());
			// The next turn is timed as well
			assertTrue(game.spectator.events().contains("TurnEvent"));

			// Closing player two's connection gives player one the win.
			game.two.close();
			Game.assertWin(game.spectator, 1);

			// A new game whose player keeps acting hears no timeout of the old one
			try (val next = new Game(game.server)) {
				// Eight rounds with 150 ms pauses, plus the round trips, take longer than the one
				// second of Game(1), so a timer left from the old game would fire inside the loop
				// and show up as a TurnTimeoutEvent.
				for (int i = 0; i < 8; i++) {
					next.onTurn().send(Game.request(RequestType.Req));
					for (val client : new TestClient[] {next.one, next.two}) {
						val events = client.events();
						assertTrue(events.contains("GamestateEvent") && !events.contains("TurnTimeoutEvent"), events.toString());
					}
					Thread.sleep(150);
				}
			}
		}
	}
}
