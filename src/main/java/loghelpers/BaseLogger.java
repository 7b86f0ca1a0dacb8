package loghelpers;

import logging.AsmClient;

/**
 * Base of the named loggers: holds the name.
 */
public abstract class BaseLogger implements AsmClient {
    /**
     * Null until a subclass sets it.
     */
    protected String name;

    public String getName() {
        return name;
    }
}
