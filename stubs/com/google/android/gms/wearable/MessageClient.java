/*
 * Stand-in for play-services-wearable's MessageClient (Google Play services is not available
 * here): sends a message to a node of the in-process data layer (DataLayer).
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {
    private final DataLayer layer;

    MessageClient(DataLayer layer) {
        this.layer = layer;
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        int requestId = layer.send(nodeId, path, data);
        if (requestId < 0) {
            return Tasks.forException(new ApiException(new Status(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED)));
        }
        return Tasks.forResult(requestId);
    }
}
