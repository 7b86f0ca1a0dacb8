/*
 * Validates a uri filter request and passes it to the client's enqueue as a UriFilteredOperation,
 * returning the PendingCall that enqueue gives back.
 */
package wearable;

import android.net.Uri;

import com.google.android.gms.wearable.c_2;

import apiclient.ApiClient;
import apiclient.PendingCall;
import util.ArgumentChecks;
import util.NullChecks;

public final class DataApiImpl implements c_2 {
    public final PendingCall<c_2.c_3> filterUri(ApiClient googleApiClient, Uri uri, int type) {
        boolean valid = true;
        NullChecks.checkNotNull(uri, "uri must not be null");
        // Only types 0 and 1 pass. For example, type 2 sets valid to false, and checkArgument then
        // receives false with the message.
        if (type != 0) {
            if (type == 1) {
                type = 1;
            } else {
                valid = false;
            }
        }
        ArgumentChecks.checkArgument(valid, "invalid filter type");
        return googleApiClient.enqueue(new UriFilteredOperation(this, googleApiClient, uri, type));
    }
}
