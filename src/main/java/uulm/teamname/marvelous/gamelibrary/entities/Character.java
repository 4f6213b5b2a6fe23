package uulm.teamname.marvelous.gamelibrary.entities;

import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.IntVector2;

/**
 * A board character with HP, MP and AP stats, attack values and a stone inventory. Characters
 * never block movement except the one NPC matching Thanos, and always block vision.
 */
public class Character extends Entity {

    public final String name;
    public final Stat hp;
    public final Stat mp;
    public final Stat ap;

    public final int attackRange;
    public final int rangedDamage;
    public final int meleeDamage;

    /**
     * Each character starts with an empty six-slot inventory; clone() refills it stone by stone.
     */
    public final Inventory inventory = new Inventory();

    /**
     * Creates a new character
     * @param id The ID of the character
     * @param position The position of the character
     * @param name The name of the character
     * @param hp Maximum health of the character
     * @param mp Maximum mana of the character
     * @param ap Maximum action points of the character
     * @param attackRange The maximum attack range of the character, if applicable
     * @param rangedDamage The damage of the character's ranged attack, if applicable
     * @param meleeDamage The damage of the character's melee attack, if applicable
     */
    public Character(EntityID id, IntVector2 position, String name, int hp, int mp, int ap, int attackRange, int rangedDamage, int meleeDamage) {
        super(id, position);

        // Overrides the Entity defaults: walkable but opaque, before the Thanos check may flip
        // solid.
        this.solid = false;
        this.opaque = true;

        // Thanos blocks movement, unlike all other characters.
        if(id.type == EntityType.NPC && id.id == NPCType.Thanos.getID()) {
            this.solid = true;
        }

        this.name = name;

        // Each Stat starts full, so value equals the given maximum until changed.
        this.hp = new Stat(StatType.HP, hp);
        this.mp = new Stat(StatType.MP, mp);
        this.ap = new Stat(StatType.AP, ap);

        this.attackRange = attackRange;
        this.rangedDamage = rangedDamage;
        this.meleeDamage = meleeDamage;
    }

    /**
     * @return True if the character's HP > 0, otherwise false.
     */
    public boolean isAlive() {
        // A character at exactly 0 HP counts as dead; HP set below 0 by setValue also counts as
        // dead.
        return this.hp.getValue() > 0;
    }

    @Override
    public Character clone() {
        // Built from the maxima first, then current values are copied, because the constructor
        // always starts stats at full.
        Character clone = new Character(
                this.id, this.position,
                this.name, this.hp.getMax(), this.mp.getMax(), this.ap.getMax(),
                this.attackRange, this.rangedDamage, this.meleeDamage
        );

        // Copies stones one at a time into the fresh empty inventory, so the six-slot and
        // no-duplicate rules hold in the clone.
        for(StoneType stone : this.inventory) {
            clone.inventory.addStone(stone);
        }

        // Uses setValue, not decrease, so values above max or below zero are carried over
        // unchanged.
        clone.hp.setValue(this.hp.getValue());
        clone.mp.setValue(this.mp.getValue());
        clone.ap.setValue(this.ap.getValue());

        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        Character character = (Character) o;
        // Compares stats and inventories by content, and position and ID through Entity.equals, so
        // a clone equals its source until either changes.
        return (this.attackRange == character.attackRange) && (this.rangedDamage == character.rangedDamage) &&
                (this.meleeDamage == character.meleeDamage) && Objects.equals(this.name, character.name) &&
                Objects.equals(this.hp, character.hp) && Objects.equals(this.mp, character.mp) &&
                Objects.equals(this.ap, character.ap) && Objects.equals(this.inventory, character.inventory);
    }

    @Override
    public int hashCode() {
        // Includes mutable fields such as position, HP and inventory, so the hash changes when the
        // character moves, takes damage or gains a stone.
        return Objects.hash(super.hashCode(), this.name, this.hp, this.mp,
                this.ap, this.attackRange, this.rangedDamage, this.meleeDamage, this.inventory);
    }

    @Override
    public String toString() {
        return  "Character{" +
                "name='" + this.name + '\'' +
                ", hp=" + this.hp +
                ", mp=" + this.mp +
                ", ap=" + this.ap +
                ", attackRange=" + this.attackRange +
                ", rangedDamage=" + this.rangedDamage +
                ", meleeDamage=" + this.meleeDamage +
                ", inventory=" + this.inventory +
                ", position=" + this.position +
                '}';
    }
}
