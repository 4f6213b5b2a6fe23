/*
 * Checks each character request in the batch against the sender's side and leaves the list
 * unchanged.
 */
package uulm.teamname.marvelous.server.game.pipelining;

import java.util.List;

import lombok.val;

import uulm.teamname.marvelous.gamelibrary.entities.EntityType;
import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.messages.ParticipantType;
import uulm.teamname.marvelous.gamelibrary.requests.CharacterRequest;
import uulm.teamname.marvelous.gamelibrary.requests.Request;
import uulm.teamname.marvelous.server.net.Client;

/**
 * Rejects a batch in which a character request's origin is not one of the sender's characters.
 */
public class PlayerFilterSegment implements Segment {
	@Override
	public boolean processRequests(Client source, List<Request> requests, List<Event> events) {
		// PlayerOne is matched to P1; every other participant type is matched to P2.
		val own = source.getType() == ParticipantType.PlayerOne ? EntityType.P1 : EntityType.P2;

		for (val request : requests) {
			// Requests that are not character requests pass without a check.
			if (request instanceof CharacterRequest) {
				val origin = ((CharacterRequest) request).originEntity;
				// A missing origin rejects the batch, as does an origin of another type, such as a
				// P2 character in a request from player one.
				if (origin == null || origin.type != own) {
					return false;
				}
			}
		}
		return true;
	}
}
