package uulm.teamname.marvelous.gamelibrary.entities;

import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.IntVector2;

/**
 * An obstacle with plain integer HP, always blocking movement and vision.
 */
public class Rock extends Entity {

    public final int maxHP;
    private int hp;

    /**
     * Constructs a rock.
     *
     * @param ID         The ID to be used.
     * @param position   The position of this entity.
     * @param hp         The HP of the rock.
     */
    public Rock(EntityID ID, IntVector2 position, int hp) {
        super(ID, position);

        solid = true;
        opaque = true;

        // Starts at full HP; maxHP never changes afterward.
        this.maxHP = hp;
        this.hp = hp;
    }

    /**
     * Current healthpoint of rock.
     *
     * @return Health.
     */
    public int getHp() {
        return this.hp;
    }

    public void decreaseHp(int hitPoints) {
        // Not clamped: for example 5 HP hit for 8 leaves -3.
        hp -= hitPoints;
    }

    @Override
    public Rock clone() {
        Rock clone = new Rock(
                id,
                position,
                maxHP
        );
        // Copies current HP directly, since the constructor sets it to maxHP.
        clone.hp = hp;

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

        Rock rock = (Rock) o;
        return this.maxHP == rock.maxHP && this.hp == rock.hp;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), this.maxHP, this.hp);
    }

    @Override
    public String toString() {
        return "Rock{" + "maxHP=" + this.maxHP + ", hp=" + this.hp +
                ", position=" + this.position + '}';
    }
}
