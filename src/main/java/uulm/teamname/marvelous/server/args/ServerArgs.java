/*
 * Holds the server's command-line options, which JCommander writes into the annotated private
 * fields when it parses the arguments; the getters only read them back. The match, character and
 * scenario config options are marked required, while the other options keep the defaults given
 * here, such as log level 3 and port 1218, when absent.
 */
package uulm.teamname.marvelous.server.args;

import com.beust.jcommander.Parameter;

import java.io.File;

public class ServerArgs {
	
	/**
	 * Show usage.
	 */
	@Parameter(names = {"-h", "--help", "-?", "--?", "-H"}, help = true)
	private boolean help;
	
	/**
	 * The log level, from 0 (none) to 5 (trace).
	 */
	@Parameter(names = {"-l", "--log-level"}, description = "Log Level: 0 = None, 1 = Error, 2 = Warning, 3 = Info, 4 = Debug, 5 = Trace")
	private Integer logLevel = 3;
	
	/**
	 * A separate flag next to logLevel; setting it does not change the logLevel value.
	 */
	@Parameter(names = {"-v", "--verbose"}, description = "Enables all log messages")
	private boolean verbose = false;
	
	@Parameter(names = {"--port", "-p"}, description = "Port the server listens at")
	private int port = 1218;
	
	/**
	 * Required, so parsing fails unless one of these names is given; the path is turned into a
	 * File when parsed.
	 */
	@Parameter(names = {"--conf-match", "-m", "--match-config"}, required = true)
	private File matchConfigFile;
	
	@Parameter(names = {"--conf-chars", "-c", "--character-config"}, required = true)
	private File characterConfigFile;
	
	@Parameter(names = {"--conf-scenario", "-s", "--scenario-config"}, required = true)
	private File scenarioConfigFile;
	
	@Parameter(names = {"-C", "--check-conf", "--check-config"}, description = "Validates the given config files and exits")
	private boolean checkConfig = false;
	
	/**
	 * Kept as a plain string, unlike the config paths, and stays null when the option is absent.
	 */
	@Parameter(names = {"--replay", "-r"}, description = "Path for replay files to be saved at")
	private String folderPath;
	
	
	public ServerArgs() {}


	/**
	 * @return the help
	 */
	public boolean isHelp() {
		return help;
	}


	/**
	 * @return the logLevel
	 */
	public Integer getLogLevel() {
		return logLevel;
	}


	/**
	 * @return the verbose
	 */
	public boolean isVerbose() {
		return verbose;
	}


	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}


	/**
	 * @return the matchConfigFile
	 */
	public File getMatchConfigFile() {
		return matchConfigFile;
	}


	/**
	 * @return the characterConfigFile
	 */
	public File getCharacterConfigFile() {
		return characterConfigFile;
	}


	/**
	 * @return the scenarioConfigFile
	 */
	public File getScenarioConfigFile() {
		return scenarioConfigFile;
	}


	/**
	 * @return the checkConfig
	 */
	public boolean isCheckConfig() {
		return checkConfig;
	}


	/**
	 * @return the folderPath
	 */
	public String getFolderPath() {
		return folderPath;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Only folderPath is wrapped in quotes, so an absent path prints as 'null'.
		return "ServerArgs{" +
				"help=" + help +
				", logLevel=" + logLevel +
				", verbose=" + verbose +
				", port=" + port +
				", matchConfigFile=" + matchConfigFile +
				", characterConfigFile=" + characterConfigFile +
				", scenarioConfigFile=" + scenarioConfigFile +
				", checkConfig=" + checkConfig +
				", folderPath='" + folderPath + '\'' +
				'}';
	}
}
