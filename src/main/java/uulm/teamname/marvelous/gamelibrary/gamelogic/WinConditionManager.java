package uulm.teamname.marvelous.gamelibrary.gamelogic;

import java.util.HashMap;

import uulm.teamname.marvelous.gamelibrary.Tuple;
import uulm.teamname.marvelous.gamelibrary.entities.EntityType;

/**
 * WinConditionsManager class for managing the winConditions of both teams.
 * <p>
 * The winConditions table is a matrix where, for each WinCondition,
 * the player with higher value wins.
 * <p>
 * During a round activity, the table is updated to track current winner/loser.
 * <p>
 * WinConditions are sorted by priority, meaning that the first condition
 * that is not a tie is the one winning.
 *
 * @see WinCondition#MaxStones
 * @see WinCondition#TotalKnockouts
 * @see WinCondition#TotalDamage
 */
public class WinConditionManager {
  /**
   * Missing keys read as 0, so a player with no recorded value for a condition counts as 0.
   */
  private final HashMap<Tuple<EntityType, WinCondition>, Integer> winConditions = new HashMap<>();

  /**
   * Returns the player that is currently winning.
   * <p>
   * This function doesn't return a reason for the win.
   *
   * @return current overtime winner
   * @see WinConditionManager#getWinner(String[] reason)
   */
  public EntityType getWinner() {
    // The reason array is discarded; this overload only gives the winner.
    return getWinner(new String[1]);
  }

  /**
   * Returns the player that is currently winning.
   * param reason will contain a string describing the match condition.
   * <p>
   * The reason[0] value can be:
   * <p>
   * - An empty string "": this means the match is tied and no one won.
   * <p>
   * - A win condition: this is the condition that decided the winner.
   *
   * @param reason empty array of size one where the reason of the match outcome will be saved
   * @return current overtime winner
   * @see WinConditionManager#getWinner()
   */
  public EntityType getWinner(String[] reason) {
    // Check win conditions in order of priority. If one condition is not a tie,
    // return the player that has a higher value in that condition
    for (WinCondition condition : WinCondition.values()) {
      // Save winning condition in reason[0]
      reason[0] = condition.name();
      // Example: with MaxStones 2:2 and TotalKnockouts 3:1, P1 wins and the reason is
      // "TotalKnockouts".
      int value1 = getValue(EntityType.P1, condition);
      int value2 = getValue(EntityType.P2, condition);
      if (value1 > value2) return EntityType.P1;
      if (value2 > value1) return EntityType.P2;
    }
    // Tie. Return None
    reason[0] = "";
    // Every condition was equal, including both at 0 when nothing has been recorded.
    return EntityType.None;
  }

  /**
   * Updates the max value of reached WinCondition for a specific player.
   * Value is updated only if it's {@code value > current_value}.
   *
   * @param player    the EntityType (Player1 or Player2) to increase the WinCondition to
   * @param condition the WinCondition to update
   * @param value     the new value that will be saved (used only if it is maximum)
   */
  public void updateValue(EntityType player, WinCondition condition, Integer value) {
    Integer old = getValue(player, condition);
    // Keeps the highest value ever reported; a lower or equal value is ignored.
    if (old < value) {
      winConditions.put(new Tuple<>(player, condition), value);
    }
  }

  /**
   * Increase the value of specific WinCondition for a specific player.
   *
   * @param player    the EntityType (Player1 or Player2) to increase the WinCondition to
   * @param condition the WinCondition to increase
   * @param value     the value that will be added to the range
   */
  public void increaseValue(EntityType player, WinCondition condition, Integer value) {
    // Adds to the running total; a negative value lowers it.
    winConditions.put(new Tuple<>(player, condition), getValue(player, condition) + value);
  }

  /**
   * Returns the value of the WinCondition
   *
   * @param condition the WinCondition
   * @param player    the EntityType (Player1 or Player2)
   * @return the value of the WinCondition
   */
  private Integer getValue(EntityType player, WinCondition condition) {
    return winConditions.getOrDefault(new Tuple<>(player, condition), 0);
  }

  /**
   * Clone win conditions from another Manager
   *
   * @param other The other manager to get the conditions from
   */
  public void cloneFrom(WinConditionManager other) {
    winConditions.clear();
    // Tuple keys and Integer values are shared with the other map, not copied.
    winConditions.putAll(other.winConditions);
  }
}
