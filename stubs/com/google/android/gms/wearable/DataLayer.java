/*
 * Stand-in for the Wearable data layer of Google Play services (not available here): the phone
 * side and the watch side of this app run in one process, so this one node is both the sender and
 * its own connected peer. Data items are kept in memory under wear://<node>/<path>; each change and
 * each message is handed, on the main thread, to every WearableListenerService the manifest
 * declares with a matching DATA_CHANGED / MESSAGE_RECEIVED intent filter.
 */
package com.google.android.gms.wearable;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DataLayer {
    static final String NODE_ID = "local-node";
    private static DataLayer instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Uri, Item> items = new LinkedHashMap<>();
    private final Map<String, WearableListenerService> services = new HashMap<>();
    private int nextRequestId = 1;

    private DataLayer(Context context) {
        this.context = context.getApplicationContext();
    }

    static synchronized DataLayer get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DataLayer(context);
        }
        return instance;
    }

    synchronized DataItem put(PutDataRequest request) {
        Uri uri = new Uri.Builder().scheme("wear").authority(NODE_ID).path(request.getUri().getPath()).build();
        Item item = new Item(uri, request.getData());
        items.put(uri, item);
        // Every put is delivered, even with unchanged bytes; the real data layer sends no event
        // when the data is the same.
        deliverData(new Event(DataEvent.TYPE_CHANGED, item));
        return item;
    }

    synchronized int delete(Uri uri) {
        int count = 0;
        for (Iterator<Item> it = items.values().iterator(); it.hasNext(); ) {
            Item item = it.next();
            boolean sameNode = uri.getAuthority() == null || uri.getAuthority().equals(item.uri.getAuthority());
            if (sameNode && item.uri.getPath().equals(uri.getPath())) {
                it.remove();
                deliverData(new Event(DataEvent.TYPE_DELETED, item));
                count++;
            }
        }
        return count;
    }

    /** Returns the request id, or -1 when the node is not connected. */
    synchronized int send(String nodeId, String path, byte[] data) {
        if (!NODE_ID.equals(nodeId)) return -1;
        int requestId = nextRequestId++;
        Message message = new Message(requestId, path, data);
        Uri uri = new Uri.Builder().scheme("wear").authority(NODE_ID).path(path).build();
        for (String name : listeners("com.google.android.gms.wearable.MESSAGE_RECEIVED", uri)) {
            main.post(() -> service(name).onMessageReceived(message));
        }
        return requestId;
    }

    List<Node> connectedNodes() {
        return Collections.singletonList(new LocalNode());
    }

    private void deliverData(Event event) {
        for (String name : listeners("com.google.android.gms.wearable.DATA_CHANGED", event.item.uri)) {
            // Delivered on the main thread here; the library calls WearableListenerService on a
            // background thread.
            main.post(() -> service(name).onDataChanged(new DataEventBuffer(Collections.singletonList(event))));
        }
    }

    private List<String> listeners(String action, Uri uri) {
        Intent intent = new Intent(action, uri).setPackage(context.getPackageName());
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            names.add(info.serviceInfo.name);
        }
        return names;
    }

    /** Creates the service as the system would (attach, onCreate) and keeps it for later deliveries. */
    private WearableListenerService service(String name) {
        WearableListenerService service = services.get(name);
        if (service != null) return service;
        try {
            service = (WearableListenerService) Class.forName(name).getDeclaredConstructor().newInstance();
            Service.class.getDeclaredMethod("attach", Context.class, Class.forName("android.app.ActivityThread"),
                    String.class, IBinder.class, Application.class, Object.class)
                    .invoke(service, context, null, name, null, (Application) context, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start " + name, e);
        }
        service.onCreate();
        services.put(name, service);
        return service;
    }

    private static final class Item implements DataItem {
        private final Uri uri;
        private byte[] data;

        Item(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        @Override public Uri getUri() { return uri; }
        @Override public byte[] getData() { return data; }
        @Override public DataItem setData(byte[] data) { this.data = data; return this; }
        @Override public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
        @Override public DataItem freeze() { return this; }
        @Override public boolean isDataValid() { return true; }
        @Override public String toString() { return "DataItem " + uri + " (" + (data == null ? 0 : data.length) + " bytes)"; }
    }

    private static final class Event implements DataEvent {
        private final int type;
        private final Item item;

        Event(int type, Item item) {
            this.type = type;
            this.item = item;
        }

        @Override public DataItem getDataItem() { return item; }
        @Override public int getType() { return type; }
        @Override public DataEvent freeze() { return this; }
        @Override public boolean isDataValid() { return true; }
    }

    private static final class Message implements MessageEvent {
        private final int requestId;
        private final String path;
        private final byte[] data;

        Message(int requestId, String path, byte[] data) {
            this.requestId = requestId;
            this.path = path;
            this.data = data;
        }

        @Override public int getRequestId() { return requestId; }
        @Override public String getPath() { return path; }
        @Override public byte[] getData() { return data; }
        @Override public String getSourceNodeId() { return NODE_ID; }
    }

    private static final class LocalNode implements Node {
        @Override public String getId() { return NODE_ID; }
        @Override public String getDisplayName() { return "This device"; }
        @Override public boolean isNearby() { return true; }
    }
}
