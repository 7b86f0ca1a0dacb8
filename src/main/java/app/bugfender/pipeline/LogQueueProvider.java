/*
 * Hands out the storage's log queue, so pipeline code can reach persisted log entries through the
 * generic QueueProvider interface.
 */
package app.bugfender.pipeline;

import model.LogEntry;
import storage.PersistentQueue;
import storage.Storage;

public class LogQueueProvider implements QueueProvider<LogEntry> {
    private final Storage storage;

    public LogQueueProvider(Storage storage) {
        this.storage = storage;
    }

    @Override
    public PersistentQueue<LogEntry> getQueue() {
        return storage.getLogQueue();
    }
}
