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
     * Neither this constant nor its name is explained here; keep it as it is, since it is one of
     * the values the type field can take.
     */
    Req,
    /**
     * A custom request type.
     */
    CustomRequest,
}
