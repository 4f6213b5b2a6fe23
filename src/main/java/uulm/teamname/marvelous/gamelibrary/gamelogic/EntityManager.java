package uulm.teamname.marvelous.gamelibrary.gamelogic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.entities.Entity;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;
import uulm.teamname.marvelous.gamelibrary.entities.EntityType;

/**
 * Entity manager of a GameState
 */
@SuppressWarnings("unused")
public class EntityManager implements Iterable<Entity> {
  private final HashSet<Entity> entities = new HashSet<>();
  private final HashSet<Integer> usedRockSlots = new HashSet<>();

  /**
   * Clone the contents of another EntityManager
   *
   * @param other The other EntityManager to clone from
   */
  void cloneFrom(EntityManager other) {
    entities.clear();

    for (Entity entity : other.entities) {
      entities.add(entity.clone());
    }

    usedRockSlots.clear();
    usedRockSlots.addAll(other.usedRockSlots);
  }

  /**
   * Checks for free Rock slots
   *
   * @return ID of a free Rock slot
   */
  int findFreeRockSlot() {
    int i = 0;
    while (usedRockSlots.contains(i)) {
      i++;
    }
    return i;
  }

  /**
   * Clears out all entities, only use from within GameState.
   */
  void clear() {
    entities.clear();
    usedRockSlots.clear();
  }

  /**
   * Adds a new Entity to the entity manager
   *
   * @param entity Copy of the Entity to add to the entity manager
   */
  void addEntity(Entity entity) {
    if (entity.id.isSameType(EntityType.Rocks)) {
      usedRockSlots.add(entity.id.id);
    }
    entities.add(entity.clone());
  }

  /**
   * Adds a new Entity to the entity manager
   *
   * @param entities Copies of the Entity to add to the entity manager
   */
  void addEntities(Entity... entities) {
    for (Entity e : entities) {
      addEntity(e.clone());
    }
  }

  /**
   * Removes an entity from the entity manager
   *
   * @param entity The entity to remove
   * @return Whether a matching entity was found and removed
   */
  boolean removeEntity(Entity entity) {
    if (entity.id.isSameType(EntityType.Rocks)) {
      usedRockSlots.remove(entity.id.id);
    }
    return entities.remove(entity);
  }

  /**
   * Removes an entity from the entity manager
   *
   * @param entityid The id of the entity to remove
   * @return Whether a matching entity was found and removed
   */
  boolean removeEntity(EntityID entityid) {
    if (entityid.isSameType(EntityType.Rocks)) {
      usedRockSlots.remove(entityid.id);
    }
    return entities.removeIf(e -> e.id.equals(entityid));
  }

  /**
   * Finds an Entity, return null if not present
   *
   * @param id The EntityID of the entity to find
   * @return An immutable reference to the entity, do not edit from outside EntityManager!
   */
  public Entity findEntity(EntityID id) {
    for (Entity entity : entities) {
      if (entity.id.equals(id)) {
        return entity;
      }
    }
    return null;
  }

  /**
   * Returns all entities at position
   *
   * @param pos The position to call
   * @return An ArrayList of entities found on the given tile, only references, do not edit from outside EntityManager!
   */
  public ArrayList<Entity> findByPosition(IntVector2 pos) {
    ArrayList<Entity> found = new ArrayList<>();
    for (Entity entity : entities) {
      if (entity.getPosition().equals(pos)) {
        found.add(entity);
      }
    }
    return found;
  }

  /**
   * True if the tile at position blocks vision
   *
   * @param pos The position to check
   * @return Whether vision is blocked
   */
  public boolean blocksVision(IntVector2 pos) {
    for (Entity entity : entities) {
      if (entity.getPosition().equals(pos) && entity.blocksVision()) {
        return true;
      }
    }
    return false;
  }

  /**
   * True if the tile at position blocks movement
   *
   * @param pos The position to check
   * @return Whether movement is blocked
   */
  public boolean blocksMovement(IntVector2 pos) {
    for (Entity entity : entities) {
      if (entity.getPosition().equals(pos) && entity.blocksMovement()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Allow easily cycling through all entities.
   * Be careful to not modify them directly from the caller!
   *
   * @return Iterator for hashset entity list
   */
  @Override
  public Iterator<Entity> iterator() {
    return entities.iterator();
  }

  /**
   * Export all entities as an array for easier serialisation
   *
   * @return All the entities managed by this manager
   */
  Entity[] export() {
    return entities.toArray(new Entity[0]);
  }
}
