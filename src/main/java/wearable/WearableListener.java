/*
 * Declares the listener callbacks that WearableListenerStub dispatches to by transaction code;
 * each one receives the object the stub read from the incoming Parcel.
 */
package wearable;

import android.os.IInterface;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.internal.zzas;
import com.google.android.gms.wearable.internal.zzbj;
import com.google.android.gms.wearable.internal.zzgp;
import com.google.android.gms.wearable.internal.zzhf;
import com.google.android.gms.wearable.internal.zzhg;
import com.google.android.gms.wearable.internal.zzk;
import com.google.android.gms.wearable.internal.zzn;

import java.util.List;

/**
 * Callbacks of the IWearableListener binder interface.
 */
public interface WearableListener extends IInterface {
    void onRpcRequest(zzhf message);

    void onDataHolderReceived(DataHolder dataHolder);

    void onNodeConnected(zzhg node);

    void onChannelOpenedResult(zzas nodes);

    void onAssetRequest(zzbj nodeInfo);

    void onMessageResult(zzgp message);

    void onCapabilityResult(zzk result);

    void onNodeDisconnected(zzhg node);

    /**
     * Called for code 5 with the list from createTypedArrayList rather than a single object.
     */
    void onNodesListed(List nodes);

    /**
     * callback is null when code 13 carries a null binder token.
     */
    void onRpcCall(zzgp request, RpcResponseCallbackProxy callback);

    void onConnectionResult(zzn connectionInfo);
}
