/*
 * Gives every WearableCallbackBase event handler a body that throws UnsupportedOperationException,
 * so a subclass overrides only the events it expects and any other event fails loudly. Handlers
 * declared final can never be overridden, so those events throw in every subclass. The others stay
 * open: StatusNoOpCallback overrides onStatus and StatusPairCallback overrides onStatusPair.
 * OneShotResultCallback extends this class with a deliver method that passes one result to a
 * ResultCallback.
 */
package wearable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.internal.zzca;
import com.google.android.gms.wearable.internal.zzcc;
import com.google.android.gms.wearable.internal.zzcg;
import com.google.android.gms.wearable.internal.zzcl;
import com.google.android.gms.wearable.internal.zzdr;
import com.google.android.gms.wearable.internal.zzdv;
import com.google.android.gms.wearable.internal.zzdx;
import com.google.android.gms.wearable.internal.zzdz;
import com.google.android.gms.wearable.internal.zzeb;
import com.google.android.gms.wearable.internal.zzed;
import com.google.android.gms.wearable.internal.zzef;
import com.google.android.gms.wearable.internal.zzei;
import com.google.android.gms.wearable.internal.zzek;
import com.google.android.gms.wearable.internal.zzem;
import com.google.android.gms.wearable.internal.zzen;
import com.google.android.gms.wearable.internal.zzep;
import com.google.android.gms.wearable.internal.zzer;
import com.google.android.gms.wearable.internal.zzet;
import com.google.android.gms.wearable.internal.zzev;
import com.google.android.gms.wearable.internal.zzex;
import com.google.android.gms.wearable.internal.zzez;
import com.google.android.gms.wearable.internal.zzfb;
import com.google.android.gms.wearable.internal.zzfd;
import com.google.android.gms.wearable.internal.zzff;
import com.google.android.gms.wearable.internal.zzfh;
import com.google.android.gms.wearable.internal.zzfj;
import com.google.android.gms.wearable.internal.zzh;
import com.google.android.gms.wearable.internal.zzhi;
import com.google.android.gms.wearable.internal.zzhm;
import com.google.android.gms.wearable.internal.zzho;
import com.google.android.gms.wearable.internal.zzhs;
import com.google.android.gms.wearable.internal.zzhw;
import com.google.android.gms.wearable.internal.zzhy;
import com.google.android.gms.wearable.internal.zzic;
import com.google.android.gms.wearable.internal.zzs;
import com.google.android.gms.wearable.internal.zzx;

/**
 * Adapter that throws {@link UnsupportedOperationException} for all methods.
 *
 * <p>This can be used as a base class to create a {@link WearableCallback} which only implements
 * one particular callback.
 */
public class WearableCallbackAdapter extends WearableCallbackBase {
    /**
     * Not final: a subclass may override it to take the DataHolder; otherwise it throws.
     */
    @Override
    public void onDataChanged(DataHolder dataHolder) {
        throw new UnsupportedOperationException();
    }

    /**
     * Final, so a zzdx reaching any subclass always throws; to accept it, the modifier has to
     * change here.
     */
    @Override
    public final void onAppTheme(zzdx event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onChannelInput(zzez input) {
        throw new UnsupportedOperationException();
    }

    /**
     * Deprecated as well as final, so a zzei event always throws.
     */
    @Override
    @Deprecated
    public final void onConnectedNodes(zzei list) {
        throw new UnsupportedOperationException();
    }

    /**
     * Open to override; a subclass that does not take the zzet still throws.
     */
    @Override
    public void onMessage(zzet message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCapability(zzhs event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onEvent(zzcl event) {
        throw new UnsupportedOperationException();
    }

    /**
     * Overridden by StatusNoOpCallback to ignore the status; in this class it throws.
     */
    @Override
    public void onStatus(Status status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onConnectionInfo(zzhi info) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onPeerNode(zzcg node) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onChannelInfo(zzen info) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onStorageInfo(zzho info) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onNodeCapability(zzca info) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onTransfer(zzff info) {
        throw new UnsupportedOperationException();
    }

    /**
     * Final: a zzdz event throws in every subclass.
     */
    @Override
    public final void onAssetResult(zzdz event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onChannelOpenedEvent(zzev info) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onConfig(zzh config) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onFileReceived(zzek input) {
        throw new UnsupportedOperationException();
    }

    /**
     * onNodeChanged and onPeerNode both take a zzcg but are separate overrides, so overriding one
     * leaves the other throwing.
     */
    @Override
    public void onNodeChanged(zzcg input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onDeviceInfo(zzeb info) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onStreamEvent(zzhy result) {
        throw new UnsupportedOperationException();
    }

    /**
     * Final: a zzic event throws in every subclass.
     */
    @Override
    public final void onTransferState(zzic event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onChannelClosedEvent(zzep event) {
        throw new UnsupportedOperationException();
    }

    /**
     * Final: a zzs event throws in every subclass.
     */
    @Override
    public final void onBootstrap(zzs task) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onWatchface(zzhw event) {
        throw new UnsupportedOperationException();
    }

    /**
     * Final: a zzfh event throws in every subclass.
     */
    @Override
    public final void onDataItem(zzfh request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onNodeList(zzcc event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onChannelRequest(zzed event) {
        throw new UnsupportedOperationException();
    }

    /**
     * Final: a zzx, the type IntBoolCreator2 builds, throws if it reaches any subclass.
     */
    @Override
    public final void onLinkResult(zzx event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onRemoteResult(zzfb info) {
        throw new UnsupportedOperationException();
    }

    /**
     * Open for a subclass that takes the zzdv built by ConnectedListCreator.
     */
    @Override
    public void onConnectedList(zzdv input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onRemoteEvent(zzem event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onRemoteFlag(zzex event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onRemoteCommand(zzer event) {
        throw new UnsupportedOperationException();
    }

    /**
     * Overridden by StatusPairCallback, which turns the zzdr into a CountResult.
     */
    @Override
    public void onStatusPair(zzdr event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onFileResult(zzfj event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onDataRequest(zzhm result) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onTaskResult(zzef info) {
        throw new UnsupportedOperationException();
    }

    /**
     * The zzfd argument is ignored here; only a subclass override reads it.
     */
    @Override
    public void onTask(zzfd handler) {
        throw new UnsupportedOperationException();
    }
}
