/*
 * Pipeline step that applies pause requests to the session before the game rules see the batch. It
 * appends a pause event for each request it applies and removes that request from the list.
 */
package uulm.teamname.marvelous.server.game.pipelining;

import java.util.List;

import lombok.val;

import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.events.EventBuilder;
import uulm.teamname.marvelous.gamelibrary.events.EventType;
import uulm.teamname.marvelous.gamelibrary.requests.Request;
import uulm.teamname.marvelous.gamelibrary.requests.RequestType;
import uulm.teamname.marvelous.server.game.GameSession;
import uulm.teamname.marvelous.server.net.Client;

/**
 * Pauses and resumes the game; a start while paused, or a stop while not, rejects the batch.
 */
public class PauseSegment implements Segment {
	private final GameSession game;

	public PauseSegment(GameSession game) {
		this.game = game;
	}

	@Override
	public boolean processRequests(Client source, List<Request> requests, List<Event> events) {
		// An explicit iterator allows handled requests to be removed while the list is walked.
		val iterator = requests.iterator();
		while (iterator.hasNext()) {
			val type = iterator.next().type;
			if (type != RequestType.PauseStartRequest && type != RequestType.PauseStopRequest) {
				continue;
			}

			val start = type == RequestType.PauseStartRequest;
			// A start while paused or a stop while running rejects the batch; with paused false,
			// [PauseStart, PauseStop] pauses and then resumes, while [PauseStart, PauseStart]
			// rejects on the second request.
			if (game.getPaused() == start) {
				return false; // Already in the requested state
			}

			game.setPaused(start);
			events.add(new EventBuilder(start ? EventType.PauseStartEvent : EventType.PauseStopEvent).buildGameEvent());
			// The request is removed so that later segments, such as GameLogicSegment, never
			// receive it.
			iterator.remove();
		}
		return true;
	}
}
