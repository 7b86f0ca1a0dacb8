package secureauth.android.token.common.wear

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.wearable.Wearable

/**
 * Removes the data item behind a dismissed request notification, so the other side sees it as
 * deleted.
 */
class WearableNotificationDismissListener : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Without a data URI there is no item to delete, so the broadcast is ignored.
        val uri = intent.data ?: return
        Wearable.getDataClient(context).deleteDataItems(uri)
    }
}
