package uulm.teamname.marvelous.gamelibrary.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import uulm.teamname.marvelous.gamelibrary.config.CharacterConfig;
import uulm.teamname.marvelous.gamelibrary.config.PartyConfig;
import uulm.teamname.marvelous.gamelibrary.config.ScenarioConfig;
import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;

/**
 * Converts protocol messages to and from JSON text, and reads the config files.
 */
public class JSON {
    /**
     * One mapper is shared by all converters; ObjectMapper is thread-safe once configured.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Reads messages; the character config is handed to the entity deserializer as an attribute,
     * since characters on the wire carry neither their maxima nor their attack values.
     */
    private final ObjectReader reader;

    /**
     * Creates a converter for a game played with the given characters.
     *
     * @param characterConfig The config that characters in parsed messages are looked up in.
     */
    public JSON(CharacterConfig characterConfig) {
        // Each converter gets its own reader, because the attribute belongs to one game's
        // characters; withAttribute returns a new reader and leaves the mapper unchanged.
        reader = mapper.readerFor(BasicMessage.class).withAttribute(CharacterConfig.class, characterConfig);
    }

    /**
     * Parses a message from JSON text.
     *
     * @param input The JSON text.
     * @return The message, or an empty Optional if the text is not JSON or not a known message.
     */
    public Optional<BasicMessage> parse(String input) {
        try {
            // ofNullable, because the JSON text "null" reads as a null value.
            return Optional.ofNullable(reader.readValue(input));
        } catch (JsonProcessingException e) {
            return Optional.empty();
        }
    }

    /**
     * Writes a message as JSON text.
     *
     * @param input The message.
     * @return The JSON text, or an empty Optional if the message can't be written.
     */
    public Optional<String> stringify(BasicMessage input) {
        try {
            // Writing needs no character config, so the plain mapper is used rather than the
            // reader.
            return Optional.of(mapper.writeValueAsString(input));
        } catch (JsonProcessingException e) {
            return Optional.empty();
        }
    }

    /**
     * Reads a scenario config file.
     *
     * @param source The JSON file.
     * @return The config, or an empty Optional if the file doesn't parse.
     */
    public static Optional<ScenarioConfig> parseScenarioConfig(File source) {
        return parseConfig(source, ScenarioConfig.class);
    }

    /**
     * Reads a character config file.
     *
     * @param source The JSON file.
     * @return The config, or an empty Optional if the file doesn't parse.
     */
    public static Optional<CharacterConfig> parseCharacterConfig(File source) {
        return parseConfig(source, CharacterConfig.class);
    }

    /**
     * Reads a party (match) config file.
     *
     * @param source The JSON file.
     * @return The config, or an empty Optional if the file doesn't parse.
     */
    public static Optional<PartyConfig> parsePartyConfig(File source) {
        return parseConfig(source, PartyConfig.class);
    }

    private static <T> Optional<T> parseConfig(File source, Class<T> type) {
        try {
            // IOException also covers JsonProcessingException, so a missing file and malformed
            // JSON both give an empty Optional.
            return Optional.ofNullable(mapper.readValue(source, type));
        } catch (IOException e) {
            return Optional.empty();
        }
    }
}
