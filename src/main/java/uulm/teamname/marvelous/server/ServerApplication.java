package uulm.teamname.marvelous.server;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.tinylog.Logger;
import org.tinylog.configuration.Configuration;

import uulm.teamname.marvelous.gamelibrary.config.CharacterConfig;
import uulm.teamname.marvelous.gamelibrary.config.FieldType;
import uulm.teamname.marvelous.gamelibrary.config.PartyConfig;
import uulm.teamname.marvelous.gamelibrary.config.ScenarioConfig;
import uulm.teamname.marvelous.gamelibrary.json.JSON;
import uulm.teamname.marvelous.gamelibrary.json.ValidationUtility;
import uulm.teamname.marvelous.server.args.ServerArgs;
import uulm.teamname.marvelous.server.net.MarvelousServer;
import uulm.teamname.marvelous.server.net.ServerSession;

/**
 * Main application class of the Marvelous server. Holds global references to the Party Config, Scenario Config,
 * Character Config and the ServerSession, which are accessed using their respective getter methods.
 */
public class ServerApplication {

    /**
     * Instance of Party Config for the current game.
     */
    private static PartyConfig partyConfig;
    /**
     * Instance of Scenario Config for the current game. Contains the Map layout of the world.
     */
    private static ScenarioConfig scenarioConfig;
    /**
     * Instance of Character Config for the current game. Contains information regarding Characters.
     */
    private static CharacterConfig characterConfig;
    /**
     * Global Session instance.
     */
    private static ServerSession session;

    /**
     * Entry point of the Server program.
     *
     * @param args Arguments passed by shell
     */
    public static void main(String[] args) {

        // The thread name is printed by the console log format set up below, so main-thread
        // messages are tagged Main.
        Thread.currentThread().setName("Main");

        ServerArgs serverArgs = new ServerArgs();

        JCommander jc = JCommander.newBuilder().addObject(serverArgs).build();

        try {
            // A bad argument exits with status 1 before logging is configured, so the message uses
            // the default log settings.
            jc.parse(args);
        } catch (ParameterException e) {
            Logger.error("Invalid parameters: {}", e.getMessage());
            System.exit(1);
            return;
        }
        // Help is checked only after parsing, so a help request together with an invalid argument
        // still fails as an invalid argument.
        if (serverArgs.isHelp()) {
            jc.usage();
            System.exit(0);
            return;
        }
        // A config check always runs at level 5, trace, so every validation step is logged.
        if (serverArgs.isVerbose() || serverArgs.isCheckConfig()) {
            setLogLevel(5);
        } else {
            setLogLevel(serverArgs.getLogLevel());
        }

        // Each reader calls System.exit on failure, so these lines return only with valid configs;
        // the scenario is read first, the character config second and the party config last.
        ScenarioConfig scenarioConfig = readScenarioConfig(serverArgs.getScenarioConfigFile());
        CharacterConfig characterConfig = readCharacterConfig(serverArgs.getCharacterConfigFile());
        PartyConfig partyConfig = readPartyConfig(serverArgs.getMatchConfigFile());

        // Exits before the static fields, socket and session are created, so a config check never
        // opens a port.
        if (serverArgs.isCheckConfig()) {
            Logger.info("Exiting as configuration file check is done");
            System.exit(0);
            return;
        }

        Logger.info("populating static Server variables with config objects");

        // The static fields are set only after all three configs are valid; before this point the
        // getters return null.
        ServerApplication.scenarioConfig = scenarioConfig;
        ServerApplication.characterConfig = characterConfig;
        ServerApplication.partyConfig = partyConfig;

        InetSocketAddress address = new InetSocketAddress(serverArgs.getPort());
        Logger.trace("Inet address {} created", address);
        Logger.trace("Instantiating ServerSession...");

        // The session is created before the server starts, so server code that calls getSession()
        // during startup finds it already set.
        session = new ServerSession();

        Logger.trace("Instantiating MarvelousServer...");
        MarvelousServer server = new MarvelousServer(address);
        Logger.trace("Starting MarvelousServer...");
        server.start();

        Logger.trace("Starting ServerSession...");
        // Runs the session on the main thread; the final log line is reached only after run()
        // returns.
        getSession().run();

        Logger.trace("End of Main reached. Exiting main thread.");
    }

    /**
     * Set the log level.
     *
     * @param logLevel the desired log level, with 5 = Trace, 4 = Debug, 3 = Info, 2 = Warn, 1 = Error, 0 = Off
     */
    private static void setLogLevel(int logLevel) {
        // The empty map is applied first to reset any earlier writers; the map is filled
        // afterwards and applied again below.
        Map<String, String> configMap = new HashMap<>();
        Configuration.replace(configMap);

        // Any value outside 0 to 5 falls back to info, so a level of 9 logs the same as 3.
        String logLevelDescriptor = switch (logLevel) {
            //@formatter:off
          case 0  -> "off";
          case 1  -> "error";
          case 2  -> "warn";
          case 3  -> "info";
          case 4  -> "debug";
          case 5  -> "trace";
          default -> "info";
      //@formatter:on
        };
        configMap.put("writer1", "console");
        configMap.put("writer1.level", logLevelDescriptor);
        configMap.put("writer1.format", "[{thread}] {level}: {message}");
        configMap.put("writer2", "file");
        configMap.put("writer2.level", logLevelDescriptor);
        // The file writer uses a relative path, so the log ends up under the working directory the
        // server was started from.
        configMap.put("writer2.file", "./logs/server.log");

        Configuration.replace(configMap);
        Logger.info("Log level set to '{}'", logLevelDescriptor);
    }

    /**
     * Reads and validates the Scenario Config, exiting the program if it is missing or invalid.
     *
     * @param source JSON file with Scenario Config
     * @return the parsed Scenario Config
     */
    private static ScenarioConfig readScenarioConfig(File source) {
        // System.exit does not return in practice, so the later config.get() calls only run with a
        // parsed value.
        if (!source.exists()) {
            Logger.error("Scenario Configuration file not found. Exiting...");
            System.exit(1);
        }

        Optional<ScenarioConfig> config = JSON.parseScenarioConfig(source);
        if (config.isEmpty()) {
            Logger.error("Scenario Configuration couldn't be parsed. Exiting...");
            System.exit(1);
        }
        Logger.trace("Validating configuration file...");
        Optional<String> violations = ValidationUtility.validate(config.get());
        if (violations.isPresent()) {
            Logger.error("Scenario Configuration vas invalid: {}", violations.get());
            System.exit(1);
        }
        // Advanced validation
        int grassFields = 0;
        int portals = 0;
        // Counts grass and portal fields over the whole grid; an empty grid gives zero of each and
        // fails the checks below.
        for (FieldType[] row : config.get().scenario) {
            for (FieldType type : row) {
                if (type == FieldType.GRASS) {
                    grassFields++;
                }
                if (type == FieldType.PORTAL) {
                    portals++;
                }
            }
        }

        // These rules go beyond the generic validation: at least 20 grass fields and at least 2
        // portals. For example, 19 grass fields with 3 portals is still rejected.
        if (grassFields < 20) {
            Logger.error("Scenario Configuration vas invalid: Only {} grass fields found, which is less than 20", grassFields);
            System.exit(1);
        }
        if (portals < 2) {
            Logger.error("Scenario Configuration vas invalid: Only {} portals found, which is less than 2", portals);
            System.exit(1);
        }

        Logger.info("Scenario Config file loaded");
        return config.get();
    }

    /**
     * Same flow as the scenario reader without the grid checks: the file must exist, parse and
     * pass validation, or the program exits with status 1.
     */
    private static CharacterConfig readCharacterConfig(File source) {
        if (!source.exists()) {
            Logger.error("Character Configuration file not found. Exiting...");
            System.exit(1);
        }
        Optional<CharacterConfig> config = JSON.parseCharacterConfig(source);
        if (config.isEmpty()) {
            Logger.error("Character Configuration couldn't be parsed. Exiting...");
            System.exit(1);
        }
        Optional<String> violations = ValidationUtility.validate(config.get());
        if (violations.isPresent()) {
            Logger.error("Character Configuration vas invalid: {}", violations.get());
            System.exit(1);
        }
        Logger.info("Character Config file loaded");
        return config.get();
    }

    /**
     * Reads the file given as the match config argument; a missing, unparsable or invalid file
     * exits with status 1.
     */
    private static PartyConfig readPartyConfig(File source) {
        if (!source.exists()) {
            Logger.error("Party Configuration file not found. Exiting...");
            System.exit(1);
        }
        Optional<PartyConfig> config = JSON.parsePartyConfig(source);
        if (config.isEmpty()) {
            Logger.error("Party Configuration couldn't be parsed. Exiting...");
            System.exit(1);
        }
        Optional<String> violations = ValidationUtility.validate(config.get());
        if (violations.isPresent()) {
            Logger.error("Party Configuration vas invalid: {}", violations.get());
            System.exit(1);
        }
        Logger.info("Party Config file loaded");
        return config.get();
    }

    /**
     * Getter for instance of Party Config
     *
     * @return the Party Config instance
     */
    public static PartyConfig getPartyConfig() {
        return partyConfig;
    }

    /**
     * Getter for instance of Scenario Config
     *
     * @return the Scenario Config instance
     */
    public static ScenarioConfig getScenarioConfig() {
        return scenarioConfig;
    }

    /**
     * Getter for instance of Character Config
     *
     * @return the Character Config instance
     */
    public static CharacterConfig getCharacterConfig() {
        return characterConfig;
    }

    /**
     * Getter for instance of Server Session instance
     *
     * @return global Session instance
     */
    public static ServerSession getSession() {
        // Returns null until main has created the session.
        return session;
    }
}
