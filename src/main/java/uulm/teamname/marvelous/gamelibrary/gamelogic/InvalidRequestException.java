package uulm.teamname.marvelous.gamelibrary.gamelogic;

/**
 * Exception for executing unauthorized request.
 */
public class InvalidRequestException extends Exception {
  /**
   * Create a InvalidRequestException with a specific error message.
   *
   * @param message The details error message.
   */
  public InvalidRequestException(String message) {
    super(message);
  }

  /**
   * Used when no detail message is available.
   */
  public InvalidRequestException() {
    super();
  }
}
