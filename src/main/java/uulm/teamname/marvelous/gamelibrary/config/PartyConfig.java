package uulm.teamname.marvelous.gamelibrary.config;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;

import java.util.Objects;

/**
 * Stores information about rules that apply to an entire party
 */
public class PartyConfig
{
    /**
     * maximum number of rounds per game
     */
    @NotNull
    @Positive
    public int maxRounds;

    /**
     * maximum time a player has per turn
     */
    @NotNull
    @Positive
    public int maxRoundTime;

    /**
     * maximum time a game may take until it gets finished
     */
    @NotNull
    @Positive
    public int maxGameTime;

    /**
     * maximum time a board animation may take to finish
     */
    @NotNull
    @Positive
    public int maxAnimationTime;

    /**
     * number of rounds a player needs to wait until the next space stone can be used
     */
    @NotNull
    @Positive
    public int spaceStoneCD;

    /**
     * number of rounds a player needs to wait until the next mind stone can be used
     */
    @NotNull
    @Positive
    public int mindStoneCD;

    /**
     * number of rounds a player needs to wait until the next reality stone can be used
     */
    @NotNull
    @Positive
    public int realityStoneCD;

    /**
     * number of rounds a player needs to wait until the next power stone can be used
     */
    @NotNull
    @Positive
    public int powerStoneCD;

    /**
     * number of rounds a player needs to wait until the next time stone can be used
     */
    @NotNull
    @Positive
    public int timeStoneCD;

    /**
     * number of rounds a player needs to wait until the next soul stone can be used
     */
    @NotNull
    @Positive
    public int soulStoneCD;

    /**
     * the amount of damage dealt by the mind stone
     */
    @NotNull
    @Positive
    public int mindStoneDMG;

    /**
     * maximum time a game may be paused
     */
    @NotNull
    @Positive
    public int maxPauseTime;

    /**
     * This field has no validation constraints, unlike the fields above, so zero or negative
     * values pass validation.
     */
    public int maxResponseTime;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PartyConfig that = (PartyConfig) o;
        // All thirteen fields are compared. Adding a field means updating equals, hashCode and
        // toString together.
        return maxRounds == that.maxRounds && maxRoundTime == that.maxRoundTime && maxGameTime == that.maxGameTime && maxAnimationTime == that.maxAnimationTime && spaceStoneCD == that.spaceStoneCD && mindStoneCD == that.mindStoneCD && realityStoneCD == that.realityStoneCD && powerStoneCD == that.powerStoneCD && timeStoneCD == that.timeStoneCD && soulStoneCD == that.soulStoneCD && mindStoneDMG == that.mindStoneDMG && maxPauseTime == that.maxPauseTime && maxResponseTime == that.maxResponseTime;
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, so equal configs always hash equally.
        return Objects.hash(maxRounds, maxRoundTime, maxGameTime, maxAnimationTime, spaceStoneCD, mindStoneCD, realityStoneCD, powerStoneCD, timeStoneCD, soulStoneCD, mindStoneDMG, maxPauseTime, maxResponseTime);
    }

    @Override
    public String toString() {
        // Every field is listed, in declaration order.
        return "PartyConfig{" +
                "maxRounds=" + maxRounds +
                ", maxRoundTime=" + maxRoundTime +
                ", maxGameTime=" + maxGameTime +
                ", maxAnimationTime=" + maxAnimationTime +
                ", spaceStoneCD=" + spaceStoneCD +
                ", mindStoneCD=" + mindStoneCD +
                ", realityStoneCD=" + realityStoneCD +
                ", powerStoneCD=" + powerStoneCD +
                ", timeStoneCD=" + timeStoneCD +
                ", soulStoneCD=" + soulStoneCD +
                ", mindStoneDMG=" + mindStoneDMG +
                ", maxPauseTime=" + maxPauseTime +
                ", maxResponseTime=" + maxResponseTime +
                '}';
    }
}
