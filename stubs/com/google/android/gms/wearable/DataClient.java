/*
 * Stand-in for play-services-wearable's DataClient (Google Play services is not available
 * here): puts and deletes data items in the in-process data layer (DataLayer).
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DataClient {
    private final DataLayer layer;

    DataClient(DataLayer layer) {
        this.layer = layer;
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        return Tasks.forResult(layer.put(request));
    }

    public Task<Integer> deleteDataItems(Uri uri) {
        return Tasks.forResult(layer.delete(uri));
    }
}
