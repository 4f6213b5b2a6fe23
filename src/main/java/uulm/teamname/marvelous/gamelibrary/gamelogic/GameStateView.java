/*
 * Wraps a GameState and answers each getter by reading that state's field at call time, so results
 * follow later changes to the state. The entity manager and turn order come back as the state's
 * own objects, not copies.
 */
package uulm.teamname.marvelous.gamelibrary.gamelogic;

import java.util.ArrayList;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.EntityType;
import uulm.teamname.marvelous.gamelibrary.entities.StoneType;

public class GameStateView {

  private final GameState state;

  public GameStateView(GameState state) {
    this.state = state;
  }

  public IntVector2 getMapSize() {
    return state.mapSize;
  }

  public EntityManager getEntities() {
    return state.entities;
  }

  public int getRoundNumber() {
    return state.roundNumber;
  }

  /**
   * Returns the current turn number.
   *
   * @return the current turn number
   */
  public int getTurnNumber() {
    return state.turnNumber;
  }

  public EntityID getActiveCharacter() {
    return state.activeCharacter;
  }

  /**
   * GameState.restore assigns turnOrder a new list, so a list returned here no longer reflects the
   * state after a restore.
   */
  public ArrayList<EntityID> getTurnOrder() {
    return state.turnOrder;
  }

  public boolean isWon() {
    return state.won;
  }

  public int getStoneCooldown(StoneType stone) {
    return state.stoneCooldown.getCooldown(stone);
  }

  /**
   * Yields P1 or P2 for the first untied win condition, or None when every condition is tied.
   */
  public EntityType getCurrentOvertimeWinner() {
    return state.winConditions.getWinner();
  }
}
