/*
 * Tests the session layer over WebSocket: greeting, joining, character selection, spectators and
 * reconnection. Most tests start their own server with ServerProcess.serve and connect clients
 * through Game's helpers; the others work on a running Game. Replies are read with next(type),
 * which fails when nothing or another message type comes, so the test reads them in the order the
 * server sends them.
 */
package uulm.teamname.marvelous.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import lombok.val;
import org.junit.jupiter.api.Test;

import uulm.teamname.marvelous.gamelibrary.messages.ErrorMessage;
import uulm.teamname.marvelous.gamelibrary.messages.ParticipantType;
import uulm.teamname.marvelous.gamelibrary.messages.RoleEnum;
import uulm.teamname.marvelous.gamelibrary.messages.client.CharacterSelectionMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.HelloServerMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.PlayerReadyMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.ReconnectMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.ConfirmSelectionMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GameStructureMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GeneralAssignmentMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GoodbyeClientMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.HelloClientMessage;
import uulm.teamname.marvelous.gamelibrary.requests.RequestType;

class ServerSessionTest {

	@Test
	void helloIsAnsweredAndBadMessagesGetErrors() throws Exception {
		try (val server = ServerProcess.serve(60); val client = new TestClient(server.port)) {
			// Unparsable text gets an ErrorMessage, and the connection stays usable for the next
			// message.
			client.send("{not json");
			assertEquals("Message could not be parsed.", client.next(ErrorMessage.class).message);
			// Valid JSON with an unknown messageType is answered with an error as well.
			client.send("{\"messageType\": \"NO_SUCH_MESSAGE\"}");
			client.next(ErrorMessage.class);

			val hello = new HelloServerMessage();
			// An empty name is refused; the same message object is then sent again with a name.
			hello.name = "";
			hello.deviceID = "device";
			client.send(hello);
			assertEquals("name must not be empty", client.next(ErrorMessage.class).message);

			hello.name = "alice";
			client.send(hello);
			// No game is running yet, so runningGame is false.
			assertFalse(client.next(HelloClientMessage.class).runningGame);

			// Only once per connection
			client.send(hello);
			assertEquals("This message is invalid right now.", client.next(ErrorMessage.class).message);
		}
	}

	@Test
	void joinAssignsSeatsUntilTheGameIsFull() throws Exception {
		try (val server = ServerProcess.serve(60)) {
			val leaving = Game.hello(server.port, "leaving");
			val ready = new PlayerReadyMessage();
			ready.startGame = false;
			ready.role = RoleEnum.PLAYER;
			// A player ready with startGame false is sent a goodbye, and the connection is closed.
			leaving.send(ready);
			leaving.next(GoodbyeClientMessage.class);
			assertTrue(leaving.waitClosed());

			val one = Game.hello(server.port, "one");
			val two = Game.hello(server.port, "two");
			val offerOne = Game.ready(one, RoleEnum.PLAYER);
			// A PLAYER and a KI get offers for the same game.
			val offerTwo = Game.ready(two, RoleEnum.KI);
			assertEquals(offerOne.gameID, offerTwo.gameID);
			// Each offer holds 12 characters, and the two together hold 24 distinct ones.
			assertEquals(12, offerOne.characterSelection.length);
			val offered = new HashSet<>(Arrays.asList(offerOne.characterSelection));
			offered.addAll(Arrays.asList(offerTwo.characterSelection));
			assertEquals(24, offered.size());

			val third = Game.hello(server.port, "third");
			third.send(Game.readyMessage(RoleEnum.PLAYER));
			// The third player's ready message is refused because both seats are taken, and its
			// connection is closed.
			assertTrue(third.next(ErrorMessage.class).message.contains("already full"));
			assertTrue(third.waitClosed());
		}
	}

	@Test
	void anOddNumberOfCharactersLeavesOneOut() throws Exception {
		val odd = Files.createTempDirectory("marvelous").resolve("characters.json");
		// Puts a 25th character at the front of the list; each player is still offered 12, so one
		// is left out.
		Files.writeString(odd, Files.readString(ServerProcess.characters.toPath()).replace("\"characters\": [",
				"\"characters\": [{\"characterID\": 25, \"name\": \"Zed\", \"HP\": 80, \"MP\": 2, \"AP\": 2, \"meleeDamage\": 10, \"rangeCombatDamage\": 5, \"rangeCombatReach\": 3},"));
		try (val server = ServerProcess.serve(60, odd)) {
			assertEquals(12, Game.ready(Game.hello(server.port, "one"), RoleEnum.PLAYER).characterSelection.length);
			assertEquals(12, Game.ready(Game.hello(server.port, "two"), RoleEnum.PLAYER).characterSelection.length);
		}
	}

	@Test
	void characterSelectionChecksItsSizeAndCountThenStartsTheGame() throws Exception {
		try (val server = ServerProcess.serve(60)) {
			val one = Game.hello(server.port, "one");
			val two = Game.hello(server.port, "two");
			val spectator = Game.hello(server.port, "spectator");
			Game.ready(one, RoleEnum.PLAYER);
			Game.ready(two, RoleEnum.PLAYER);
			spectator.send(Game.readyMessage(RoleEnum.SPECTATOR));

			val selection = new CharacterSelectionMessage();
			// Eleven entries fail the size check.
			selection.characters = new Boolean[11];
			Arrays.fill(selection.characters, true);
			one.send(selection);
			assertEquals("Your character selection size is invalid.", one.next(ErrorMessage.class).message);
			// Twelve entries, all true, pass the size check but are refused as incomplete.
			selection.characters = new Boolean[12];
			Arrays.fill(selection.characters, true);
			one.send(selection);
			assertEquals("Your character selection is incomplete.", one.next(ErrorMessage.class).message);

			// Game.select sends an accepted selection, and the confirmation has selectionComplete
			// set.
			Game.select(one);
			assertTrue(one.next(ConfirmSelectionMessage.class).selectionComplete);
			Game.select(two);
			// Clients are listed in seat order, so each one's GameStructureMessage carries its own
			// assignment; each then gets a batch running from GamestateEvent and RoundSetupEvent
			// to a TurnEvent.
			val assignments = new ParticipantType[] {ParticipantType.PlayerOne, ParticipantType.PlayerTwo, ParticipantType.Spectator};
			val clients = new TestClient[] {one, two, spectator};
			for (int i = 0; i < 3; i++) {
				val structure = clients[i].next(GameStructureMessage.class);
				assertEquals(assignments[i], structure.assignment);
				assertEquals("one", structure.playerOneName);
				assertEquals(6, structure.playerTwoCharacters.length);
				val events = clients[i].events();
				assertEquals("GamestateEvent", events.get(0));
				assertEquals("RoundSetupEvent", events.get(1));
				assertEquals("TurnEvent", events.get(events.size() - 1));
			}

			// A spectator joining a running game gets its structure at once
			val late = Game.hello(server.port, "late");
			late.send(Game.readyMessage(RoleEnum.SPECTATOR));
			// The GeneralAssignmentMessage comes before the structure.
			late.next(GeneralAssignmentMessage.class);
			assertEquals(ParticipantType.Spectator, late.next(GameStructureMessage.class).assignment);
		}
	}

	@Test
	void spectatorsSeeEveryBroadcastAndTheirRequestsAreIgnored() throws Exception {
		try (val game = new Game(60)) {
			// A spectator's request gets no reply within half a second.
			game.spectator.send(Game.request(RequestType.Req));
			assertNull(game.spectator.next(500));

			game.onTurn().send(game.move(game.freeNeighbour()));
			game.onTurn().events();
			// The spectator gets the move's broadcast without an Ack, as the waiting player does.
			assertEquals("[MoveEvent, ConsumedMPEvent, GamestateEvent]", game.spectator.events().toString());
		}
	}

	@Test
	void aReconnectingPlayerTakesOverItsSeat() throws Exception {
		try (val game = new Game(60)) {
			val second = new TestClient(game.server.port);
			// Greeting with player one's name while the game runs yields runningGame true.
			second.send(Game.helloMessage("one"));
			assertTrue(second.next(HelloClientMessage.class).runningGame);
			val reconnect = new ReconnectMessage();
			reconnect.reconnect = true;
			// Accepting the reconnect gives the new connection the PlayerOne seat, with assignment
			// and structure.
			second.send(reconnect);
			second.next(GeneralAssignmentMessage.class);
			assertEquals(ParticipantType.PlayerOne, second.next(GameStructureMessage.class).assignment);

			// Closing the replaced connection changes nothing in the game
			game.one.close();
			// Player two hears nothing for a second, so no game end was broadcast.
			assertNull(game.two.next(1000));

			// second now holds player one's seat, so the move is sent from whichever client holds
			// the seat on turn.
			val mover = game.onTurn() == game.one ? second : game.two;
			val watcher = mover == second ? game.two : second;
			mover.send(game.move(game.freeNeighbour()));
			assertEquals("[Ack, MoveEvent, ConsumedMPEvent, GamestateEvent]", mover.events().toString());
			assertEquals("[MoveEvent, ConsumedMPEvent, GamestateEvent]", watcher.events().toString());
		}
	}

	@Test
	void aClientThatDeclinesTheReconnectGivesUpWhatItTookOver() throws Exception {
		try (val game = new Game(60)) {
			val decline = new ReconnectMessage();
			decline.reconnect = false;
			val watcher = Game.hello(game.server.port, "spectator");
			// A client named spectator declines, then joins as a spectator and gets assignment and
			// structure.
			watcher.send(decline);
			watcher.send(Game.readyMessage(RoleEnum.SPECTATOR));
			watcher.next(GeneralAssignmentMessage.class);
			watcher.next(GameStructureMessage.class);

			// A player who declines leaves the game, then joins the next one
			val player = Game.hello(game.server.port, "two");
			// The client named two declines, which takes player two out of the game.
			player.send(decline);
			// Player one and the new spectator both see winner 1.
			Game.assertWin(game.one, 1);
			Game.assertWin(watcher, 1);
			// The spectator was listed once
			assertNull(watcher.next(500));
			// The client that declined can then take a seat in the next game.
			Game.ready(player, RoleEnum.PLAYER);
		}
	}
}
