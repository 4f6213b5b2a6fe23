/*
 * Tracks the remaining cooldown of each stone, with per-stone maximums taken from the party
 * config. setCooldown starts a stone at its maximum, update counts every started cooldown down by
 * one, and onCooldown and getCooldown read the count, treating a never-set stone as zero. export
 * writes the counts in StoneType.values() order and import_ maps each index back through
 * StoneType.valueOf.
 */
package uulm.teamname.marvelous.gamelibrary.gamelogic;

import java.util.HashMap;

import uulm.teamname.marvelous.gamelibrary.config.PartyConfig;
import uulm.teamname.marvelous.gamelibrary.entities.StoneType;

public class StoneCooldownManager {
  private final HashMap<StoneType, Integer> cooldowns = new HashMap<>();
  private final HashMap<StoneType, Integer> maxCooldowns = new HashMap<>();

  public StoneCooldownManager(PartyConfig partyConfig) {
    maxCooldowns.put(StoneType.SpaceStone, partyConfig.spaceStoneCD);
    maxCooldowns.put(StoneType.MindStone, partyConfig.mindStoneCD);
    maxCooldowns.put(StoneType.RealityStone, partyConfig.realityStoneCD);
    maxCooldowns.put(StoneType.PowerStone, partyConfig.powerStoneCD);
    maxCooldowns.put(StoneType.TimeStone, partyConfig.timeStoneCD);
    maxCooldowns.put(StoneType.SoulStone, partyConfig.soulStoneCD);
  }

  /**
   * Copies both maps entry by entry, so later updates on either manager leave the other unchanged.
   */
  public void cloneFrom(StoneCooldownManager other) {
    cooldowns.clear();
    cooldowns.putAll(other.cooldowns);
    maxCooldowns.clear();
    maxCooldowns.putAll(other.maxCooldowns);
  }

  public void update() {
    // Only stones already in the map change; a count of 2 becomes 1, then 0, and then stays at 0.
    cooldowns.replaceAll((s, v) -> Math.max(0, v - 1));
  }

  public boolean onCooldown(StoneType stone) {
    return cooldowns.getOrDefault(stone, 0) > 0;
  }

  public int getCooldown(StoneType stone) {
    return cooldowns.getOrDefault(stone, 0);
  }

  public void setCooldown(StoneType stone) {
    // A negative configured maximum is clamped to 0, and a stone without a maximum gets 0.
    cooldowns.put(stone, Math.max(0, maxCooldowns.getOrDefault(stone, 0)));
  }

  public Integer[] export() {
    Integer[] data = new Integer[6];
    int i = 0;
    for (StoneType stone : StoneType.values()) {
      data[i++] = cooldowns.getOrDefault(stone, 0);
    }
    return data;
  }

  public void import_(Integer[] data) {
    for (int i = 0; i < data.length; i++) {
      cooldowns.put(StoneType.valueOf(i), data[i]);
    }
  }
}
