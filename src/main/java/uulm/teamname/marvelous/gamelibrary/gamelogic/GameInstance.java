package uulm.teamname.marvelous.gamelibrary.gamelogic;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import uulm.teamname.marvelous.gamelibrary.ArrayTools;
import uulm.teamname.marvelous.gamelibrary.config.CharacterConfig;
import uulm.teamname.marvelous.gamelibrary.config.PartyConfig;
import uulm.teamname.marvelous.gamelibrary.config.ScenarioConfig;
import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.requests.Request;

/**
 * Facade over one GameState: all writes go through the manager, and callers read through the view,
 * which always reflects the live state.
 */
public class GameInstance {
  private final GameState _state;

  /**
   * Read-only access to the game state. This should only be used for reading and should not be cached.
   * Subsequent access to this field must be performed with `instance.state`. Caching the state will
   * lead to bugs.
   */
  public final GameStateView state;

  /**
   * State manager for this game instance. This is not exposed because it shouldn't be necessary
   * to modify the state directly. Don't do that. For single requests, use `checkRequestsAndApply`.
   * To perform checks without modifying the state,
   * use `checkRequests`
   *
   * @see GameInstance#checkRequestsAndApply
   * @see GameInstance#checkRequests
   */
  private final GameStateManager manager;

  /**
   * The view and the manager wrap the same GameState object, so changes applied by the manager are
   * visible through state at once.
   */
  public GameInstance(PartyConfig partyConfig, CharacterConfig characterConfig, ScenarioConfig scenarioConfig) {
    _state = new GameState(partyConfig, characterConfig, scenarioConfig);
    state = new GameStateView(_state);
    manager = new GameStateManager(_state);
  }

  /**
   * checkRequestsAndApply sends and applies a set of requests to the game state.
   *
   * @param requests the set of requests to process
   * @return the list of returned events, empty if the requests were invalid
   */
  public Optional<List<Event>> checkRequestsAndApply(Request... requests) {
    return checkRequestsAndApply(ArrayTools.toArrayList(requests));
  }

  /**
   * checkRequestsAndApply sends and applies a set of requests to the game state.
   *
   * @param requests the ArrayList of requests to process
   * @return the list of returned events, empty if the requests were invalid
   */
  public Optional<List<Event>> checkRequestsAndApply(ArrayList<Request> requests) {
    // Passing true makes the manager queue events; all requests are checked on a snapshot before
    // anything touches the real state.
    if (manager.processRequests(requests, true)) {
      // Only reached when every request was valid, so the queue holds the events of the whole
      // batch in order.
      ArrayList<Event> result = manager.apply();
      // Post-phase events such as turn end are computed after the queued events are applied, so
      // they see the updated state.
      result.addAll(manager.checkPostPhase());
      return Optional.of(result);
    } else {
      // On any invalid request nothing is applied and the queue has already been cleared.
      return Optional.empty();
    }
  }

  /**
   * checkRequests checks whether a set of requests is valid.
   *
   * @param requests the set of requests to check
   * @return whether the set of requests is valid
   */
  public boolean checkRequests(Request... requests) {
    return checkRequests(ArrayTools.toArrayList(requests));
  }

  /**
   * checkRequests checks whether a set of requests is valid.
   *
   * @param requests the set of requests to check
   * @return whether the set of requests is valid
   */
  public boolean checkRequests(ArrayList<Request> requests) {
    // Passing false validates on a snapshot without queueing events, so the real state is left
    // unchanged.
    return manager.processRequests(requests, false);
  }

  /**
   * applyEvents replays a set of events on the game state.
   *
   * @param events the events to apply
   */
  public void applyEvents(Event... events) {
    manager.applyEvents(events);
  }

  /**
   * applyEvents replays a set of events on the game state.
   *
   * @param events the events to apply
   */
  public void applyEvents(List<Event> events) {
    manager.applyEvents(events);
  }

  /**
   * startGame sets up the game and starts the first round.
   *
   * @param selectedCharacters1 the characters selected by the first player
   * @param selectedCharacters2 the characters selected by the second player
   * @return the list of events returned by starting the first round
   */
  public List<Event> startGame(List<Integer> selectedCharacters1, List<Integer> selectedCharacters2) {
    return manager.startGame(selectedCharacters1, selectedCharacters2);
  }

  /**
   * endTurn ends the current turn.
   *
   * @return the list of returned events
   */
  public ArrayList<Event> endTurn() {
    return manager.endTurn();
  }

  /**
   * getGameStateEvent builds and returns a Gamestate event for the current game state.
   *
   * @return the state of the game
   */
  public Event getGameStateEvent() {
    return manager.getGameStateEvent();
  }

  /**
   * applyGameStateEvent applies the state contained in the given event to the game.
   *
   * @param gameStateEvent the state event to apply to the game state
   */
  public void applyGameStateEvent(Event gameStateEvent) {
    manager.applyEvent(gameStateEvent);
  }

  /**
   * Get the real GameState object of this instance.
   *
   * @return the real GameState object, do not modify directly!
   */
  public GameState getGameStateUnsafe() {
    // Exposes the mutable state itself rather than a copy; edits here bypass request checking.
    return _state;
  }

  @Override
  public String toString() {
    return _state.toString();
  }
}
