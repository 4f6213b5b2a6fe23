package uulm.teamname.marvelous.server.game.pipelining;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import lombok.val;
import org.tinylog.Logger;

import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.requests.Request;
import uulm.teamname.marvelous.server.net.Client;

/**
 * Runs each batch of requests through its segments, in the order they were added.
 */
public class Pipeline {
	private final List<Segment> segments = new ArrayList<>();

	public Pipeline addSegment(Segment segment) {
		segments.add(segment);
		return this;
	}

	/**
	 * @return the events of the batch, or an empty Optional if a segment rejected it
	 */
	public Optional<List<Event>> processRequests(Client source, Request[] requests) {
		// Copied into an ArrayList because Arrays.asList is fixed-size and segments remove
		// requests; the caller's array is left unchanged.
		val remaining = new ArrayList<>(Arrays.asList(requests));
		val events = new ArrayList<Event>();

		for (val segment : segments) {
			// The first segment to reject ends the batch, and the events gathered so far are
			// discarded.
			if (!segment.processRequests(source, remaining, events)) {
				Logger.debug("Requests of {} rejected by {}", source, segment.getClass().getSimpleName());
				return Optional.empty();
			}
		}

		return Optional.of(events);
	}
}
