/*
 * Holds an event's state and a mutable attribute map filled from constructor entries. Numeric
 * attributes default to empty, so subclasses override getNumericAttributes to report counters.
 */
package app.keys;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BaseEvent implements Event {

    private final Map<String, Object> attributes = new HashMap<>();

    private final State state;

    public BaseEvent(State state) {
        this.state = state;
    }

    /**
     * Entries are copied in order, so a repeated key keeps its last value, and a null varargs
     * array leaves the map empty.
     */
    public BaseEvent(State state, Map.Entry<String, Object>... attributes) {
        this.state = state;
        if (attributes != null) {
            for (Map.Entry<String, Object> attribute : attributes) {
                this.attributes.put(attribute.getKey(), attribute.getValue());
            }
        }
    }

    @Override
    public Map<String, ? extends Number> getNumericAttributes() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public State getState() {
        return state;
    }
}
