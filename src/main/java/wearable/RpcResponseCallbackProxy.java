/*
 * Writes an RPC response flag and byte payload into a parcel and hands the parcel to d with code
 * 1. The wrapped binder is tagged with the interface descriptor passed to the superclass.
 */
package wearable;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.wearable.a_2;
import com.google.android.gms.internal.wearable.c1_2;

public final class RpcResponseCallbackProxy extends a_2 {
    RpcResponseCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.wearable.internal.IRpcResponseCallback");
    }

    public final void sendRpcResponse(boolean result, byte[] data) throws RemoteException {
        Parcel parcel = e();
        int i = c1_2.b;
        // The boolean is written as the int 1 or 0, and it must precede the byte array because a
        // Parcel is read back in write order.
        parcel.writeInt(result ? 1 : 0);
        parcel.writeByteArray(data);
        d(1, parcel);
    }
}
