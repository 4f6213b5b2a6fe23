/*
 * Pipeline step that compares the sender with the owner of the active character and lets the batch
 * pass unchanged unless a non-owner includes an EndRoundRequest.
 */
package uulm.teamname.marvelous.server.game.pipelining;

import java.util.List;

import lombok.val;

import uulm.teamname.marvelous.gamelibrary.entities.EntityType;
import uulm.teamname.marvelous.gamelibrary.events.Event;
import uulm.teamname.marvelous.gamelibrary.messages.ParticipantType;
import uulm.teamname.marvelous.gamelibrary.requests.Request;
import uulm.teamname.marvelous.gamelibrary.requests.RequestType;
import uulm.teamname.marvelous.server.game.GameSession;
import uulm.teamname.marvelous.server.net.Client;

/**
 * GameLogic accepts an EndRoundRequest from anyone, so this segment rejects one from a player who
 * doesn't own the active character.
 */
public class FilterEndRoundRequestSegment implements Segment {
	private final GameSession game;

	public FilterEndRoundRequestSegment(GameSession game) {
		this.game = game;
	}

	@Override
	public boolean processRequests(Client source, List<Request> requests, List<Event> events) {
		// The active character is read from the current game state on each call, so the check
		// follows turn changes.
		val active = game.getInstance().state.getActiveCharacter();
		// Player one owns P1 characters and player two owns P2; any other participant type, or an
		// active entity of another type, is never on turn.
		val onTurn = (active.type == EntityType.P1 && source.getType() == ParticipantType.PlayerOne)
				|| (active.type == EntityType.P2 && source.getType() == ParticipantType.PlayerTwo);

		// The batch passes when the sender is on turn or sends no EndRoundRequest; no request is
		// removed, so later segments still see all of them.
		return onTurn || requests.stream().noneMatch(request -> request.type == RequestType.EndRoundRequest);
	}
}
