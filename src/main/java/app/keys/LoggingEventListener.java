/*
 * Implements the event listener by writing each callback to the log. Environment changes, startup
 * and timer starts are logged at info level. Events are logged at debug level, and idle
 * notifications are ignored.
 */
package app.keys;

import logging.AsmClient;
import logging.LoggerFactory;

public class LoggingEventListener implements EventListener {

    private static final AsmClient log = LoggerFactory.getLogger(LoggingEventListener.class);

    @Override
    public void onEnvironmentSet(final String environment) {
        log.info("Set environment: {}", environment);
    }

    @Override
    public void onEvent(Event event) {
        // Only the event name from the event's metadata is logged.
        log.debug("Send event {}", event.getMeta().getEventName());
    }

    @Override
    public void onStartup(String environment, int keyCount) {
        log.info("Startup event, environment: {], keyCount {}", environment, keyCount);
    }

    @Override
    public void onTimerStart(final Event.EventType type) {
        log.info("Starting event timer for event type {}", type);
    }

    @Override
    public void onIdle() {

    }

}
