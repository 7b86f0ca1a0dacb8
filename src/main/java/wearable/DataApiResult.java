/*
 * Immutable holder of a Status and a DataEntry, returned as c_2.a_2 so that callers read the entry
 * through e() and the status through getStatus().
 */
package wearable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.c_2;

import datalayer.DataEntry;

public final class DataApiResult implements c_2.a_2 {
    private final DataEntry result;
    private final Status status;

    public DataApiResult(Status status, DataEntry result) {
        this.status = status;
        this.result = result;
    }

    @Override
    public final DataEntry e() {
        return this.result;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
