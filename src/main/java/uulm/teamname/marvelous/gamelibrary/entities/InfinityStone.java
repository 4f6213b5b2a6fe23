package uulm.teamname.marvelous.gamelibrary.entities;

import uulm.teamname.marvelous.gamelibrary.IntVector2;

/**
 * An infinity stone lying on the board. Characters walk onto it to pick it up, so it blocks
 * neither movement nor vision.
 */
public class InfinityStone extends Entity {

    /**
     * The kind of stone this entity represents.
     */
    public final StoneType type;

    /**
     * Constructs an infinity stone.
     *
     * @param id       The ID of the stone.
     * @param position The position of the stone.
     * @param type     The kind of stone.
     */
    public InfinityStone(EntityID id, IntVector2 position, StoneType type) {
        super(id, position);
        // The stone kind is fixed at construction, since the field is final.
        this.type = type;
    }

    @Override
    public InfinityStone clone() {
        // The copy keeps the ID, position and stone type.
        return new InfinityStone(this.id, this.position, this.type);
    }
}
