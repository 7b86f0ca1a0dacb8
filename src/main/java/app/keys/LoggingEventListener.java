package app.keys;

import fm.b_2;
import fm.c_2;

public class LoggingEventListener implements EventListener {

    private static final b_2 log = c_2.i(LoggingEventListener.class);

    @Override
    public void onEnvironmentSet(final String environment) {
        log.k("Set environment: {}", environment);
    }

    @Override
    public void onEvent(Event event) {
        log.c("Send event {}", event.getMeta().getEventName());
    }

    @Override
    public void onStartup(String environment, int keyCount) {
        log.s("Startup event, environment: {], keyCount {}", environment, keyCount);
    }

    @Override
    public void onTimerStart(final Event.EventType type) {
        log.k("Starting event timer for event type {}", type);
    }

    @Override
    public void onIdle() {

    }

}
