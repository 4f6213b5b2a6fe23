/*
 * Runs one match between two players and any spectators: the constructor deals each player half of
 * the shuffled characters, handleSelection records each player's picks, and start builds the
 * request pipeline and game instance and broadcasts the opening events. After that, handleRequests
 * passes each batch of client requests through the pipeline, answering the sender with an Ack or
 * Nack and broadcasting accepted events to the others. A scheduled turn timer, restarted on each
 * accepted batch, ends the turn when it fires. Five rejected batches in a row, or a player's
 * disconnect, hands the win to the opponent, and end stops the scheduler and resets the shared
 * session.
 */
package uulm.teamname.marvelous.server.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import uulm.teamname.marvelous.gamelibrary.ArrayTools;
import uulm.teamname.marvelous.gamelibrary.config.CharacterProperties;
import uulm.teamname.marvelous.gamelibrary.entities.EntityType;
import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.events.EventBuilder;
import uulm.teamname.marvelous.gamelibrary.events.EventType;
import uulm.teamname.marvelous.gamelibrary.gamelogic.GameInstance;
import uulm.teamname.marvelous.gamelibrary.messages.ParticipantType;
import uulm.teamname.marvelous.gamelibrary.messages.server.EventMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GameStructureMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.GeneralAssignmentMessage;
import uulm.teamname.marvelous.gamelibrary.requests.Request;
import uulm.teamname.marvelous.gamelibrary.requests.RequestType;
import uulm.teamname.marvelous.server.ServerApplication;
import uulm.teamname.marvelous.server.game.pipelining.DisconnectSegment;
import uulm.teamname.marvelous.server.game.pipelining.FilterEndRoundRequestSegment;
import uulm.teamname.marvelous.server.game.pipelining.GameLogicSegment;
import uulm.teamname.marvelous.server.game.pipelining.PauseSegment;
import uulm.teamname.marvelous.server.game.pipelining.Pipeline;
import uulm.teamname.marvelous.server.game.pipelining.PlayerFilterSegment;
import uulm.teamname.marvelous.server.game.pipelining.RequestGameStateSegment;
import uulm.teamname.marvelous.server.net.Client;
import uulm.teamname.marvelous.server.net.ClientState;

public class GameSession {
	
	/**
	 * Random UUID string sent to clients as the game id in each GeneralAssignmentMessage.
	 */
	public final String id = UUID.randomUUID().toString();
	/**
	 * Runs the timeout tasks; end shuts it down with shutdownNow, which also interrupts a task in
	 * progress.
	 */
	private final ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(3);
	/**
	 * Characters offered to each player, filled in the constructor; characterIDs holds their IDs
	 * at the same indices.
	 */
	public final HashMap<ParticipantType, CharacterProperties[]> characterChoices = new HashMap<>();
	private final HashMap<ParticipantType, Integer[]> characterIDs = new HashMap<>();
	/**
	 * Each player's picked IDs, set by handleSelection and read by start and getGameStructure, so
	 * both players must have selected before either runs.
	 */
	private final HashMap<ParticipantType, List<Integer>> characterSelection = new HashMap<>();
	/**
	 * Consecutive rejected batches per participant; reset to 0 on every accepted batch.
	 */
	private final HashMap<ParticipantType, Integer> badRequests = new HashMap<>();
	private ParticipantType turnWaiting;
	/**
	 * Only one timer is kept; accept cancels the current one before scheduling a new one.
	 */
	private ScheduledFuture<?> turnTimer;
	/**
	 * Set only after the opening events are broadcast; until then a disconnect awards no win.
	 */
	private boolean started = false;
	private GameInstance instance;
	private boolean paused = false;
	private Pipeline pipeline;

	public GameSession() {
		// The configured characters are shuffled, then split in half between the two players. For
		// example, 24 characters give 12 offers each, and so do 25, leaving the last one out.
		final var characters = ArrayTools.toArrayList(ServerApplication.getCharacterConfig().characters);
		final var group1 = new CharacterProperties[characters.size() / 2];
		final var group2 = new CharacterProperties[characters.size() / 2];
		final var ids1 = new Integer[characters.size() / 2];
		final var ids2 = new Integer[characters.size() / 2];
		characterChoices.put(ParticipantType.PlayerOne, group1);
		characterChoices.put(ParticipantType.PlayerTwo, group2);
		characterIDs.put(ParticipantType.PlayerOne, ids1);
		characterIDs.put(ParticipantType.PlayerTwo, ids2);

		// i counts every character while n1 and n2 are write positions; with 25 characters, i from
		// 0 to 11 fills group1, 12 to 23 fills group2, and the last one is skipped because n2 has
		// reached 12.
		int n1 = 0, n2 = 0, i = 0;
		Collections.shuffle(characters);
		for (final CharacterProperties character : characters) {
			if (i < characters.size() / 2) {
				group1[n1] = character;
				ids1[n1++] = character.characterID;
			} else if (n2 < group2.length) {
				group2[n2] = character;
				ids2[n2++] = character.characterID;
			}
			++i;
		}
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public boolean getPaused()
	{
		return this.paused;
	}

	public GameInstance getInstance()
	{
		return this.instance;
	}

	/**
	 * Sends the game id and then a structure message assigned to the client's own type;
	 * handleReconnect sends the same pair.
	 */
	public void addSpectator(final Client client) {
		final var response = new GeneralAssignmentMessage();
		response.gameID = id;
		client.sendMessage(response);
		client.sendMessage(getGameStructure(client.getType()));
	}

	public void handleReconnect(final Client client) {
		final var response = new GeneralAssignmentMessage();
		response.gameID = id;
		client.sendMessage(response);
		client.sendMessage(getGameStructure(client.getType()));
	}


	/**
	 * Flags map by index to this player's offered IDs, and picking stops at half the offers: with
	 * 12 offers the limit is 6, so a seventh true flag is ignored and flags past the 12th are
	 * never read. A later call replaces earlier picks; an unknown type or null selection leaves
	 * them as they were.
	 */
	public void handleSelection(final Client client, final boolean[] selection) {
		final var ids = characterIDs.get(client.getType());
		if (ids == null || selection == null) return;
		final int limit = ids.length / 2;
		final var picked = new ArrayList<Integer>();
		for (int i = 0; i < Math.min(selection.length, ids.length) && picked.size() < limit; ++i) {
			if (selection[i]) {
				picked.add(ids[i]);
			}
		}
		characterSelection.put(client.getType(), picked);
	}

	public synchronized void handleRequests(final Client client, final Request[] messages) {
		// Requests from spectators, and requests made while paused other than a PauseStopRequest,
		// get neither an Ack nor a Nack.
		if (client.getType() == ParticipantType.Spectator || this.paused && Arrays.stream(messages).noneMatch(request -> request.type == RequestType.PauseStopRequest)) return;
		// An empty Optional rejects the whole batch; otherwise it carries the events the batch
		// produced.
		final var resultingEvents = pipeline.processRequests(client, messages);
		if (resultingEvents.isEmpty()) {
			reject(client);
		} else {
			accept(client, resultingEvents.get());
			// Checked only after the Ack and broadcast, so clients receive the winning move before
			// the session resets.
			if (instance.state.isWon()) {
				end();
			}
		}

	}

	public void handleDisconnect(final Client client) {
		// Before start a departure has no effect; afterwards a departing player forfeits to the
		// other one, while a departing spectator changes nothing.
		if (!started) return;
		if (client.getType() != ParticipantType.Spectator) {
			winner(client.getType() == ParticipantType.PlayerOne ? ParticipantType.PlayerTwo : ParticipantType.PlayerOne);
		}
	}

	/**
	 * Requires both players' selections; initialize comes first because startGame is called on the
	 * instance it creates.
	 */
	public void start() {
		initialize();

		final var start = instance.startGame(characterSelection.get(ParticipantType.PlayerOne), characterSelection.get(ParticipantType.PlayerTwo));

		final var message = new EventMessage();
		message.messages = start.toArray(new Event[0]);
		ServerApplication.getSession().broadcast(message);
		started = true;

		// The first timer is tied to whoever owns the active character: P1 maps to PlayerOne, any
		// other type to PlayerTwo.
		turnWaiting = instance.state.getActiveCharacter().type == EntityType.P1 ? ParticipantType.PlayerOne : ParticipantType.PlayerTwo;
		turnTimer = scheduler.schedule(this::timeout, ServerApplication.getPartyConfig().maxRoundTime, TimeUnit.SECONDS);
	}

	private void initialize() {

		this.pipeline = new Pipeline();
		final var reqSegment = new RequestGameStateSegment(this);
		final var pauseSegment = new PauseSegment(this);
		final var filterEndRoundRequestSegment = new FilterEndRoundRequestSegment(this);
		final var disconnectSegment = new DisconnectSegment();
		final var playerFilterSegment = new PlayerFilterSegment();
		final var gameLogicSegment = new GameLogicSegment(this);
		pipeline.addSegment(reqSegment).addSegment(pauseSegment).addSegment(filterEndRoundRequestSegment).addSegment(disconnectSegment).addSegment(playerFilterSegment).addSegment(gameLogicSegment);


		instance = new GameInstance(ServerApplication.getPartyConfig(), ServerApplication.getCharacterConfig(), ServerApplication.getScenarioConfig());


		// Players get a structure message with their own assignment, while spectators share one
		// message built once with the Spectator assignment.
		for (final var player : ServerApplication.getSession().getPlayers()) {
			player.setState(ClientState.Playing);
			player.sendMessage(getGameStructure(player.getType()));
		}

		final var spectators = getGameStructure(ParticipantType.Spectator);
		for (final var spectator : ServerApplication.getSession().getSpectators()) {
			spectator.setState(ClientState.Playing);
			spectator.sendMessage(spectators);
		}
	}

	/**
	 * Sends the accepted events to the other clients and acknowledges them to the source
	 *
	 * @param source   The source of the requests
	 * @param accepted The events resulting from the accepted requests
	 */
	private void accept(final Client source, final List<Event> accepted) {

		if (accepted.isEmpty()) return;

		// The current game state event follows the resulting events for every receiver.
		accepted.add(instance.getGameStateEvent());

		final var message = new EventMessage();
		message.messages = accepted.toArray(new Event[0]);
		ServerApplication.getSession().broadcast(message, source.getID());

		// The Ack is inserted at the front only after the broadcast, so only the source gets it,
		// ahead of the same events and state.
		accepted.add(0, new EventBuilder(EventType.Ack).buildGameEvent());
		final var response = new EventMessage();
		response.messages = accepted.toArray(new Event[0]);
		source.sendMessage(response);

		// Runs for each accepted batch, so each one grants a full maxRoundTime seconds before the
		// timeout fires.
		badRequests.put(source.getType(), 0);
		if (turnTimer != null) {
			turnTimer.cancel(true);
		}
		turnWaiting = source.getType();
		turnTimer = scheduler.schedule(this::timeout, ServerApplication.getPartyConfig().maxRoundTime, TimeUnit.SECONDS);
	}

	private void reject(final Client source) {
		final var response = new EventMessage();
		response.messages = new Event[]{
			new EventBuilder(EventType.Nack).buildGameEvent(),
			instance.getGameStateEvent()
		};
		source.sendMessage(response);
		// Counts consecutive failures: a fourth Nack in a row leaves the count at 4, and the fifth
		// reaches 5 and ends the match in the opponent's favour.
		final int bad = badRequests.getOrDefault(source.getType(), 0) + 1;
		badRequests.put(source.getType(), bad);
		if (bad >= 5) {
			winner(source.getType() == ParticipantType.PlayerOne ? ParticipantType.PlayerTwo : ParticipantType.PlayerOne);
		}

	}

	/**
	 * Shares the instance lock with handleRequests and timeout; the WinEvent carries 1 for
	 * PlayerOne and 2 for PlayerTwo and is followed by a DisconnectEvent in the same message.
	 */
	private synchronized void winner(final ParticipantType winner) {
		final var message = new EventMessage();
		message.messages = new Event[]{
			new EventBuilder(EventType.WinEvent).withPlayerWon(winner.equals(ParticipantType.PlayerOne) ? 1 : 2).buildGameEvent(),
			new EventBuilder(EventType.DisconnectEvent).buildGameEvent()
		};
		ServerApplication.getSession().broadcast(message);
		end();
	}

	/**
	 * Stops the turn timer of this game and resets the session for the next one.
	 */
	private void end() {
		// shutdownNow interrupts a running timeout, which its Thread.interrupted check then sees.
		scheduler.shutdownNow();
		ServerApplication.getSession().reset();
	}

	/**
	 * Sends a timeout notice to the player who owns the active character, then ends the turn for
	 * everyone and times the next turn. Runs on the scheduler, so it shares the game's lock with
	 * the requests.
	 */
	private synchronized void timeout() {
		// Cancelled by an accepted request, or its game ended, while it waited for the lock
		if (Thread.interrupted()) return;
		// Recomputed from the active character, because the turn may have moved on without an
		// accepted request.
		turnWaiting = instance.state.getActiveCharacter().type == EntityType.P1 ? ParticipantType.PlayerOne : ParticipantType.PlayerTwo;
		for (final var player : ServerApplication.getSession().getPlayers()) {
			if (player != null && player.getType() == turnWaiting) {
				final var notification = new EventMessage();
				notification.messages = new Event[]{
					new EventBuilder(EventType.TurnTimeoutEvent).buildGameEvent()
				};
				player.sendMessage(notification);
				break;
			}
		}
        final EventMessage message = new EventMessage();
        // The events of the forced turn end are broadcast after the private timeout notice.
        message.messages = instance.endTurn().toArray(new Event[0]);
		ServerApplication.getSession().broadcast(message);
		if (instance.state.isWon()) {
			end();
		} else {
			// Rescheduled only while the game goes on; once end runs the scheduler is shut down.
			turnTimer = scheduler.schedule(this::timeout, ServerApplication.getPartyConfig().maxRoundTime, TimeUnit.SECONDS);
		}
	}

	private GameStructureMessage getGameStructure(final ParticipantType assignment) {
		final var message = new GameStructureMessage();
		message.assignment = assignment;
		message.matchconfig = ServerApplication.getPartyConfig();
		message.scenarioconfig = ServerApplication.getScenarioConfig();
		final var characters = ServerApplication.getCharacterConfig().getIDMap();
		for (final var player : ServerApplication.getSession().getPlayers()) {
			int n = 0;
			// Sized to a quarter of all characters, matching the pick limit: 24 characters give 12
			// offers, a limit of 6 and 6 slots here.
			final var selected = new CharacterProperties[characters.size() / 4];
			for (final Integer characterID : characterSelection.get(player.getType())) {
				selected[n++] = characters.get(characterID);
			}
			if (player.getType() == ParticipantType.PlayerOne) {
				message.playerOneName = player.getID().getName();
				message.playerOneCharacters = selected;
			} else {
				message.playerTwoName = player.getID().getName();
				message.playerTwoCharacters = selected;
			}
		}
		return message;
	}

}
