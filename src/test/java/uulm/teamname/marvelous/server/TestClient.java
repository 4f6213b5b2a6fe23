package uulm.teamname.marvelous.server;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.val;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.json.JSON;
import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.server.EventMessage;

/**
 * A game client speaking the server's protocol, which reads what it gets with the game library.
 */
public class TestClient extends WebSocketClient implements AutoCloseable {
	/**
	 * Each client has its own, as a game client does: the character config is not safe to share
	 * between threads.
	 */
	private final JSON json = new JSON(JSON.parseCharacterConfig(new File("configs/characters.json")).orElseThrow());

	/**
	 * Filled by onMessage on the socket's thread and read by the test thread.
	 */
	private final BlockingQueue<BasicMessage> received = new LinkedBlockingQueue<>();
	/**
	 * Set on the socket's thread and read by waitClosed on the test thread.
	 */
	private volatile boolean closed = false;

	public TestClient(int port) throws InterruptedException {
		super(URI.create("ws://127.0.0.1:" + port));
		// Waits up to 10 seconds for the handshake.
		connectBlocking(10, TimeUnit.SECONDS);
	}

	public void send(BasicMessage message) {
		send(json.stringify(message).orElseThrow());
	}

	/**
	 * Pings the server every second while it waits: the server's WebSocket library can hold a
	 * frame back until its next write on the connection, which the pong is.
	 *
	 * @return the next message, or null if none comes within the given time
	 */
	public BasicMessage next(long millis) throws InterruptedException {
		// For 2500 ms, this polls 1000 ms, pings, polls 1000 ms, pings, then polls the last 500 ms
		// and returns whatever came.
		for (long left = millis; ; left -= 1000) {
			val message = received.poll(Math.min(1000, left), TimeUnit.MILLISECONDS);
			if (message != null || left <= 1000) {
				return message;
			}
			try {
				sendPing();
			} catch (WebsocketNotConnectedException ignored) {
			}
		}
	}

	public <T extends BasicMessage> T next(Class<T> type) throws InterruptedException {
		// Waits up to 10 seconds.
		val message = next(10000);
		assertNotNull(message, "no " + type.getSimpleName() + " came");
		return assertInstanceOf(type, message);
	}

	/**
	 * @return the event types of the next EVENTS message
	 */
	public List<String> events() throws InterruptedException {
		return types(next(EventMessage.class).messages);
	}

	public static List<String> types(Event[] events) {
		return Arrays.stream(events).map(event -> event.type.toString()).collect(Collectors.toList());
	}

	public boolean waitClosed() throws InterruptedException {
		// Waits up to 100 × 100 ms = 10 seconds.
		for (int i = 0; i < 100 && !closed; i++) {
			Thread.sleep(100);
		}
		return closed;
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
	}

	@Override
	public void onMessage(String message) {
		// A message that cannot be parsed throws here and never reaches the queue.
		received.add(json.parse(message).orElseThrow(() -> new IllegalStateException("unparsable: " + message)));
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		closed = true;
	}

	@Override
	public void onError(Exception ex) {
		// Errors are only printed. Tests notice them as messages that do not come.
		ex.printStackTrace();
	}
}
