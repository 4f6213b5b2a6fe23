package uulm.teamname.marvelous.gamelibrary.gamelogic;

import java.util.ArrayList;
import java.util.List;

import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.requests.Request;

/**
 * Class responsible for managing GameState and event queue during the
 * {@link GameLogic#executeRequest def executeRequest} call.
 * <p>
 * If all requests could result in a valid action, {@link #apply apply} will propagate all resulting
 * events to the original GameState.
 */
class GameStateManager {
  /**
   * The live state; every method except processRequests and apply computes on a snapshot first.
   */
  private final GameState state;
  /**
   * Holds events from the last successful processRequests(apply = true) until apply() consumes
   * them.
   */
  private final ArrayList<Event> queue = new ArrayList<>();

  /**
   * Create a new StateManager around the supplied GameState.
   *
   * @param state GameState to manage
   */
  public GameStateManager(GameState state) {
    this.state = state;
  }

  /**
   * This method applies all requests in order on a snapshot, leaving the GameState unchanged.
   * <p>
   * This method also checks for the validity of requests, and if all are valid for the current
   * game state, simultaneously queues all resulting events in an internal event queue.
   *
   * @param requests Requests applied to the current GameState
   * @param apply    Whether to apply the result of the requests
   * @return Whether these requests are valid for the current game state
   */
  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  public boolean processRequests(ArrayList<Request> requests, boolean apply) {
    // Make snapshot to process requests on
    GameState snapshot = state.snapshot();

    // Process all requests in order
    for (Request request : requests) {
      // If the request is valid, queue events resulting from it for playback and apply
      if (GameLogic.checkRequest(snapshot, request)) {
        // Each event is applied to the snapshot right away, so later requests in the batch are
        // checked against the effects of earlier ones.
        ArrayList<Event> result = GameLogic.executeRequest(snapshot, request);
        for (Event event : result) {
          GameLogic.applyEvent(snapshot, event);
        }
        if (apply) {
          // A validation-only call never touches the queue.
          queue.addAll(result);
        }
      } else {
        // Otherwise reset the queue and return false
        queue.clear();
        // Any events queued from earlier valid requests in the batch are discarded, so one invalid
        // request rejects the whole batch.
        return false;
      }
    }

    return true;
  }

  /**
   * Apply a list of events to the state
   *
   * @param events Events to apply.
   */
  public void applyEvents(Event[] events) {
    for (Event event : events) {
      GameLogic.applyEvent(state, event);
    }
  }

  /**
   * Apply a list of events to the state
   *
   * @param events Events to apply.
   */
  public void applyEvents(List<Event> events) {
    for (Event event : events) {
      GameLogic.applyEvent(state, event);
    }
  }

  /**
   * Apply a single event to the state
   *
   * @param event Event to apply.
   */
  public void applyEvent(Event event) {
    GameLogic.applyEvent(state, event);
  }

  /**
   * Applies all queued events to the state, then clears the queue.
   * Does nothing if processRequests returned false previously!
   *
   * @return A copy of the latest queue so events can be sent to clients.
   */
  public ArrayList<Event> apply() {
    for (Event event : queue) {
      GameLogic.applyEvent(state, event);
    }
    try {
      // The copy is taken before finally clears the queue, so callers keep the events while the
      // queue is empty for the next batch.
      return new ArrayList<>(queue);
    } finally {
      queue.clear();
    }
  }

  /**
   * Checks for events after the current GameState was updated with events returned by processRequests.
   *
   * @return Events resulting from changes in the GameState, e.g. turn order etc.
   */
  public ArrayList<Event> checkPostPhase() {
    // Work on a snapshot of the state
    GameState snapshot = state.snapshot();
    // Check for the turn end in the snapshot state
    ArrayList<Event> result = GameLogic.checkTurnEnd(snapshot);
    // And apply the resulting events to the actual state
    applyEvents(result);
    return result;
  }

  /**
   * Starts the game and returns the events for first round start
   * @param selectedCharacters1 the characters Player 1 selected
   * @param selectedCharacters2 the characters Player 2 selected
   * @return the events
   */
  public List<Event> startGame(List<Integer> selectedCharacters1, List<Integer> selectedCharacters2) {
    // On a snapshot, set up the game and copy its state to the actual state
    GameState snapshot = state.snapshot();
    // Setup mutates only the snapshot; its full result reaches the real state through a single
    // game-state event.
    GameLogic.startGame(snapshot, selectedCharacters1, selectedCharacters2);
    // Applying this event copies the configured setup into the real state before the round starts.
    applyEvent(GameLogic.buildGameStateEvent(snapshot));
    // Start the first round
    snapshot = state.snapshot();
    // The second snapshot is taken after the setup was applied, so the first round starts from the
    // configured state.
    ArrayList<Event> roundStart = GameLogic.startRound(snapshot);
    applyEvents(roundStart);
    // Add game state event
    ArrayList<Event> result = new ArrayList<>();
    // This game-state event is built from the snapshot after startRound ran, so it already
    // reflects round start; roundStart follows it.
    result.add(GameLogic.buildGameStateEvent(snapshot));
    result.addAll(roundStart);
    return result;
  }

  /**
   * Apply events following the end of the current turn to the real GameState.
   *
   * @return EventList created in this function that have already been applied to the GameState.
   */
  public ArrayList<Event> endTurn() {
    // Work on a snapshot of the state
    GameState snapshot = state.snapshot();
    // Finalise the turn in the snapshot state
    ArrayList<Event> result = GameLogic.endTurn(snapshot);
    // And apply the turn end events to the actual state
    applyEvents(result);
    return result;
  }

  /**
   * Creates a Gamestate event for the GameState of this manager based on the current state.
   *
   * @return the gamestate event
   */
  public Event getGameStateEvent() {
    return GameLogic.buildGameStateEvent(state);
  }
}
