/*
 * Supplies the storage's issue queue as the persistent queue for crash reports; its only state is
 * the Storage it was given.
 */
package app.bugfender.pipeline;

import model.Issue;
import storage.PersistentQueue;
import storage.Storage;

public class CrashQueueProvider implements QueueProvider<Issue> {
    private final Storage storage;

    public CrashQueueProvider(Storage storage) {
        this.storage = storage;
    }

    @Override
    public PersistentQueue<Issue> getQueue() {
        return storage.getIssueQueue();
    }

}
