/*
 * A setup step that, when created, prepares the endpoint store and notifies the event listener,
 * then returns a result handler bound to the caller's callback.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import logging.AsmClient;
import logging.LoggerFactory;

public class PrepareTask implements SetupTask {

    private static final AsmClient log = LoggerFactory.getLogger(PrepareTask.class);

    private final MobileKeysCallback callback;
    private final EventListener eventListener;
    private final EndpointStore endpointStore;

    public PrepareTask(MobileKeysCallback callback, EventListener eventListener, EndpointStore endpointStore) {
        this.callback = callback;
        this.eventListener = eventListener;
        this.endpointStore = endpointStore;
    }

    @Override
    public ResultHandler createTask() {
        // The store is prepared before the listener is notified, and both happen on every
        // createTask call.
        endpointStore.prepare();
        eventListener.notifyPrepare();
        return new TransactionResult(callback);
    }
}
