/*
 * Wraps one WebSocket connection together with the session data the server keeps for it: lifecycle
 * state, ID, participant type and AI flag. Outgoing messages are serialized with the shared JSON
 * instance and sent on the socket. Send and disconnect failures come back as false instead of
 * being thrown.
 */
package uulm.teamname.marvelous.server.net;

import java.util.Optional;

import lombok.val;
import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.tinylog.Logger;

import uulm.teamname.marvelous.gamelibrary.messages.BasicMessage;
import uulm.teamname.marvelous.gamelibrary.messages.ErrorMessage;
import uulm.teamname.marvelous.gamelibrary.messages.ParticipantType;

public class Client {
	private final WebSocket socket;
	/**
	 * Every connection starts Blank; the session accepts a hello message only in this state.
	 */
	private ClientState state = ClientState.Blank;
	/**
	 * Null until a hello message assigns it, so toString uses a hash-based name until then.
	 */
	private SUID id = null;
	private ParticipantType type = null;
	private boolean ai = false;

	public Client(WebSocket socket) {
		this.socket = socket;
	}

	public boolean sendError(String error) {
		val errorMessage = new ErrorMessage();
		errorMessage.message = error;

		return sendMessage(errorMessage);
	}

	public boolean sendMessage(BasicMessage message) {
		if (socket == null) {
			return false; // Implies disconnected
		}

		val data = MarvelousServer.json.stringify(message);
		// stringify returns an Optional, and an empty one means the message couldn't be
		// serialized.
		if (data.isEmpty()) {
			return false; // Serialization error
		}

		Logger.debug("Sending message to " + this + ": " + data.get());

		// Send errors, such as a closed connection, are caught and reported as false.
		try {
			socket.send(data.get());

		} catch (Exception ignored) {
			return false; // Disconnected
		}

		return true;
	}

	public boolean disconnect() {
		if (socket == null) {
			return false; // Already disconnected
		}

		// Graceful close on WebSocket level
		socket.close(CloseFrame.NORMAL);

		return true;
	}

	public ClientState getState() {
		return state;
	}

	public void setState(ClientState state) {
		this.state = state;
	}

	public SUID getID() {
		return id;
	}

	public void setID(SUID id) {
		this.id = id;
	}

	public ParticipantType getType() {
		return type;
	}

	public void setType(ParticipantType type) {
		this.type = type;
	}

	public boolean isAI() {
		return ai;
	}

	public void setAI(boolean ai) {
		this.ai = ai;
	}

	public WebSocket getSocket() {
		return socket;
	}

	@Override
	public String toString() {
		// Log output names the client by its ID once one is set, and by its hash code before that.
		if (id != null) {
			return id.toString();
		} else {
			return "Client@" + Integer.toHexString(this.hashCode());
		}
	}
}
