/*
 * Holds one character's stats as public fields that Jackson fills from JSON and jakarta validation
 * checks, with @Positive requiring values above zero. The property order fixes the key order when
 * serialized. The equals, hashCode and toString methods cover the same eight fields, so instances
 * read from identical JSON compare equal and hash alike.
 */
package uulm.teamname.marvelous.gamelibrary.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;

import java.util.Objects;

/**
 * Holds the properties of an ingame character
 */
@JsonPropertyOrder({"characterID", "name", "HP", "MP", "AP", "meleeDamage", "rangeCombatDamage", "rangeCombatReach"})
public class CharacterProperties
{
    @NotNull
    @Positive
    public int characterID;

    @NotEmpty
    public String name;

    @NotNull
    @Positive
    public int HP;

    @NotNull
    @Positive
    public int MP;

    @NotNull
    @Positive
    public int AP;

    @NotNull
    @Positive
    public int meleeDamage;

    // Read from and written to the JSON key rangeCombatDamage, not the Java field name.
    @NotNull
    @Positive
    @JsonProperty("rangeCombatDamage")
    public int rangedDamage;

    // Bound to the JSON key rangeCombatReach.
    @NotNull
    @Positive
    @JsonProperty("rangeCombatReach")
    public int attackRange;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CharacterProperties that = (CharacterProperties) o;
        // Objects.equals lets two null names count as equal instead of throwing.
        return characterID == that.characterID && HP == that.HP && MP == that.MP && AP == that.AP && meleeDamage == that.meleeDamage && rangedDamage == that.rangedDamage && attackRange == that.attackRange && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, which the Arrays.hashCode in CharacterConfig relies on
        // for its elements.
        return Objects.hash(characterID, name, HP, MP, AP, meleeDamage, rangedDamage, attackRange);
    }

    @Override
    public String toString() {
        return "CharacterProperties{" +
                "characterID=" + characterID +
                ", name='" + name + '\'' +
                ", HP=" + HP +
                ", MP=" + MP +
                ", AP=" + AP +
                ", meleeDamage=" + meleeDamage +
                ", rangedDamage=" + rangedDamage +
                ", attackRange=" + attackRange +
                '}';
    }
}
