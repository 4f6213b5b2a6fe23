/*
 * Pending until both players finish selecting; reset returns it to Pending.
 */
package uulm.teamname.marvelous.server.net;

public enum SessionState {
	Pending,
	Running
}
