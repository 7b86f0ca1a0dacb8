/*
 * Turns Wearable data-layer events into local actions on the watch, choosing each action by the
 * URI path that PathRouter matches. A changed item on a notify path becomes a notification under
 * the fixed id 1, and a deleted one cancels that same id. A sync path replaces every stored
 * account with the received list, skipping the work when the sent data version equals the saved
 * one. The notification's tap intent carries the full data map and the item URI, and
 * PushAcceptBaseActivity reads both when it sends a reply.
 */
package secureauth.android.token.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.WearableListenerService
import app.route.PathRouter
import secureauth.android.token.R
import secureauth.android.token.common.wear.WearableNotificationDismissListener
import secureauth.android.token.cryptor.Cryptor
import secureauth.android.token.repository.WearRepository
import secureauth.android.token.repository.model.Account
import secureauth.android.token.ui.PushAcceptActivity
import secureauth.android.token.ui.PushSymbolAcceptActivity
import timber.log.Timber

class HandheldReceiverService : WearableListenerService() {

    /**
     * Each event is turned into its DataMap and URI up front, then routed. The notify check runs
     * first, and a path matching neither check is ignored.
     */
    override fun onDataChanged(dataEvents: DataEventBuffer) {
        Timber.d("[WEAR] onDataChanged")

        dataEvents.forEach { event ->
            val map = DataMapItem.fromDataItem(event.dataItem).dataMap
            val uri  = event.dataItem.uri

            when {
                PathRouter.isNotifyPath(uri.path) -> {

                    // Only changed and deleted events are handled. Cancelling id 1 removes the
                    // single notification that showNotification posts under that same id.
                    if (event.type == DataEvent.TYPE_CHANGED) {
                        showNotification(uri, map)
                    } else if (event.type == DataEvent.TYPE_DELETED) {
                        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                            .cancel(1)
                    }
                }
                PathRouter.isSyncAccountsPath(uri.path) -> {

                    handleSyncData(map)
                }
            }
        }
    }

    /**
     * Every push is posted under id 1, so a new one replaces the notification still on screen
     * instead of stacking.
     */
    private fun showNotification(uri: Uri, data: DataMap) {
        val title = data.getString("push_title")
        val type = data.getString("push_type")
        val isInteractive = data.getBoolean("push_interactive", false)

        val deletePendingIntent = createDeletePendingIntent(this, uri)

        // Channels exist only from Android O on. The id here must match the one given to the
        // builder below, or the notification has no channel on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "fcm_default_channel"
            val channelName = "Authentication Requests"
            val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)

            notificationChannel.enableVibration(true)
            // Pattern read as delay, on, off in milliseconds: start at once, vibrate 500 ms, then
            // pause 1000 ms.
            notificationChannel.setVibrationPattern(longArrayOf(0, 500, 1000))

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val notificationBuilder =
            NotificationCompat.Builder(this, "fcm_default_channel")
                .setSmallIcon(R.drawable.ic_sa_notification)
                .setColor(ContextCompat.getColor(this, R.color.notification_color))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setDeleteIntent(deletePendingIntent)

        // Non-interactive pushes of a supported type get a tap action, for example type "SPAN"
        // opens the symbol screen and any other type opens the plain accept screen. Interactive or
        // "NOT_SUPPORTED" pushes get only the biometric message and no content intent.
        if (!isInteractive && "NOT_SUPPORTED" != type) {
            val activityClass: Class<*> = if ("SPAN" == type) {
                PushSymbolAcceptActivity::class.java
            } else {
                PushAcceptActivity::class.java
            }
            val pushAcceptActivity = Intent(this, activityClass).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                // The activity reads push_application and the other keys from these extras. The
                // URI's host later tells processReply which node to answer.
                putExtras(data.toBundle())
                setData(uri)
            }

            // With request code 0 and FLAG_UPDATE_CURRENT, an intent equal to an earlier one (same
            // class and data URI) has its extras overwritten by this push.
            val contentIntent = PendingIntent.getActivity(
                this,
                0,
                pushAcceptActivity,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            val content = data.getString("push_content")

            notificationBuilder.setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(content)
        } else {
            notificationBuilder
                .setContentTitle(title)
                .setContentText(resources.getString(R.string.notification_biometric_msg))
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(1, notificationBuilder.build())

    }


    /**
     * The version check makes repeated delivery of the same sync cheap. For example, a saved
     * version of 7 and a received version of 7 returns at once with the store untouched.
     */
    private fun handleSyncData(data: DataMap) {
        Timber.d("[WEAR] handleSyncData")
        val dataMaps = data.getDataMapArrayList("account_list")
        val dataVersion = data.getLong("data_version")

        if (dataVersion == WearRepository.getDataVersion(applicationContext)) {
            // data is already up to date
            return
        }

        val accounts = arrayListOf<Account>()

        // A missing account list leaves the stored accounts as they are, yet the new version is
        // still saved below.
        dataMaps?.let {
            val application = application
            val repository = WearRepository(application)

            it.forEach {
                val account = Account.fromDataMap(it)
                // Seeds are stored only in encrypted form. Deleting before inserting makes the
                // store hold exactly the received list.
                account.otpSeed = Cryptor.encryptAES(account.otpSeed)
                accounts.add(account)
            }

            repository.deleteAllAccounts()

            repository.insertAllAccount(accounts)
        }

        // Saving the version after the write means a later sync with the same version is skipped.
        WearRepository.saveDataVersion(applicationContext, dataVersion)
    }


    /**
     * The broadcast fires when the user dismisses the notification. It carries the item URI so the
     * listener can tell which push was dismissed.
     */
    private fun createDeletePendingIntent(context: Context, uri: Uri) =
            Intent(this, WearableNotificationDismissListener::class.java).apply {
                data = uri
            }.let {
                PendingIntent.getBroadcast(context, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            }


}
