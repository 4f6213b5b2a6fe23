/*
 * Starts the server as a separate process through ServerProcess and checks its command line
 * behaviour by exit value and captured output: help, the config check and serving with a log file.
 * Config checks pass the example match and character configs and vary only the scenario.
 */
package uulm.teamname.marvelous.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import lombok.val;
import org.junit.jupiter.api.Test;

class ServerApplicationTest {

	@Test
	void helpPrintsTheUsageAndExitsZero() throws Exception {
		// run waits up to a minute for the process to end, so exitValue can be read afterwards.
		try (val server = ServerProcess.run("--help")) {
			assertEquals(0, server.process.exitValue());
			assertTrue(server.output().contains("--check-config"), server.output());
		}
	}

	@Test
	void configCheckAcceptsTheExampleConfigs() throws Exception {
		try (val server = check(ServerProcess.scenario.getAbsolutePath())) {
			assertEquals(0, server.process.exitValue(), server.output());
			assertTrue(server.output().contains("configuration file check is done"), server.output());
		}
	}

	@Test
	void configCheckRefusesMissingUnparsableAndInvalidConfigs() throws Exception {
		val folder = Files.createTempDirectory("marvelous");
		val rocky = folder.resolve("rocky.json");
		// Replaces each adjacent pair of GRASS entries with ROCK; the check then refuses the
		// scenario with a message about less than 20.
		Files.writeString(rocky, Files.readString(ServerProcess.scenario.toPath()).replace("GRASS\", \"GRASS", "ROCK\", \"ROCK"));
		val portals = folder.resolve("portals.json");
		// Every PORTAL becomes GRASS, which the check reports under portals found.
		Files.writeString(portals, Files.readString(ServerProcess.scenario.toPath()).replace("PORTAL", "GRASS"));
		val broken = folder.resolve("broken.json");
		// JSON cut off inside the array, so parsing fails.
		Files.writeString(broken, "{\"scenario\": [[\"GRASS\"");
		val invalid = folder.resolve("invalid.json");
		// Parses, but fails validation because the scenario array is empty.
		Files.writeString(invalid, "{\"scenario\": []}");

		// Each refused config ends with exit value 1 and its own message.
		try (val server = check(rocky.toString())) {
			assertEquals(1, server.process.exitValue());
			assertTrue(server.output().contains("less than 20"), server.output());
		}
		try (val server = check(portals.toString())) {
			assertEquals(1, server.process.exitValue());
			assertTrue(server.output().contains("portals found"), server.output());
		}
		try (val server = check(broken.toString())) {
			assertEquals(1, server.process.exitValue());
			assertTrue(server.output().contains("couldn't be parsed"), server.output());
		}
		try (val server = check(invalid.toString())) {
			assertEquals(1, server.process.exitValue());
			assertTrue(server.output().contains("scenario must not be empty"), server.output());
		}
		// A path in the temporary folder that is never written.
		try (val server = check(folder.resolve("missing.json").toString())) {
			assertEquals(1, server.process.exitValue());
			assertTrue(server.output().contains("not found"), server.output());
		}
	}

	@Test
	void serveListensAndLogsToTheLogFile() throws Exception {
		try (val server = ServerProcess.serve(60)) {
			assertTrue(server.process.isAlive());
			// The log path is relative to the server's working folder, which is its temporary
			// folder.
			val log = server.folder.resolve("logs/server.log");
			// The start is logged just after the port opens
			for (int i = 0; i < 50 && !(Files.exists(log) && Files.readString(log).contains("MarvelousServer started")); i++) {
				Thread.sleep(100);
			}
			assertTrue(Files.readString(log).contains("MarvelousServer started"));
		}
	}

	/**
	 * Only the scenario path differs between checks.
	 */
	private static ServerProcess check(String scenario) throws Exception {
		return ServerProcess.run("--check-config", "-m", ServerProcess.match.getAbsolutePath(),
				"-c", ServerProcess.characters.getAbsolutePath(), "-s", scenario);
	}
}
