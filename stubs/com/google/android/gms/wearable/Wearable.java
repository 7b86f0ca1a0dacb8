/*
 * Stand-in for play-services-wearable's Wearable entry point (Google Play services is not
 * available here): hands out clients of the in-process data layer (DataLayer).
 */
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {
    private Wearable() {
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient(DataLayer.get(context));
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient(DataLayer.get(context));
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient(DataLayer.get(context));
    }
}
