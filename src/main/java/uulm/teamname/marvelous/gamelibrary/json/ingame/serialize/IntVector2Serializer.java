/*
 * Writes a position as the two-element JSON array [x, y], the form that IntVector2Deserializer
 * reads back.
 */
package uulm.teamname.marvelous.gamelibrary.json.ingame.serialize;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import uulm.teamname.marvelous.gamelibrary.IntVector2;

/**
 * Jackson serializer that writes a position as the JSON array [x, y].
 */
public class IntVector2Serializer extends StdSerializer<IntVector2> {
    public IntVector2Serializer() {
        this(null);
    }

    protected IntVector2Serializer(Class<IntVector2> t) {
        super(t);
    }

    @Override
    public void serialize(IntVector2 value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Offset 0 and length 2 write both elements, so x 3 and y 5 become [3,5].
        gen.writeArray(new int[] {value.getX(), value.getY()}, 0, 2);
    }
}
