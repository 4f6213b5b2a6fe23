/*
 * Event kinds, each sent to its own session handler.
 */
package uulm.teamname.marvelous.server.net;

public enum SocketEventType {
	Connect,
	Message,
	Disconnect
}
