package uulm.teamname.marvelous.gamelibrary.entities;

import java.util.Objects;

/**
 * Represents a stat of a character.
 */
public class Stat {

    /**
     * The type of this stat.
     */
    public final StatType type;

    /**
     * Max is mutable through setMax; lowering it does not reduce value.
     */
    private int max;
    private int value;

    /**
     * Constructs a stat with specified type and max.
     *
     * @param type The type of this stat.
     * @param max  The maximum of this stat.
     */
    public Stat(StatType type, int max) {
        this.type = type;
        this.max = max;
        this.value = max;
    }

    /**
     * Constructs a stat with specified type, value and max.
     *
     * @param type  The type of this stat.
     * @param value The initial value of this stat.
     * @param max   The maximum of this stat.
     */
    public Stat(StatType type, int value, int max) {
        this.type = type;
        this.max = max;
        // No check that value lies within 0 and max.
        this.value = value;
    }

    /**
     * Clone constructor to create a new instance of a stat create from the information of a given stat.
     *
     * @param toCopy The stat the new stat should be created from
     */
    public Stat(Stat toCopy) {
        this(toCopy.type, toCopy.value, toCopy.max);
    }

    /**
     * Gets the current value of this stat.
     *
     * @return Returns the value of this stat.
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Sets the value of this stat.
     *
     * @param value The value to set the stat to.
     */
    public void setValue(int value) {
        // No clamping here, unlike increaseValue and decreaseValue.
        this.value = value;
    }

    /**
     * Increases the value of this stat.
     *
     * @param increaseBy The amount to increase the value by.
     */
    public void increaseValue(int increaseBy) {
        // Caps at max: value 8, max 10, increase by 5 gives 10. A value already above max drops to
        // max.
        this.value = Math.min(this.max, this.value + increaseBy);
    }

    /**
     * Decreases the value of this stat.
     *
     * @param decreaseBy The amount to decrease the value by.
     */
    public void decreaseValue(int decreaseBy) {
        // Floors at zero: value 3 decreased by 5 gives 0, never negative.
        this.value = Math.max(0, this.value - decreaseBy);
    }

    /**
     * Gets the maximum of this stat.
     *
     * @return Returns the maximum of this stat.
     */
    public int getMax() {
        return this.max;
    }

    /**
     * Sets the maximum of this stat.
     *
     * @param max The maximum to set.
     */
    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Stat stat = (Stat) o;
        return this.getMax() == stat.getMax() && this.value == stat.value && this.type == stat.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.type, this.getMax(), this.value);
    }

    @Override
    public String toString() {
        return "Stat{type=" + this.type + ", max=" + this.getMax() + ", value=" + this.value + '}';
    }

}
