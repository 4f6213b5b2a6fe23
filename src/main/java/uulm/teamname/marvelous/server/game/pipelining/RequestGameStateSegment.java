/*
 * Answers game state requests in the request pipeline. Each Req request is taken out of the batch,
 * and one current game state event is added for them. The batch is never rejected.
 */
package uulm.teamname.marvelous.server.game.pipelining;

import java.util.List;

import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.requests.Request;
import uulm.teamname.marvelous.gamelibrary.requests.RequestType;
import uulm.teamname.marvelous.server.game.GameSession;
import uulm.teamname.marvelous.server.net.Client;

/**
 * Answers a Req request with the current game state.
 */
public class RequestGameStateSegment implements Segment {
	private final GameSession game;

	public RequestGameStateSegment(GameSession game) {
		this.game = game;
	}

	@Override
	public boolean processRequests(Client source, List<Request> requests, List<Event> events) {
		// removeIf takes out every Req request and reports whether any was there, so two Req
		// requests in one batch still add only one event.
		if (requests.removeIf(request -> request.type == RequestType.Req)) {
			events.add(game.getInstance().getGameStateEvent());
		}
		return true;
	}
}
