package wearable;

import com.google.android.gms.common.api.Status;

/**
 * Callback that does nothing in response to any status event.
 *
 * <p>For other events, the superclass unconditionally throws an {@link
 * UnsupportedOperationException}.
 */
final class StatusNoOpCallback extends WearableCallbackAdapter {
    /**
     * Status results are accepted and dropped; nothing is recorded or forwarded.
     */
    @Override
    public final void onStatus(Status status) {
    }
}
