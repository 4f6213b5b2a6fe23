/*
 * Reads a position written as the two-element JSON array [x, y], the format IntVector2Serializer
 * writes, so [3, 5] becomes x 3 and y 5.
 */
package uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import uulm.teamname.marvelous.gamelibrary.IntVector2;

/**
 * Jackson deserializer that reads a position from the JSON array [x, y].
 */
public class IntVector2Deserializer extends StdDeserializer<IntVector2> {
    public IntVector2Deserializer() {
        this(null);
    }

    protected IntVector2Deserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public IntVector2 deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Elements after the second are ignored; an array with fewer than two elements throws
        // ArrayIndexOutOfBoundsException.
        int[] values = ctxt.readValue(p, int[].class);
        return new IntVector2(values[0], values[1]);
    }
}
