/*
 * Drives a running server through the full lobby sequence and keeps the three connected test
 * clients for a test to use. The constructor sends hello, ready and character selection in the
 * order the server answers them. It then reads the game structure and the starting events from
 * every client. The instance methods derive the starting state, the active character and free
 * fields from the start events, and build requests for that character. close shuts the clients
 * first, then the server.
 */
package uulm.teamname.marvelous.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import lombok.val;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.EntityType;
import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.events.EntityEvent;
import uulm.teamname.marvelous.gamelibrary.events.EventType;
import uulm.teamname.marvelous.gamelibrary.events.GameEvent;
import uulm.teamname.marvelous.gamelibrary.events.GamestateEvent;
import uulm.teamname.marvelous.gamelibrary.messages.RoleEnum;
import uulm.teamname.marvelous.gamelibrary.messages.client.CharacterSelectionMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.HelloServerMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.PlayerReadyMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.RequestMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.ConfirmSelectionMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.EventMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GameAssignmentMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GameStructureMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.HelloClientMessage;
import uulm.teamname.marvelous.gamelibrary.requests.Request;
import uulm.teamname.marvelous.gamelibrary.requests.RequestBuilder;
import uulm.teamname.marvelous.gamelibrary.requests.RequestType;

/**
 * A game started through a running server by two players and a spectator.
 */
public class Game implements AutoCloseable {
	public final ServerProcess server;
	public final TestClient one;
	public final TestClient two;
	public final TestClient spectator;
	/**
	 * The events that started the game, beginning with the game state.
	 */
	public Event[] start;

	/**
	 * Starts a server with the given round time limit and plays the lobby on it.
	 */
	public Game(int maxRoundTime) throws Exception {
		this(ServerProcess.serve(maxRoundTime));
	}

	public Game(ServerProcess server) throws Exception {
		this.server = server;
		// All three clients connect and get their HelloClientMessage before any of them reports
		// ready.
		one = hello(server.port, "one");
		two = hello(server.port, "two");
		spectator = hello(server.port, "spectator");
		ready(one, RoleEnum.PLAYER);
		// The second player joins with the KI role; the spectator gets no assignment.
		ready(two, RoleEnum.KI);
		ready(spectator, RoleEnum.SPECTATOR);
		select(one);
		// Player one's selection is confirmed before player two selects.
		one.next(ConfirmSelectionMessage.class);
		select(two);
		// Every client must get the structure and then the starting events. start is overwritten
		// each time, so it keeps the spectator's copy, the last one read.
		for (val client : new TestClient[] {one, two, spectator}) {
			client.next(GameStructureMessage.class);
			start = client.next(EventMessage.class).messages;
		}
	}

	/**
	 * Connects a client that says hello with the given name.
	 */
	public static TestClient hello(int port, String name) throws Exception {
		val client = new TestClient(port);
		client.send(helloMessage(name));
		client.next(HelloClientMessage.class);
		return client;
	}

	public static HelloServerMessage helloMessage(String name) {
		val hello = new HelloServerMessage();
		hello.name = name;
		// The device ID is built from the name, so clients with different names never share one.
		hello.deviceID = name + "-device";
		return hello;
	}

	public static GameAssignmentMessage ready(TestClient client, RoleEnum role) throws Exception {
		client.send(readyMessage(role));
		// Spectators get no GameAssignmentMessage, so null is returned without reading from the
		// client.
		return role == RoleEnum.SPECTATOR ? null : client.next(GameAssignmentMessage.class);
	}

	public static PlayerReadyMessage readyMessage(RoleEnum role) {
		val ready = new PlayerReadyMessage();
		ready.startGame = true;
		ready.role = role;
		return ready;
	}

	public static void select(TestClient client) {
		val selection = new CharacterSelectionMessage();
		// Twelve characters are on offer: the first six are picked and the last six declined.
		selection.characters = new Boolean[12];
		Arrays.fill(selection.characters, 0, 6, true);
		Arrays.fill(selection.characters, 6, 12, false);
		client.send(selection);
	}

	public GamestateEvent state() {
		// This is always the state at game start; it does not follow later events.
		return (GamestateEvent) start[0];
	}

	public EntityID active() {
		return state().activeCharacter;
	}

	public TestClient onTurn() {
		// Chooses the player by the team of the starting active character. Any team other than P1
		// gives player two.
		return active().type == EntityType.P1 ? one : two;
	}

	public TestClient waiting() {
		return active().type == EntityType.P1 ? two : one;
	}

	public IntVector2 position(EntityID id) {
		return Arrays.stream(state().entities).filter(entity -> entity.id.equals(id)).findFirst().orElseThrow().getPosition();
	}

	/**
	 * @return a field next to the active character that holds nothing, not even the stone Goose
	 * dropped at the start
	 */
	public IntVector2 freeNeighbour() {
		val origin = position(active());
		for (val direction : IntVector2.CardinalDirections) {
			val field = origin.copy().add(direction);
			// The field must lie inside the map, from (0,0) up to mapSize minus one in each
			// direction.
			val inside = field.getX() >= 0 && field.getY() >= 0 && field.getX() < state().mapSize.getX() && field.getY() < state().mapSize.getY();
			// A field counts as taken if a start event spawned something there or an entity of the
			// start state stands on it.
			val taken = Arrays.stream(start).anyMatch(event -> event.type == EventType.SpawnEntityEvent
					&& ((EntityEvent) event).entity.getPosition().equals(field))
					|| Arrays.stream(state().entities).anyMatch(entity -> entity.getPosition().equals(field));
			if (inside && !taken) {
				return field;
			}
		}
		// None of the cardinal neighbours was inside the map and free.
		throw new IllegalStateException("The active character is surrounded");
	}

	/**
	 * @return a move of the active character to the target field
	 */
	public RequestMessage move(IntVector2 target) {
		// The origin entity and field come from the start state, so the move fits the character as
		// it stood when the game began.
		return requests(new RequestBuilder(RequestType.MoveRequest).withOriginEntity(active())
				.withOriginField(position(active())).withTargetField(target).buildCharacterRequest());
	}

	public static RequestMessage requests(Request... requests) {
		val message = new RequestMessage();
		message.messages = requests;
		return message;
	}

	public static RequestMessage request(RequestType type) {
		return requests(new RequestBuilder(type).buildGameRequest());
	}

	@Override
	public void close() {
		one.close();
		two.close();
		spectator.close();
		server.close();
	}

	/**
	 * Skips the events of turns until the win.
	 */
	public static void assertWin(TestClient client, int playerWon) throws Exception {
		// Only the first event of each message is checked for the win; earlier messages are
		// skipped.
		var events = client.next(EventMessage.class).messages;
		while (events[0].type != EventType.WinEvent) {
			events = client.next(EventMessage.class).messages;
		}
		// The win message must hold exactly the win and a disconnect, in that order.
		assertEquals("[WinEvent, DisconnectEvent]", TestClient.types(events).toString());
		assertEquals(playerWon, ((GameEvent) events[0]).playerWon);
	}
}
