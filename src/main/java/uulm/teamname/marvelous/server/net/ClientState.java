/*
 * Connection lifecycle stages, which the session's message handlers advance.
 */
package uulm.teamname.marvelous.server.net;

public enum ClientState {
	Blank,
	Ready,
	Assigned,
	Selected,
	Reconnect,
	Playing
}
