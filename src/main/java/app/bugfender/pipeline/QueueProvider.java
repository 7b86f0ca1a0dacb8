/*
 * Source of the persistent queue that holds one kind of message.
 */
package app.bugfender.pipeline;

import storage.PersistentQueue;

public interface QueueProvider<T> {
    PersistentQueue<T> getQueue();
}
