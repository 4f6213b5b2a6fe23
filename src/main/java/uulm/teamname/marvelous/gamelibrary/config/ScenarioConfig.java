package uulm.teamname.marvelous.gamelibrary.config;

import jakarta.validation.constraints.NotEmpty;

import java.util.Arrays;
import java.util.Objects;

/**
 * Stores the schema of the game board of a single scenario
 */
public class ScenarioConfig
{
    // the schema of the game board which consists of fields constructed of
    // different field types (see FieldType)
    @NotEmpty
    public FieldType[][] scenario;

    // the author of the scenario
    @NotEmpty
    public String author;

    // the name of the scenario
    @NotEmpty
    public String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScenarioConfig that = (ScenarioConfig) o;
        // deepEquals compares the rows element by element. Plain equals on a two-dimensional array
        // would only compare references.
        return Arrays.deepEquals(scenario, that.scenario) && Objects.equals(author, that.author) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(author, name);
        // deepHashCode matches the deepEquals comparison, so equal boards hash equally.
        result = 31 * result + Arrays.deepHashCode(scenario);
        return result;
    }

    @Override
    public String toString() {
        // deepToString prints the nested rows rather than array references.
        return "ScenarioConfig{" +
                "scenario=" + Arrays.deepToString(scenario) +
                ", author='" + author + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
