package uulm.teamname.marvelous.server.game.pipelining;

import java.util.List;

import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.requests.Request;
import uulm.teamname.marvelous.gamelibrary.requests.RequestType;
import uulm.teamname.marvelous.server.net.Client;

/**
 * Closes the connection of a client that sends a DisconnectRequest; the server's disconnect
 * handling does the rest.
 */
public class DisconnectSegment implements Segment {
	@Override
	public boolean processRequests(Client source, List<Request> requests, List<Event> events) {
		// removeIf drops every DisconnectRequest, so later segments never see one, and the batch
		// still passes.
		if (requests.removeIf(request -> request.type == RequestType.DisconnectRequest)) {
			source.disconnect();
		}
		return true;
	}
}
