package uulm.teamname.marvelous.server.game.pipelining;

import java.util.List;

import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.requests.Request;
import uulm.teamname.marvelous.server.net.Client;

/**
 * One step of the request {@link Pipeline}.
 */
public interface Segment {
	/**
	 * Processes a batch of requests.
	 *
	 * @param source   The client that sent the batch
	 * @param requests The requests still in the batch; a segment takes out those it handled
	 * @param events   The events of the batch so far; a segment adds the events it produces
	 * @return false if the whole batch is rejected
	 */
	boolean processRequests(Client source, List<Request> requests, List<Event> events);
}
