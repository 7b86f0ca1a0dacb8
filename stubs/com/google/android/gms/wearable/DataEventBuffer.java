/*
 * Stand-in for play-services-wearable's DataEventBuffer (Google Play services is not available
 * here; the real one reads a DataHolder): the data events one delivery of DataLayer carries.
 */
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events;

    DataEventBuffer(List<DataEvent> events) {
        this.events = events;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }
}
