package app.json2;

import com.fasterxml.jackson.databind.b0_2;
import com.fasterxml.jackson.databind.m_2;

import java.lang.reflect.Type;

/**
 * Creates handler nodes for a given type.
 */
public interface JsonHandlerFactory {
    /**
     * Creates the node for the given type.
     */
    m_2 createHandler(b0_2 handler, Type type);

    /**
     * Creates the node for the given type, with an additional flag.
     */
    m_2 createHandlerWithFlag(b0_2 handler, Type type,
                                                                         boolean multiType);
}
