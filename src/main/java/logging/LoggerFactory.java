package logging;

import app.logging3.LogcatLoggerFactory;

/**
 * Makes the named loggers; {@link #getLogger(Class)} names one after a class.
 */
public interface LoggerFactory {
    AsmClient createLogger(String name);

    /**
     * Each call makes a new logger, named by the fully qualified class name.
     */
    static AsmClient getLogger(Class<?> type) {
        return new LogcatLoggerFactory().createLogger(type.getName());
    }
}
