package uulm.teamname.marvelous.server.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lombok.val;
import org.tinylog.Logger;

import uulm.teamname.marvelous.gamelibrary.json.ValidationUtility;
import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.ParticipantType;
import uulm.teamname.marvelous.gamelibrary.messages.RoleEnum;
import uulm.teamname.marvelous.gamelibrary.messages.client.CharacterSelectionMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.HelloServerMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.PlayerReadyMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.ReconnectMessage;
import uulm.teamname.marvelous.gamelibrary.messages.client.RequestMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.ConfirmSelectionMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GameAssignmentMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GoodbyeClientMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.HelloClientMessage;
import uulm.teamname.marvelous.server.ServerApplication;
import uulm.teamname.marvelous.server.game.GameSession;

/**
 * Single consumer of socket events: run() handles them one at a time in arrival order on the
 * session thread.
 */
public class ServerSession implements Runnable {
	private volatile boolean stopping = false;
	private final BlockingQueue<SocketEvent> events = new LinkedBlockingQueue<SocketEvent>();

	/**
	 * The queue is unbounded, so put does not block; if interrupted anyway, the event is dropped.
	 */
	public void addEvent(SocketEvent event) {
		try {
			events.put(event);

		} catch (InterruptedException ignored) {
		}
	}

	@Override
	public void run() {
		Thread.currentThread().setName("Session");
		Logger.trace("Started session thread.");

		// The one second poll timeout lets a stop() request take effect even while no events
		// arrive.
		while (!stopping) {
			try {
				// Poll the current event from the thread-safe queue
				val event = events.poll(1000, TimeUnit.MILLISECONDS);
				if (event != null) {
					handleSocketEvent(event);

				} else {
					Thread.onSpinWait();
				}

			} catch (InterruptedException ignored) {
			}
		}

		Logger.trace("Stopped session thread.");
	}

	private void handleSocketEvent(SocketEvent event) {
		switch (event.type)
		{
		case Connect:
			onConnect(event.client);
			break;

		case Message:
			onMessage(event.client, event.data);
			break;

		case Disconnect:
			onDisconnect(event.client);
			break;

		default:
			break;
		}
	}

	/**
	 * Only sets the flag; the current event finishes and the loop ends within one poll timeout.
	 */
	public void stop() {
		Logger.trace("Session stop requested.");
		stopping = true;
	}
	
	/**
	 * Sends nothing before the game runs. Excluded IDs must not be null, because List.of rejects
	 * null elements.
	 */
	public void broadcast(BasicMessage message, SUID ... except) {
		if (this.state != SessionState.Running) {
			return; // Game wasn't started yet
		}
		
		val filter = new HashSet<SUID>(List.of(except));
		
		for (val player : players) {
			if (player != null) {
				if (!filter.contains(player.getID())) {
					player.sendMessage(message);
				}
			}
		}
		
		for (val spectator : spectators) {
			if (filter.contains(spectator.getID())) {
				continue;
			}

			spectator.sendMessage(message);
		}
	}
	
	/**
	 * Disconnecting does not remove clients by itself, so seats and the spectator list are cleared
	 * here directly.
	 */
	public void reset() {
		if (this.state != SessionState.Running) {
			return; // Game wasn't started yet
		}
		
		// Reset the session state to pending
		this.state = SessionState.Pending;
		
		// Disconnect the playing clients
		for (int i = 0; i < 2; i++) {
			if (players[i] != null) {
				players[i].disconnect();
				players[i] = null;
			}
		}
		
		// Disconnect the spectators
		for (val spectator : spectators) {
			spectator.disconnect();
		}
		
		spectators.clear();
		this.game = null;
	}

	private SessionState state = SessionState.Pending;
	private GameSession game = null;
	/**
	 * Seat 0 is PlayerOne and seat 1 PlayerTwo; a null entry is a free seat.
	 */
	private final Client[] players = new Client[2];
	private final ArrayList<Client> spectators = new ArrayList<Client>();

	/**
	 * Returns the internal array, so changes by callers alter the seating.
	 */
	public Client[] getPlayers() {
		return players;
	}

	public ArrayList<Client> getSpectators() {
		return spectators;
	}

	private void onConnect(Client client) {
		
	}

	/**
	 * Parse failures and structural violations both answer with an error and leave the client's
	 * state unchanged.
	 */
	private void onMessage(Client client, String message) {
		Logger.trace("Parsing message...");
		val parsed = MarvelousServer.json.parse(message);
		if (parsed.isEmpty()) {
			Logger.debug("Message couldn't be parsed, sending error...");
			client.sendError("Message could not be parsed.");
			return;
		}

		val data = parsed.get();

		// See if the parsed message contains violations of the JSON structure
		val violations = ValidationUtility.validate(data);
		if (violations.isPresent()) {
			Logger.debug("The message that client sent had structural violations: '{}'. Sending error...", violations.get());
			client.sendError(violations.get());
			
		} else {
			// Handle the message properly
			handleMessage(client, data);
		}
	}
	
	private void onDisconnect(Client client) {
		// Clients that never sent a hello were never seated or listed, so nothing needs removing.
		if (client.getID() == null) return; // Nothing to do here
		Logger.debug("Client " + client + " disconnected");

		// Let the running game know about the disconnect of a seated player
		if (game != null && Arrays.asList(players).contains(client)) {
			game.handleDisconnect(client);
		}
		
		// Delete the client from any of the player registries
		for (int i = 0; i < 2; i++) {
			if (players[i] == null) continue; // Irrelevant entry
			
			if (players[i] == client) {
				players[i] = null;
				// A client sits in at most one registry, so the first match ends the search.
				return;
			}
		}
		
		for (int i = 0; i < spectators.size(); i++) {
			if (spectators.get(i) == client) {
				spectators.remove(i);
				return;
			}
		}
	}

	private final String errorInvalidMessage = "This message is invalid right now.";

	/**
	 * Message types not listed here are ignored without a reply.
	 */
	private void handleMessage(Client client, BasicMessage data) {
		Logger.debug("Received message from " + client + ": " + data);

		Logger.trace("Handling message...");

		// Distinguish different child classes and process them differently
		if (data instanceof HelloServerMessage) {
			Logger.trace("Message was instanceof HelloServerMessage");
			HelloServerMessage message = (HelloServerMessage) data;

			handleHelloServerMessage(client, message);

		} else if (data instanceof ReconnectMessage) {
			val message = (ReconnectMessage) data;

			handleReconnectMessage(client, message);

		} else if (data instanceof PlayerReadyMessage) {
			Logger.trace("Message was instanceof PlayerReadyMessage");
			PlayerReadyMessage message = (PlayerReadyMessage) data;

			handlePlayerReadyMessage(client, message);

		} else if (data instanceof CharacterSelectionMessage) {
			Logger.trace("Message was instanceof CharacterSelectionMessage");
			CharacterSelectionMessage message = (CharacterSelectionMessage) data;

			handleCharacterSelectionMessage(client, message);

		} else if (data instanceof RequestMessage) {
			Logger.trace("Message was instanceof RequestMessage");
			RequestMessage message = (RequestMessage) data;

			handleRequestsMessage(client, message);
		}
	}

	private void handleHelloServerMessage(Client client, HelloServerMessage message) {
		// A hello is accepted only once per connection, since it moves the client out of Blank.
		if (client.getState() != ClientState.Blank) {
			client.sendError(errorInvalidMessage);
			return;
		}

		// Whether the client is already registered and whether a game is running for it
		boolean known = false, running = false;
		
		// Generate a SUID for the user using the given name and device ID
		val id = new SUID(message.name, message.deviceID);
		
		// Only a running game is taken over; before it, the client chooses a role like a new one
		for (int i = 0; i < 2 && state == SessionState.Running; i++) { // Check any player slots for conflicts
			if (players[i] == null) continue; // Irrelevant entry
			if (players[i].getID().equals(id)) {
				// Found it! This client already exists, recognize them
				client.setType(players[i].getType());
				client.setAI(players[i].isAI());
				// The new connection replaces the old Client object in the seat and inherits its
				// type and AI flag.
				players[i] = client;
				known = true;
				break;
			}
		}
		
		if (!known && state == SessionState.Running) { // Not found among players
			for (int i = 0; i < spectators.size(); i++) {
				if (spectators.get(i).getID().equals(id)) {
					// Found it! This client already exists, recognize them
					client.setType(spectators.get(i).getType());
					spectators.set(i, client);
					known = true;
					break;
				}
			}
		}
		
		// A recognized client takes over the ID of the one it replaces, which is the same
		client.setID(id);
		
		// runningGame true tells the client that a ReconnectMessage is expected next.
		if (state == SessionState.Running && known) {
			client.setState(ClientState.Reconnect);
			running = true;
		} else { // Let the client choose its role next
			 client.setState(ClientState.Ready);
		}
		
		val response = new HelloClientMessage();
		response.runningGame = running;
		
		client.sendMessage(response);
	}
	
	private void handleReconnectMessage(Client client, ReconnectMessage message) {
		// Only clients recognized by a hello during a running game get here.
		if (client.getState() != ClientState.Reconnect || state != SessionState.Running) {
			client.sendError(errorInvalidMessage);
			return;
		}
		
		if (message.reconnect.equals(true)) {
			client.setState(ClientState.Playing);
			
			game.handleReconnect(client);
			
		} else { // Allow the client to choose his new role, giving up the place it took over
			// Removing is a no-op if the client is not a spectator.
			spectators.remove(client);
			val seat = Arrays.asList(players).indexOf(client);
			if (seat >= 0) { // Leave the running game like a seated player that disconnects
				players[seat] = null;
				game.handleDisconnect(client);
			}
			client.setState(ClientState.Ready);
		}
	}
	
	private void handlePlayerReadyMessage(Client client, PlayerReadyMessage message) {
		if (client.getState() != ClientState.Ready) {
			client.sendError(errorInvalidMessage);
			return;
		}
		
		if (message.startGame.equals(false)) { // The client declined to play
			val response = new GoodbyeClientMessage();
			response.message = "No game requested.";
			
			client.sendMessage(response);
			client.disconnect();
			return;
		}
		
		// The participant type of the client will be set to this value
		ParticipantType participant = null;

		// Any role but SPECTATOR asks for a seat; KI also marks the client as AI below.
		if (message.role != RoleEnum.SPECTATOR) { // Find an open seat for the client
			for (int i = 0; i < 2; i++) {
				if (players[i] == null) {
					// Found free seat! Join game as free player
					players[i] = client;
					participant = i == 0 ? ParticipantType.PlayerOne : ParticipantType.PlayerTwo;
					break;
				}
			}
			
		} else { // Allow the client to spectate the game
			spectators.add(client); // Add client as spectator
			participant = ParticipantType.Spectator;
		}
		
		if (participant != null) { // Client could successfully join the next game
			// Created by the first client to join, so the game ID and character choices exist for
			// the assignment message.
			if (this.game == null) {
				// Create a new game if that is the first client that reports ready
				this.game = new GameSession();
			}
			

			client.setType(participant);
			client.setAI(message.role == RoleEnum.KI);
			client.setState(ClientState.Assigned);

			if (participant != ParticipantType.Spectator) {
				// Give the client the character selection and the game ID
				val response = new GameAssignmentMessage();
				response.gameID = game.id;
				response.characterSelection = game.characterChoices.get(participant);

				client.sendMessage(response);
				
			} else {
				// Spectators automatically spectate the currently running game
				if (state == SessionState.Running) {
					game.addSpectator(client);
				}
			}
			
		} else
		{   // No empty seats anymore, the client must spectate
			// The client already has an ID, so its later Disconnect event finds it in no registry
			// and just returns.
			client.sendError("The game is already full. Please connect as a spectator instead.");
			client.disconnect();
		}
	}

	private void handleCharacterSelectionMessage(Client client, CharacterSelectionMessage message) {
		if (client.getState() != ClientState.Assigned) {
			client.sendError(errorInvalidMessage);
			return;
		}
		
		// Sizes follow the config: 24 characters means 12 offered per player and 6 to pick; with
		// 25, integer division gives 12 and 6.
		val total = ServerApplication.getCharacterConfig().characters.length;
		val received = message.characters.length;
		if (received != total / 2) { // Make sure that the selection size is right
			client.sendError("Your character selection size is invalid.");
			return;
		}
		
		int selected = 0; // Counter for all currently selected characters
		val selection = new boolean[total / 2];
		for (int i = 0; i < received; i++) {
			if (message.characters[i].equals(true)) {
				// Character was selected
				selected++;
				selection[i] = true;
				
			} else {
				selection[i] = false;
			}
		}
		
		if (selected != total / 4) { // Make sure that the client picked half of the characters
			client.sendError("Your character selection is incomplete.");
			return;
		}
		
		client.setState(ClientState.Selected);
		
		// The count includes this client, whose state was just set to Selected.
		int complete = 0;
		for (int i = 0; i < 2; i++) {
			// Count all players that have finished their character selection
			if (players[i] != null && players[i].getState() == ClientState.Selected) {
				complete++;
			}
		}
		
		game.handleSelection(client, selection);
		
		// Only the second completed selection starts the game; the first gets a
		// ConfirmSelectionMessage and waits.
		if (complete <= 1) {
			// This player is the first player that finished his character selection, wait for the other one to finish
			val response = new ConfirmSelectionMessage();
			response.selectionComplete = true;
			client.sendMessage(response);
			
		} else {
			// Both players have finished their character selection, start the game
			this.state = SessionState.Running;
			game.start();
		}
	}

	private void handleRequestsMessage(Client client, RequestMessage message)
	{
		// Requests reach the game only from clients in the Playing stage of a running session.
		if (client.getState() != ClientState.Playing || state != SessionState.Running) {
			client.sendError(errorInvalidMessage);
			return;
		}
		
		game.handleRequests(client, message.messages);
	}
}
