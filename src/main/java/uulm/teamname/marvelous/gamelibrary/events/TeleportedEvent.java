/*
 * Records an entity carried from one field to another through a pair of portals. Unlike the other
 * event classes, check() tests its own five fields before the base check, and it does so for every
 * type, not just TeleportedEvent.
 */
package uulm.teamname.marvelous.gamelibrary.events;

import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.IntVector2;
import uulm.teamname.marvelous.gamelibrary.entities.EntityID;

/**
 * An Event about an entity that a portal teleported.
 */
public class TeleportedEvent extends Event {
    public EntityID teleportedEntity;
    public IntVector2 originField;
    public IntVector2 targetField;
    public EntityID originPortal;
    public EntityID targetPortal;

    @Override
    public boolean check() {
        // Any single null field fails at once, without calling super.check().
        if (teleportedEntity == null || originField == null || targetField == null || originPortal == null || targetPortal == null) {
            return false;
        }
        return super.check();
    }

    /**
     * Only delegates to the base method, so behaviour is the same as without the override.
     */
    @Override
    public Event type (EventType type) {
        return super.type(type);
    }

    @Override
    public boolean equals (Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        TeleportedEvent that = (TeleportedEvent) o;
        return Objects.equals(teleportedEntity, that.teleportedEntity) &&
                Objects.equals(originField, that.originField) && Objects.equals(targetField, that.targetField) &&
                Objects.equals(originPortal, that.originPortal) && Objects.equals(targetPortal, that.targetPortal);
    }

    @Override
    public int hashCode () {
        // Hashes the same five fields equals compares, plus the base-class hash.
        return Objects.hash(super.hashCode(), teleportedEntity, originField, targetField, originPortal, targetPortal);
    }

    @Override
    public String toString () {
        // The string leaves out the event type, which the other event classes include.
        return "TeleportedEvent{" + "teleportedEntity=" + teleportedEntity +
                ", originField=" + originField + ", targetField=" + targetField + ", originPortal=" + originPortal +
                ", targetPortal=" + targetPortal + '}';
    }
}
