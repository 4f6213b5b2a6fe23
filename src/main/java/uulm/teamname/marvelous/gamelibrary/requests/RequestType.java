package uulm.teamname.marvelous.gamelibrary.requests;

/**
 * Available types of requests.
 */
public enum RequestType {

    /**
     * A request to use a melee attack.
     */
    MeleeAttackRequest,
    /**
     * A request to use a ranged attack.
     */
    RangedAttackRequest,
    /**
     * A request to move a character.
     */
    MoveRequest,
    /**
     * A request to exchange an {@link uulm.teamname.marvelous.gamelibrary.entities.InfinityStone}.
     */
    ExchangeInfinityStoneRequest,
    /**
     * A request to use an {@link uulm.teamname.marvelous.gamelibrary.entities.InfinityStone}.
     */
    UseInfinityStoneRequest,
    /**
     * A request to stop the pause state.
     */
    PauseStopRequest,
    /**
     * A request to start the pause state.
     */
    PauseStartRequest,
    /**
     * A request to end a round.
     */
    EndRoundRequest,
    /**
     * A request to disconnect.
     */
    DisconnectRequest,
    /**
     * A request for the current game state.
     */
    Req,
    /**
     * A custom request type.
     */
    CustomRequest,
}
