package uulm.teamname.marvelous.gamelibrary.entities;

import uulm.teamname.marvelous.gamelibrary.IntVector2;

/**
 * A portal field. Characters step onto it to be teleported, so it blocks neither movement nor
 * vision.
 */
public class Portal extends Entity {

    /**
     * Constructs a portal.
     *
     * @param id       The ID of the portal.
     * @param position The position of the portal.
     */
    public Portal(EntityID id, IntVector2 position) {
        super(id, position);
    }

    @Override
    public Portal clone() {
        // A portal holds nothing but its ID and position, so those make the copy.
        return new Portal(this.id, this.position);
    }
}
