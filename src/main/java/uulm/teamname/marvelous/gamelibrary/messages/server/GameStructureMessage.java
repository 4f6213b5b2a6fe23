/*
 * Describes a starting game to a client: the role it was given, both player names, each side's six
 * characters, and the match and scenario configuration. The constructor stamps GAME_STRUCTURE for
 * the base class's subtype lookup. getCharacterConfig merges the two character arrays into one
 * CharacterConfig with player one first, and it is hidden from JSON so it does not become an extra
 * property. Validation requires exactly six entries in each array and also checks both config
 * objects.
 */
package uulm.teamname.marvelous.gamelibrary.messages.server;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Stream;

import uulm.teamname.marvelous.gamelibrary.config.CharacterConfig;
import uulm.teamname.marvelous.gamelibrary.config.CharacterProperties;
import uulm.teamname.marvelous.gamelibrary.config.PartyConfig;
import uulm.teamname.marvelous.gamelibrary.config.ScenarioConfig;
import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.MessageType;
import uulm.teamname.marvelous.gamelibrary.messages.ParticipantType;

/**
 * Fixes the JSON field order on output. scenarioconfig is written before matchconfig even though
 * the fields are declared the other way round, and optionals, which is not listed, follows the
 * listed fields.
 */
@JsonPropertyOrder({"messageType", "assignment", "playerOneName", "playerTwoName",
		"playerOneCharacters", "playerTwoCharacters", "scenarioconfig", "matchconfig"})
public class GameStructureMessage extends BasicMessage {

	/**
	 * Describes the role which was assigned to the client.
	 */
	@NotNull
	public ParticipantType assignment;

	/**
	 * Contains the Name of Player One.
	 */
	@NotNull
	public String playerOneName;

	/**
	 * Contains the Name of Player Two.
	 */
	@NotNull
	public String playerTwoName;

	/**
	 * Contains the characters, from Player one.
	 */
	@NotNull
	@Size(min = 6, max = 6)
	public CharacterProperties[] playerOneCharacters;

	/**
	 * Contains the characters, from Player two.
	 */
	@NotNull
	@Size(min = 6, max = 6)
	public CharacterProperties[] playerTwoCharacters;

	/**
	 * Contains the PartyConfig.
	 */
	@NotNull
	@Valid
	public PartyConfig matchconfig;

	/**
	 * Contains the ScenarioConfig.
	 */
	@NotNull
	@Valid
	public ScenarioConfig scenarioconfig;

	public GameStructureMessage() {
		messageType = MessageType.GAME_STRUCTURE;
	}

	/**
	 * Returns the CharacterConfig which is combined from the characters of both players.
	 *
	 * @return Returns the CharacterConfig.
	 */
	@JsonIgnore
	public CharacterConfig getCharacterConfig() {
		CharacterConfig characterConfig = new CharacterConfig();
		// Player one's characters take the lower indices and player two's follow, so with six
		// each, player one occupies 0 to 5 and player two 6 to 11. If either array is null,
		// Arrays.stream throws a NullPointerException, because this method does not run validation
		// first.
		characterConfig.characters = Stream.concat(Arrays.stream(playerOneCharacters),
				Arrays.stream(playerTwoCharacters)).toArray(CharacterProperties[]::new);
		return characterConfig;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		GameStructureMessage that = (GameStructureMessage) o;
		// Arrays are compared element by element and in order, so swapping two characters makes
		// the messages unequal.
		return Objects.equals(assignment, that.assignment) && Objects.equals(playerOneName, that.playerOneName) && Objects.equals(playerTwoName, that.playerTwoName) && Arrays.equals(playerOneCharacters, that.playerOneCharacters) && Arrays.equals(playerTwoCharacters, that.playerTwoCharacters) && Objects.equals(matchconfig, that.matchconfig) && Objects.equals(scenarioconfig, that.scenarioconfig);
	}

	@Override
	public int hashCode() {
		int result = Objects.hash(super.hashCode(), assignment, playerOneName, playerTwoName, matchconfig, scenarioconfig);
		// Each array is mixed in after Objects.hash with one more multiply by 31, so their order
		// matters: exchanging player one's and player two's arrays generally changes the hash.
		result = 31 * result + Arrays.hashCode(playerOneCharacters);
		result = 31 * result + Arrays.hashCode(playerTwoCharacters);
		return result;
	}

	@Override
	public String toString() {
		return "GameStructureMessage{" +
				"messageType=" + messageType +
				", optionals='" + optionals + '\'' +
				", assignment='" + assignment + '\'' +
				", playerOneName='" + playerOneName + '\'' +
				", playerTwoName='" + playerTwoName + '\'' +
				", playerOneCharacters=" + Arrays.toString(playerOneCharacters) +
				", playerTwoCharacters=" + Arrays.toString(playerTwoCharacters) +
				", matchconfig=" + matchconfig +
				", scenarioconfig=" + scenarioconfig +
				'}';
	}
}
