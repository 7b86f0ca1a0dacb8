/*
 * Turns a zzdr into a CountResult and hands it to the wrapped ResultCallback, which receives at
 * most one result.
 */
package wearable;

import com.google.android.gms.wearable.internal.zzdr;

import callback.ResultCallback;

final class StatusPairCallback extends OneShotResultCallback {
    public StatusPairCallback(ResultCallback callback) {
        super(callback);
    }

    @Override
    public final void onStatusPair(zzdr pair) {
        deliver(new CountResult(StatusFactory.createStatus(pair.a), pair.b));
    }
}
