/*
 * Listens for traffic from a paired wearable. Reply-path messages carry a DataMap whose fields are
 * posted with this device's id through PushReplyClient, and the acceptance is recorded in
 * AppSettings. Sync-accounts messages compare the wearable's data_version with the stored one. On
 * a mismatch the service stamps a new version from the current time and sends an account snapshot
 * back under that version. Deleted data items on notify paths cancel the notification tagged with
 * that path.
 */
package secureauth.android.token.wear;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import lib.auth.client.core.api.PushReplyClient;
import lib.auth.client.core.api.PushReplyException;
import lib.auth.client.core.api.PushReplyResponse;
import lib.auth.client.core.util.Logger;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Iterator;

import secureauth.android.token.common.wear.WearDataSender;
import app.route.PathRouter;
import secureauth.android.token.config.AppSettings;
import secureauth.android.token.callback.ResponseCallback;
import secureauth.android.token.util.AppInitializer;
import secureauth.android.token.provider.AccountSnapshots;
import secureauth.android.token.AccountStore;

public class WearableReceiverService extends WearableListenerService {

  @Override
  public void onMessageReceived(MessageEvent messageEvent) {
    String path = messageEvent.getPath();
    if (PathRouter.isReplyPath(path)) {
      // acceptance data for a particular request received
      final String deviceId = AppInitializer.getDeviceId(WearableReceiverService.this);
      final DataMap data = DataMap.fromByteArray(messageEvent.getData());
      // Missing fields default to an empty string, so a malformed message is still forwarded
      // rather than rejected here.
      final String id = data.getString("id", "");
      final String cloud = data.getString("cloud", "");
      final String cb = data.getString("cb", "");
      final String reply = data.getString("reply", "");

      PushReplyResponse response = null;
      try {
        response = PushReplyClient.sendReply(cloud, cb, id, deviceId, reply, new ResponseCallback());
        final AppSettings settings = AppSettings.getInstance(WearableReceiverService.this);
        final String type = data.getString("type", "");
        final String provider = data.getString("provider", "");
        final String realm = data.getString("realm", "");
        // The acceptance is recorded whenever sendReply returns without throwing, even if the
        // returned response reports failure.
        settings.recordAcceptance(type, provider, realm);
      } catch (PushReplyException e) {
        Logger.debug(this, "Failed sending push to accept response", e);
      }

      // The response stays null when sendReply threw, in which case only the debug log above
      // records the failure.
      if (response != null)
      {
        if (response.isSuccess())
        {
          Logger.info(WearableReceiverService.this, "Push to accept reply succeeded");
        }
        else
        {
          Logger.warn(WearableReceiverService.this, "Push to accept reply request failed with status code: " + response.getStatusCode());
        }
      }
      
    } else if (PathRouter.isSyncAccountsPath(path)) {
      final Context context = this.getApplicationContext();
      // A message without data_version yields -1, which mismatches any stored version except -1
      // and so forces a resend.
      final long syncId = DataMap.fromByteArray(messageEvent.getData()).getLong("data_version", -1L);

      if (AccountStore.getInstance(context).getDataVersion() != syncId) {
        // The new version is stored before sending, so a later request carrying this same version
        // counts as in sync and does not trigger another snapshot.
        final long version = System.currentTimeMillis();
        AccountStore.getInstance(context).setDataVersion(version);
        
        WearDataSender.send(context, "/sync_accounts", AccountSnapshots.snapshot(context), version);
      }
    } else {
      // Paths that match neither route go to the superclass handler.
      super.onMessageReceived(messageEvent);
    }
  }

  @Override
  public void onDataChanged(DataEventBuffer dataEvents) {
    for (Iterator<DataEvent> iterator = dataEvents.iterator(); iterator.hasNext();) {
      final DataEvent event = iterator.next();

      final Uri uri = event.getDataItem().getUri();
      final String path = uri.getPath();

      // Events on any path other than a notify path are skipped.
      if (!PathRouter.isNotifyPath(path)) {
        continue;
      }

      if (event.getType() == DataEvent.TYPE_CHANGED) {
        Logger.debug(this, "Got wearable data changed event");
      } else if (event.getType() == DataEvent.TYPE_DELETED) {
        // Cancels the notification posted with the data item's path as its tag and 0 as its id,
        // which clears the phone-side notification once the wearable deletes the item.
        Logger.debug(this, "Got wearable data deleted event");
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(path, 0);
      }

    }
  }

}
