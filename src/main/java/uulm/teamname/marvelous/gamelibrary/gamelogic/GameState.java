package uulm.teamname.marvelous.gamelibrary.gamelogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.config.CharacterConfig;
import uulm.teamname.marvelous.gamelibrary.config.PartyConfig;
import uulm.teamname.marvelous.gamelibrary.config.ScenarioConfig;
import uulm.teamname.marvelous.gamelibrary.entities.Entity;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.StoneType;

/**
 * A complete game state (including gui elements such as Characters and scenery).
 * All elements making up this game state need to be cloneable and public for
 * our request processing and event replay pipeline to work.
 * <p>
 * Use its {@link #snapshot()} method to make a deep copy of itself
 * in order for {@link GameLogic#executeRequest executeRequest} to construct
 * the outcome but not modify anything else or the actual game
 * prior to the {@link GameStateManager#processRequests request checks} resolving.
 * <p>
 * Use {@link GameState#restore restore} as an inverse operation to
 * take the snapshot, read its information and write it to the original
 * state. This can be used to replay events to the actual GameState.
 */
public class GameState {
  /**
   * Width is the row length of the scenario and height is the number of rows; an empty scenario
   * array throws here.
   */
  public final IntVector2 mapSize;
  public final PartyConfig partyConfig;
  public final CharacterConfig characterConfig;
  public final ScenarioConfig scenarioConfig;

  public final EntityManager entities = new EntityManager();

  /**
   * Starts with every stone type and is replaced by a new set on snapshot and restore.
   */
  public HashSet<StoneType> unvomitedStones = new HashSet<>();
  public int roundNumber = 0;
  public ArrayList<EntityID> turnOrder = new ArrayList<>();
  public int turnNumber = 0;
  public EntityID activeCharacter = null;
  public boolean won = false;

  /**
   * Built from partyConfig so maximum cooldowns come from the configuration.
   */
  public final StoneCooldownManager stoneCooldown;
  public final WinConditionManager winConditions = new WinConditionManager();

  public GameState(PartyConfig partyConfig, CharacterConfig characterConfig, ScenarioConfig scenarioConfig) {
    mapSize = new IntVector2(scenarioConfig.scenario[0].length, scenarioConfig.scenario.length);
    unvomitedStones.addAll(Arrays.asList(StoneType.values()));
    this.partyConfig = partyConfig;
    this.characterConfig = characterConfig;
    this.scenarioConfig = scenarioConfig;
    stoneCooldown = new StoneCooldownManager(partyConfig);
  }

  /**
   * Make a fully independent copy of this GameState and return it.
   *
   * @return deep copy of self
   */
  public GameState snapshot() {
    // The configs are shared by reference; only the mutable game data below is copied.
    GameState clone = new GameState(partyConfig, characterConfig, scenarioConfig);
    clone.entities.cloneFrom(entities);
    clone.unvomitedStones = new HashSet<>(unvomitedStones);
    clone.roundNumber = roundNumber;
    clone.turnOrder = new ArrayList<>();
    for (EntityID id : turnOrder) {
      clone.turnOrder.add(id.clone());
    }
    clone.turnNumber = turnNumber;
    clone.activeCharacter = activeCharacter != null ? activeCharacter.clone() : null;
    clone.won = won;
    clone.stoneCooldown.cloneFrom(stoneCooldown);
    clone.winConditions.cloneFrom(winConditions);
    return clone;
  }

  /**
   * Restore the state of the provided state snapshot to this object,
   * writing all information to it that is writeable
   *
   * @param state Snapshot of a GameState to restore
   */
  public void restore(GameState state) {
    // mapSize is final, so its values are overwritten in place rather than the reference being
    // replaced.
    mapSize.set(state.mapSize);
    entities.cloneFrom(state.entities);
    unvomitedStones = new HashSet<>(state.unvomitedStones);
    roundNumber = state.roundNumber;
    turnOrder = new ArrayList<>();
    for (EntityID id : state.turnOrder) {
      turnOrder.add(id.clone());
    }
    turnNumber = state.turnNumber;
    activeCharacter = state.activeCharacter != null ? state.activeCharacter.clone() : null;
    won = state.won;
    stoneCooldown.cloneFrom(state.stoneCooldown);
    winConditions.cloneFrom(state.winConditions);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int y = 0; y < mapSize.getY(); y++) {
      for (int x = 0; x < mapSize.getX(); x++) {
        ArrayList<Entity> entities = this.entities.findByPosition(new IntVector2(x, y));
        if (entities.isEmpty()) {
          sb.append(". ");
        } else {
          // Only the first entity on a tile is drawn, so stacked entities show the first one found
          // in the set.
          switch (entities.get(0).id.type) {
            case NPC -> {
              // NPC ids other than 0, 1 and 2 append no letter, leaving that cell one character
              // narrower.
              switch (entities.get(0).id.id) {
                case 0 -> sb.append("G");
                case 1 -> sb.append("S");
                case 2 -> sb.append("T");
              }
              // An apostrophe marks the active character; otherwise a space keeps cells two
              // characters wide.
              sb.append(entities.get(0).id.equals(activeCharacter) ? "'" : " ");
            }
            case P1, P2 -> {
              // P1 and P2 entities are cast to Character; an upper-case X means alive and a
              // lower-case x means not alive.
              if (((uulm.teamname.marvelous.gamelibrary.entities.Character) entities.get(0)).isAlive()) {
                sb.append("X");
              } else {
                sb.append("x");
              }
              sb.append(entities.get(0).id.equals(activeCharacter) ? "'" : " ");
            }
            case Rocks -> sb.append("M ");
            case Portals -> sb.append("O ");
            case InfinityStones -> sb.append("# ");
          }
        }
      }
      sb.append("\n");
    }
    return sb.toString();
  }
}
