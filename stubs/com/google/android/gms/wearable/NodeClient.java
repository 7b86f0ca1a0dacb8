/*
 * Stand-in for play-services-wearable's NodeClient (Google Play services is not available
 * here): lists the nodes of the in-process data layer (DataLayer).
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class NodeClient {
    private final DataLayer layer;

    NodeClient(DataLayer layer) {
        this.layer = layer;
    }

    public Task<List<Node>> getConnectedNodes() {
        return Tasks.forResult(layer.connectedNodes());
    }
}
