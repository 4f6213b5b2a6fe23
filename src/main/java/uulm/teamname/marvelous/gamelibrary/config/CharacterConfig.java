package uulm.teamname.marvelous.gamelibrary.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Size;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uulm.teamname.marvelous.gamelibrary.Tuple;

/**
 * Stores and provides the properties of all configured characters
 */
public class CharacterConfig
{
    /**
     * all Characters stored in an array before they are made accessible via a property map
     */
    @NotEmpty
    @Valid
    @Size(min=24, message = "has less than 24 characters")
    public CharacterProperties[] characters;

    /**
     * contains the properties of all characters mapped to their names
     */
    @JsonIgnore
    private Map<String, CharacterProperties> propertyMap;

    /**
     * unmodifiable version of the property map, used to ensure immutability
     */
    @JsonIgnore
    private Map<String, CharacterProperties> unmodifiablePropertyMap;

    /**
     * provides the properties of characters from their ids
     */
    @JsonIgnore
    private Map<Integer, CharacterProperties> idToCharacter;

    /**
     *
     * @return an unmodifiable version of the propertyMap
     */
    @JsonIgnore
    public Map<String, CharacterProperties> getMap(){
        // build property map and freeze it
        if (propertyMap == null){
            // The map is built lazily on the first call and reused afterwards. If two entries
            // share a name, the later one wins.
            propertyMap = new HashMap<>();
            for (CharacterProperties property : characters) {
                propertyMap.put(property.name, property);
            }
            // The wrapper is a view of propertyMap. Changes to characters after the first call are
            // not reflected.
            unmodifiablePropertyMap = Collections.unmodifiableMap(propertyMap);
        }
        return unmodifiablePropertyMap; // only return unmodifiable version of property map to ensure immutability
    }

    /**
     *
     * @return a map having character IDs as keys and their properties as values
     */
    @JsonIgnore
    public Map<Integer, CharacterProperties> getIDMap(){
        // The map is built lazily and keyed by characterID; duplicate IDs keep the later entry.
        // Unlike getMap, this returns the backing HashMap itself.
        if (idToCharacter == null){
            idToCharacter = new HashMap<>();
            for (CharacterProperties property : characters) {
                idToCharacter.put(property.characterID, property);
            }
        }
        return idToCharacter;
    }

    /**
     * Creates two disjoint sets with a given number of elements for both sets from the CharacterProperties in the configuration.
     *
     * @param size size of each set
     * @return null if size is larger than the half of the number of available character properties or disjoint sets
     */
    @JsonIgnore
    public Tuple<CharacterProperties[],CharacterProperties[]> getDisjointSetsOfPropertiesOfSize(int size){
        // Example: with 24 characters, size 12 fits and size 13 returns null. A negative size
        // passes this check and then fails in subList.
        if (2*size > characters.length) return null;

        // Arrays.asList is a view over characters, so the shuffle below reorders the characters
        // array itself.
        List<CharacterProperties> characterList = Arrays.asList(characters);

        // randomly shuffle the characters
        Collections.shuffle(characterList);

        // return subList as array
        return Tuple.of(
                characterList.subList(0,size).toArray(new CharacterProperties[0]),
                characterList.subList(size,2*size).toArray(new CharacterProperties[0]));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CharacterConfig that = (CharacterConfig) o;
        // The maps are caches built from characters on demand, so only characters take part.
        return Arrays.equals(characters, that.characters);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(characters);
    }
}
