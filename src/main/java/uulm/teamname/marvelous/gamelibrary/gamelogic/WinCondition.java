package uulm.teamname.marvelous.gamelibrary.gamelogic;

/**
 * Enum for win conditions.
 * A player wins when he has a higher value in a condition on the winConditions table.
 * Winner in a round is player with highest value for the condition with highest priority.
 */
enum WinCondition {
  /**
   * Declaration order is priority order: getWinner checks MaxStones first and TotalDamage last.
   */
  MaxStones,
  TotalKnockouts,
  TotalDamage
}
