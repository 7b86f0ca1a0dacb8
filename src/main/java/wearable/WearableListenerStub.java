/*
 * Receives IWearableListener transactions and routes each to a WearableListener method. b switches
 * on the transaction code, reads the argument from the Parcel, passes the parcel to c1_2.b and
 * then calls the matching callback. Codes 1 to 9, 13 and 16 reach a listener method; codes 14, 15
 * and 17 read their argument and stop there; any other code returns false. No reply is written for
 * any code.
 */
package wearable;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.internal.zzas;
import com.google.android.gms.wearable.internal.zzbj;
import com.google.android.gms.wearable.internal.zzcj;
import com.google.android.gms.wearable.internal.zzcl;
import com.google.android.gms.wearable.internal.zzgp;
import com.google.android.gms.wearable.internal.zzhf;
import com.google.android.gms.wearable.internal.zzhg;
import com.google.android.gms.wearable.internal.zzhu;
import com.google.android.gms.wearable.internal.zzk;
import com.google.android.gms.wearable.internal.zzn;

import java.util.ArrayList;

/**
 * Base class for Binder stubs (server side IPC receivers) for IWearableListener.
 */
public abstract class WearableListenerStub extends com.google.android.gms.internal.wearable.b0_2 implements WearableListener {
    public WearableListenerStub() {
        // The descriptor names the interface these transactions belong to.
        super("com.google.android.gms.wearable.internal.IWearableListener");
    }

    @Override
    protected final boolean b(int i, Parcel data, Parcel reply, int id) {
        switch (i) {
            case 1: {
                DataHolder dataHolder = (DataHolder) com.google.android.gms.internal.wearable.c1_2.a(data, DataHolder.CREATOR);
                com.google.android.gms.internal.wearable.c1_2.b(data);
                onDataHolderReceived(dataHolder);
                break;
            }
            // Code 2 sends a zzgp to onMessageResult; code 13 reads the same type but calls
            // onRpcCall.
            case 2: {
                zzgp message = (zzgp) com.google.android.gms.internal.wearable.c1_2.a(data, zzgp.CREATOR);
                com.google.android.gms.internal.wearable.c1_2.b(data);
                onMessageResult(message);
                break;
            }
            // Codes 3 and 4 read the same zzhg type, with 3 going to onNodeDisconnected and 4 to
            // onNodeConnected, so swapping the labels swaps the callbacks.
            case 3: {
                zzhg node = (zzhg) com.google.android.gms.internal.wearable.c1_2.a(data, zzhg.CREATOR);
                com.google.android.gms.internal.wearable.c1_2.b(data);
                onNodeDisconnected(node);
                break;
            }
            case 4: {
                zzhg node = (zzhg) com.google.android.gms.internal.wearable.c1_2.a(data, zzhg.CREATOR);
                com.google.android.gms.internal.wearable.c1_2.b(data);
                onNodeConnected(node);
                break;
            }
            case 5: {
                // Code 5 carries a typed list of zzhg, not one object: a zero length gives an
                // empty ArrayList and a length of -1 gives null.
                ArrayList nodes = data.createTypedArrayList(zzhg.CREATOR);
                com.google.android.gms.internal.wearable.c1_2.b(data);
                onNodesListed(nodes);
                break;
            }
            case 6: {
                zzn connectionInfo = (zzn) com.google.android.gms.internal.wearable.c1_2.a(data, zzn.CREATOR);
                com.google.android.gms.internal.wearable.c1_2.b(data);
                onConnectionResult(connectionInfo);
                break;
            }
            case 7: {
                zzbj nodeInfo = (zzbj) com.google.android.gms.internal.wearable.c1_2.a(data, zzbj.CREATOR);
                com.google.android.gms.internal.wearable.c1_2.b(data);
                onAssetRequest(nodeInfo);
                break;
            }
            case 8: {
                zzas nodes = (zzas) com.google.android.gms.internal.wearable.c1_2.a(data, zzas.CREATOR);
                com.google.android.gms.internal.wearable.c1_2.b(data);
                onChannelOpenedResult(nodes);
                break;
            }
            case 9: {
                zzk result = (zzk) com.google.android.gms.internal.wearable.c1_2.a(data, zzk.CREATOR);
                com.google.android.gms.internal.wearable.c1_2.b(data);
                onCapabilityResult(result);
                break;
            }
            case 13: {
                // The read order is fixed: the zzgp comes first, then the binder token.
                zzgp request = (zzgp) com.google.android.gms.internal.wearable.c1_2.a(data, zzgp.CREATOR);
                IBinder token = data.readStrongBinder();
                RpcResponseCallbackProxy callback;
                // A null token gives a null callback, which onRpcCall receives as is.
                if (token == null) {
                    callback = null;
                } else {
                    // queryLocalInterface returns the local object when the token lives in this
                    // process under that descriptor. If that object is a RpcResponseCallbackProxy
                    // it is reused; otherwise, including the null returned for a remote binder,
                    // the token is wrapped in a new proxy.
                    IInterface iface = token.queryLocalInterface("com.google.android.gms.wearable.internal.IRpcResponseCallback");
                    callback = iface instanceof RpcResponseCallbackProxy ? (RpcResponseCallbackProxy) iface : new RpcResponseCallbackProxy(token);
                }
                com.google.android.gms.internal.wearable.c1_2.b(data);
                onRpcCall(request, callback);
                break;
            }
            case 14: {
                // Codes 14, 15 and 17 read their argument, but no listener method is called and
                // the object is dropped.
                zzcl connectionResult = (zzcl) com.google.android.gms.internal.wearable.c1_2.a(data, zzcl.CREATOR);
                com.google.android.gms.internal.wearable.c1_2.b(data);
                break;
            }
            case 15: {
                zzcj nodeInfo = (zzcj) com.google.android.gms.internal.wearable.c1_2.a(data, zzcj.CREATOR);
                com.google.android.gms.internal.wearable.c1_2.b(data);
                break;
            }
            case 16: {
                zzhf nodes = (zzhf) com.google.android.gms.internal.wearable.c1_2.a(data, zzhf.CREATOR);
                com.google.android.gms.internal.wearable.c1_2.b(data);
                onRpcRequest(nodes);
                break;
            }
            case 17: {
                zzhu info = (zzhu) com.google.android.gms.internal.wearable.c1_2.a(data, zzhu.CREATOR);
                com.google.android.gms.internal.wearable.c1_2.b(data);
                break;
            }
            // Unlisted codes, such as 10, 11 or 12, return false without reading data.
            default:
                return false;
        }
        return true;
    }
}
