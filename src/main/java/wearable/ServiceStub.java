/*
 * Marshals four wearable calls into Parcels for the IWearableService binder. Each method takes a
 * parcel from e(), writes the callback binder first and then its arguments, and passes the parcel
 * to b with a fixed transaction code: 16, 41, 6 or 12.
 */
package wearable;

import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.internal.zzf;

/**
 * Client-side proxy for IWearableService.
 */
public final class ServiceStub extends com.google.android.gms.internal.wearable.a_2 {
    ServiceStub(IBinder delegate) {
        // The descriptor string ties this proxy to that interface name.
        super(delegate, "com.google.android.gms.wearable.internal.IWearableService");
    }

    public final void addListener(WearableCallback connected, zzf request) throws RemoteException {
        Parcel data = e();
        int flags = com.google.android.gms.internal.wearable.c1_2.b;
        data.writeStrongBinder((IBinder) connected);
        com.google.android.gms.internal.wearable.c1_2.c(data, request);
        b(16, data);
    }

    public final void transferFile(WearableCallback client, Uri uri, int i) throws RemoteException {
        Parcel data = e();
        int flags = com.google.android.gms.internal.wearable.c1_2.b;
        data.writeStrongBinder((IBinder) client);
        com.google.android.gms.internal.wearable.c1_2.c(data, uri);
        // The int goes last, after the Uri; the write order is the call's layout, so reordering
        // changes what is sent.
        data.writeInt(i);
        b(41, data);
    }

    public final void putData(
            WearableCallback client, PutDataRequest request)
            throws RemoteException {
        Parcel data = e();
        int flags = com.google.android.gms.internal.wearable.c1_2.b;
        data.writeStrongBinder((IBinder) client);
        com.google.android.gms.internal.wearable.c1_2.c(data, request);
        b(6, data);
    }

    public final void sendMessage(
            WearableCallback callback, String path, String nodeId, byte[] data) throws RemoteException {
        Parcel parcel = e();
        int flags = com.google.android.gms.internal.wearable.c1_2.b;
        parcel.writeStrongBinder((IBinder) callback);
        // path, nodeId and data follow the callback in that order; any change to the order changes
        // what the receiver reads.
        parcel.writeString(path);
        parcel.writeString(nodeId);
        parcel.writeByteArray(data);
        b(12, parcel);
    }
}
