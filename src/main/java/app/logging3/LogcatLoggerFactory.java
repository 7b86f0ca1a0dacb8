/*
 * Factory that builds a new logcat-backed logger for each requested name.
 */
package app.logging3;

import logging.AsmClient;
import logging.LoggerFactory;

public class LogcatLoggerFactory implements LoggerFactory {

    @Override
    public AsmClient createLogger(String name) {
        return new LogcatLogger(name);
    }
}
