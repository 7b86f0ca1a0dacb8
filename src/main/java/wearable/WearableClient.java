/*
 * Exposes data calls as Task objects. r counts items for a uri, and s sends a PutDataRequest. Each
 * is queued on the ApiClient returned by b() and adapted by TaskAdapter.
 */
package wearable;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.c_2;
import com.google.android.gms.wearable.d_2;

import apiclient.ApiClient;
import apiclient.ApiFacade;
import datalayer.DataEntry;
import tasks.Task;
import util.TaskAdapter;

public final class WearableClient extends d_2 {
    private final c_2 api = new DataApiImpl();

    public WearableClient(Context context, ApiFacade.Settings options) {
        super(context, options);
    }

    // region With tasks.Task API
    @Override
    public final Task<Integer> r(Uri uri) {
        com.google.android.gms.wearable.c_2 api = this.api;
        ApiClient googleApiClient = b();
        // r always passes filter type 0, and A extracts the int count from the c_3 result for the
        // Task.
        return TaskAdapter.toTask(((DataApiImpl) api).filterUri(googleApiClient, uri, 0), c_2.c_3::A);
    }

    @Override
    public final Task<DataEntry> s(PutDataRequest request) {
        com.google.android.gms.wearable.c_2 api = this.api;
        ApiClient googleApiClient = b();
        // Unlike r, this enqueues the operation directly rather than through a DataApiImpl method,
        // and e pulls the DataEntry out of the result.
        return TaskAdapter.toTask(googleApiClient.enqueue(new PutDataOperation((DataApiImpl) api, googleApiClient, request)), c_2.a_2::e);
    }
    // endregion
}
