package uulm.teamname.marvelous.server;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.val;

/**
 * Runs ServerApplication as the operator does, as its own process, in a temporary working folder.
 */
public class ServerProcess implements AutoCloseable {
	/**
	 * These paths are relative to the test's working folder. The server runs in a temporary
	 * folder, so they are passed to it as absolute paths.
	 */
	public static final File match = new File("configs/match.json");
	public static final File characters = new File("configs/characters.json");
	public static final File scenario = new File("configs/scenario.json");

	public final Path folder;
	public final Process process;
	public final int port;

	private ServerProcess(Path folder, Process process, int port) {
		this.folder = folder;
		this.process = process;
		this.port = port;
	}

	/**
	 * Runs the server with the given arguments until it exits.
	 */
	public static ServerProcess run(String... args) throws Exception {
		// -1 as the port, since a run that only exits never listens.
		val server = start(Files.createTempDirectory("marvelous"), -1, args);
		// If the process has not exited after 60 seconds, exitValue throws
		// IllegalThreadStateException.
		server.process.waitFor(60, TimeUnit.SECONDS);
		return server;
	}

	/**
	 * Starts the server on a free port with the example configs, and a match config whose turn
	 * time is the given number of seconds, and waits until it listens.
	 */
	public static ServerProcess serve(int maxRoundTime) throws Exception {
		return serve(maxRoundTime, characters.toPath());
	}

	/**
	 * The same, with the given character config.
	 */
	public static ServerProcess serve(int maxRoundTime, Path characterConfig) throws Exception {
		val folder = Files.createTempDirectory("marvelous");
		val matchConfig = folder.resolve("match.json");
		// Rewrites the number after maxRoundTime. For example, "maxRoundTime": 120 becomes
		// "maxRoundTime": 60 for serve(60).
		Files.writeString(matchConfig, Files.readString(match.toPath()).replaceAll("\"maxRoundTime\": \\d+", "\"maxRoundTime\": " + maxRoundTime));

		int port;
		// The socket is only opened to learn a free port number. It is closed again so that the
		// server can bind that port.
		try (val socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		val server = start(folder, port, "-m", matchConfig.toString(), "-c", characterConfig.toAbsolutePath().toString(), "-s", scenario.getAbsolutePath(), "-p", "" + port, "-l", "4");
		// Tries to connect for up to 300 × 100 ms = 30 seconds. The first connection that succeeds
		// means the server listens.
		for (int i = 0; i < 300; i++) {
			try (val socket = new Socket("127.0.0.1", port)) {
				return server;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		// The process is stopped before throwing, and its output so far goes into the message.
		server.close();
		throw new IllegalStateException("The server did not start: " + server.output());
	}

	private static ServerProcess start(Path folder, int port, String... args) throws IOException {
		// Uses the same Java and class path as the tests.
		val command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), ServerApplication.class.getName()));
		command.addAll(List.of(args));
		// Standard error is merged into standard output and written to "out" in the folder, which
		// output() reads.
		val process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true)
				.redirectOutput(folder.resolve("out").toFile()).start();
		return new ServerProcess(folder, process, port);
	}

	public String output() throws IOException {
		return Files.readString(folder.resolve("out"));
	}

	@Override
	public void close() {
		// destroy only asks the process to end and does not wait for it.
		process.destroy();
	}
}
