package uulm.teamname.marvelous.server.game.pipelining;

import java.util.List;

import lombok.val;

import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.requests.Request;
import uulm.teamname.marvelous.server.game.GameSession;
import uulm.teamname.marvelous.server.net.Client;

/**
 * Hands the requests that are left to the game rules; requests they refuse reject the batch.
 */
public class GameLogicSegment implements Segment {
	private final GameSession game;

	public GameLogicSegment(GameSession game) {
		this.game = game;
	}

	@Override
	public boolean processRequests(Client source, List<Request> requests, List<Event> events) {
		// Passing an empty array to the rules is avoided; an empty batch succeeds with the events
		// gathered so far.
		if (requests.isEmpty()) {
			return true; // Everything was handled by earlier segments
		}

		// All or nothing: if the rules refuse any request, the whole batch is rejected.
		val result = game.getInstance().checkRequestsAndApply(requests.toArray(new Request[0]));
		if (result.isEmpty()) {
			return false;
		}

		events.addAll(result.get());
		// Cleared so that segments after this one see no requests left.
		requests.clear();
		return true;
	}
}
