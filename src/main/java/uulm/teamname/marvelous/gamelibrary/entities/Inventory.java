package uulm.teamname.marvelous.gamelibrary.entities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

/**
 * Represents a character inventory.
 * Stones can be acquired or deleted from here.
 */
public class Inventory implements Iterable<StoneType> {

    /**
     * The maximum amount of different inventory slots.
     */
    private final int size;

    /**
     * The content of the inventory.
     */
    private final HashSet<StoneType> content;

    /**
     * Constructs an inventory and gives initial ability stones.
     *
     * @param content The content of the inventory.
     */
    public Inventory(ArrayList<StoneType> content) {
        // Fixed capacity of six slots, one per StoneType constant.
        this.size = 6;
        this.content = new HashSet<>(this.size);

        // Size is checked before duplicates, so seven entries fail as too many even if some
        // repeat.
        if (content.size() > size) {
            throw new IllegalArgumentException("Attempted to construct an inventory with more than " +
                    this.size + " initial stones.");
        }

        // A set would silently drop repeats, so duplicates are rejected explicitly instead.
        for (StoneType stone : content) {
            if (this.content.contains(stone)) {
                throw new IllegalArgumentException("Attempted to construct an inventory with duplicate entries.");
            }
            this.content.add(stone);
        }
    }

    /**
     * Constructs an empty inventory.
     */
    public Inventory() {
        this(new ArrayList<>());
    }

    /**
     * Gets the number of empty slots of the inventory.
     *
     * @return Returns the amount of free slots.
     */
    public int getFreeSlots() {
        // For example two stones held gives 6 - 2 = 4 free slots.
        return this.size - this.content.size();
    }

    /**
     * Gets the current size of this inventory.
     *
     * @return Returns the current inventory size.
     */
    public int getSize() {
        return this.content.size();
    }

    /**
     * Checks if the inventory contains a particular {@link StoneType stone}.
     *
     * @param stone The stone to check for.
     * @return True if the stone was found, false if it wasn't
     */
    public boolean hasStone(StoneType stone) {
        return this.content.contains(stone);
    }

    /**
     * Adds a particular {@link StoneType stone} into the inventory.
     *
     * @param stone The stone to add.
     * @throws IllegalArgumentException if there is an attempt to add a duplicate or to a full inventory.
     */
    public void addStone(StoneType stone) {
        // Duplicate check comes before the full check, so adding a held stone to a full inventory
        // reports a duplicate.
        if (this.content.contains(stone)) {
            throw new IllegalArgumentException("Attempted to add a duplicate stone to an inventory.");
        } else if (this.content.size() == this.size) {
            throw new IllegalArgumentException("Attempted to add a stone to a full inventory.");
        }
        this.content.add(stone);
    }

    /**
     * Removes a particular {@link StoneType stone} from the inventory.
     *
     * @param stone The stone to delete.
     * @throws IllegalArgumentException if the stone can't be found in the inventory.
     */
    public void removeStone(StoneType stone) {
        if (!this.content.contains(stone)) {
            throw new IllegalArgumentException("Attempted to remove a nonexistent stone from an inventory.");
        }
        this.content.remove(stone);
    }

    /**
     * Order follows HashSet iteration, not stone ID order.
     */
    public StoneType[] getStonesAsArray() {
        StoneType[] result = new StoneType[this.content.size()];
        int i = 0;

        for (StoneType stone : this.content) {
            result[i++] = stone;
        }

        return result;
    }

    /**
     * Transfers the contents of this inventory into a different inventory class, clearing this inventory in the process.
     *
     * @param to The inventory to transfer to.
     */
    public void transfer(Inventory to) {
        // If the target already holds one of the stones or runs full, addStone throws midway;
        // stones already moved stay in the target and this inventory is not cleared.
        for (StoneType stone : this.content) {
            to.addStone(stone);
        }
        this.content.clear();
    }

    /**
     * Empties the inventory.
     */
    public void clear() {
        this.content.clear();
    }

    @Override
    public Iterator<StoneType> iterator() {
        // Exposes the set's own iterator, so remove through it changes this inventory.
        return this.content.iterator();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Inventory that = (Inventory) o;
        // Equality ignores insertion order because content is a set.
        return this.size == that.size && Objects.equals(this.content, that.content);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.size, this.content);
    }

    @Override
    public String toString() {
        return "Inventory{size=" + this.size + ", content=" + this.content + '}';
    }
}
