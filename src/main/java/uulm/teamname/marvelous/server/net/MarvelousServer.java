package uulm.teamname.marvelous.server.net;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;

import lombok.val;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.tinylog.Logger;

import uulm.teamname.marvelous.gamelibrary.json.JSON;
import uulm.teamname.marvelous.server.ServerApplication;

public class MarvelousServer extends WebSocketServer {
	/**
	 * One shared parser and serializer, built from the character config, used by Client and
	 * ServerSession.
	 */
	public static final JSON json = new JSON(ServerApplication.getCharacterConfig());

	public MarvelousServer(InetSocketAddress address) {
		super(address);
	}

	/**
	 * Maps WebSocket connections to client objects for rapid message sending and
	 * handling.
	 */
	private final ConcurrentHashMap<WebSocket, Client> clients = new ConcurrentHashMap<WebSocket, Client>();

	/**
	 * The client is registered before its Connect event is queued, so later onMessage and onClose
	 * lookups find it.
	 */
	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		Logger.debug("Connected new user");
		val client = new Client(conn);

		clients.put(conn, client);

		// Add the event to the global event queue 
		Logger.trace("Queueing event...");
		ServerApplication.getSession().addEvent(new SocketEvent(SocketEventType.Connect, client));
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		Logger.debug("Message received from {}", conn);
		// These callbacks only queue events; session state is changed by the session thread alone.
		val client = clients.get(conn);
		if (client == null) {
			return; // Technically impossible
		}

		if (message.length() == 0) {
			return; // Empty messages are ignored in this application
		}

		// Add the event to the global event queue 
		Logger.trace("Queueing event...");
		ServerApplication.getSession().addEvent(new SocketEvent(SocketEventType.Message, client, message));
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Logger.info("Disconnecting client '{}'", conn);
		val client = clients.get(conn);
		if (client == null) {
			return; // Technically impossible
		}

		// Add the event to the global event queue 
		Logger.trace("Queueing event...");
		// The event carries the Client itself, so removing the map entry afterwards does not
		// affect handling.
		ServerApplication.getSession().addEvent(new SocketEvent(SocketEventType.Disconnect, client));

		// Delete the client object from the global map
		clients.remove(conn);
	}

	@Override
	public void onStart() {
		// Runs on the server's own thread, unlike the constructor
		Thread.currentThread().setName("WebSocketServer");
		Logger.info("MarvelousServer started on address {}", this.getAddress().toString());
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		Logger.warn("WebSocket-Error occurred: {}", ex.getMessage());
	}
}
