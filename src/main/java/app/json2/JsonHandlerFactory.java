package app.json2;

import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.JsonNode;

import java.lang.reflect.Type;

/**
 * Creates handler nodes for a given type.
 */
public interface JsonHandlerFactory {
    /**
     * Creates the node for the given type.
     */
    JsonNode createHandler(SerializerProvider handler, Type type);

    /**
     * Creates the node for the given type, with an additional flag.
     */
    JsonNode createHandlerWithFlag(SerializerProvider handler, Type type,
                                                                         boolean multiType);
}
