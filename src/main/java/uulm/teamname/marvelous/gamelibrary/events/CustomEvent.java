/*
 * Carries a free-form event: a team identifier string plus a map of named values, checked and
 * compared like the other event classes. check() adds only one rule: for the CustomEvent type the
 * content map must be present. The identifier is never required.
 */
package uulm.teamname.marvelous.gamelibrary.events;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashMap;
import java.util.Objects;

import uulm.teamname.marvelous.gamelibrary.json.ingame.deserialize.EventDeserializer;
import uulm.teamname.marvelous.gamelibrary.json.ingame.serialize.EventSerializer;

/**
 * An Event that can be build by an AI to provide its own events
 */
@JsonDeserialize(using = EventDeserializer.class)
@JsonSerialize(using = EventSerializer.class)
public class CustomEvent extends Event{

    /*
     * Team/AI identifier to distinguish between different custom events.
     */
    public String teamIdentifier;

    /*
     * Custom content of the event, stored in a hashmap.
     */
    public HashMap<String, Object> customContent;

    /**
     * With type CustomEvent a null map fails but an empty map passes; any other type needs only
     * the base check.
     */
    @Override
    public boolean check() {
        if (!super.check()) {
            return false;
        }
        switch (type) {
            case CustomEvent:
                if (customContent == null) {
                    return false;
                }
                break;
        }
        return true;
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
        CustomEvent that = (CustomEvent) o;
        // Map equality is by entries, so two events with equal keys and values compare equal even
        // when they hold different HashMap instances.
        return Objects.equals(teamIdentifier, that.teamIdentifier) && Objects.equals(customContent, that.customContent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), teamIdentifier, customContent);
    }

    @Override
    public String toString() {
        return "CustomEvent{" + "eventType=" + type + ", teamIdentifier='" + teamIdentifier + '\'' + ", customContent=" +
                customContent + '}';
    }
}
