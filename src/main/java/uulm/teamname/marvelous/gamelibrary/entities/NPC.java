package uulm.teamname.marvelous.gamelibrary.entities;

import java.util.ArrayList;

import uulm.teamname.marvelous.gamelibrary.IntVector2;

/**
 * A non-player entity with optional mana and stone inventory; always solid and opaque, unlike
 * Character.
 */
public class NPC extends Entity {

    public final Stat mp;
    public final Inventory inventory;

    /**
     * Constructs an NPC with a specified ID.
     *
     * @param id         The ID of the NPC.
     * @param position   The position of the NPC.
     * @param maxMP      The amount of maximum mana
     * @param inventory  The inventory of the NPC, if it has any
     */
    public NPC(EntityID id, IntVector2 position, int maxMP, ArrayList<StoneType> inventory) {
        super(id, position);

        this.solid = true;
        this.opaque = true;

        // Passes the list through the Inventory constructor, which rejects more than six stones or
        // duplicates.
        this.inventory = new Inventory(inventory);
        this.mp = new Stat(StatType.MP, maxMP);
    }

    /**
     * Provides an overloaded constructor in case there is no
     * inventory.
     *
     * @param id         The ID of the NPC.
     * @param position   The position of the NPC.
     * @param maxMP      The amount of maximum mana
     */
    public NPC(EntityID id, IntVector2 position, int maxMP) {
        this(id, position, maxMP, new ArrayList<>());
    }

    /**
     * Provides an overloaded constructor in case there is no
     * mana for the NPC.
     *
     * @param id         The ID of the NPC.
     * @param position   The position of the NPC.
     * @param inventory  The inventory of the NPC, if it has any
     */
    public NPC(EntityID id, IntVector2 position, ArrayList<StoneType> inventory) {
        // No mana means a Stat with max and value both 0.
        this(id, position, 0, inventory);
    }

    /**
     * Provides an overloaded constructor in case there is neither
     * mana nor an inventory for the NPC.
     *
     * @param id       The ID of the NPC.
     * @param position The position of the NPC.
     */
    public NPC(EntityID id, IntVector2 position) {
        this(id, position, 0);
    }

    @Override
    public NPC clone() {
        // Built without stones, then refilled, so stones are copied into a new inventory rather
        // than shared.
        NPC clone = new NPC(this.id, this.position, this.mp.getMax());
        // Restores current mana, since the constructor starts it at the maximum.
        clone.mp.setValue(this.mp.getValue());

        for (StoneType stone : this.inventory) {
            clone.inventory.addStone(stone);
        }

        return clone;
    }

    @Override
    public String toString() {
        return "NPC{" + "mp=" + this.mp + ", inventory=" + this.inventory + ", position=" + this.position + '}';
    }

}
