/*
 * Immutable pair of a Status and an int count, exposed through c_3 so that A() returns the count
 * and getStatus() the status.
 */
package wearable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.c_2;

public final class CountResult implements c_2.c_3 {
    private final int count;
    private final Status status;

    public CountResult(Status status, int count) {
        this.status = status;
        this.count = count;
    }

    @Override
    public final int A() {
        return this.count;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
