package wearable;

import callback.ResultCallback;

/**
 * Adapter which requires a single callback using the {@link ResultCallback} class, and calls it
 * only the first time a result is delivered.
 */
class OneShotResultCallback extends WearableCallbackAdapter {
    private ResultCallback callback;

    public OneShotResultCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Forwards only the first result. Clearing the field makes later calls no-ops and drops the
     * callback reference. If null was passed in, nothing is ever delivered.
     */
    public final void deliver(Object result) {
        ResultCallback callback = this.callback;
        if (callback != null) {
            callback.setResult(result);
            this.callback = null;
        }
    }
}
