/*
 * Event passed from the WebSocket thread to the session thread's queue; data carries the message
 * text and stays null for connect and disconnect events.
 */
package uulm.teamname.marvelous.server.net;

public class SocketEvent {
	public final SocketEventType type;
	public final Client client;
	public final String data;
	
	public SocketEvent(SocketEventType type, Client client, String data) {
		this.type = type;
		this.client = client;
		this.data = data;
	}
	
	public SocketEvent(SocketEventType type, Client client) {
		this.type = type;
		this.client = client;
		this.data = null;
	}
}
