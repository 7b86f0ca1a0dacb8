/*
 * Receives Wearable data-layer events and messages from a paired watch. Data items on notify paths
 * are logged, and a deletion clears all local notifications. A reply message carries a push id and
 * reply text; the push id is looked up in the audit log, and the reply is sent as an approval
 * reply. An account-sync message triggers a resend of accounts when its data version differs from
 * the stored one. Both of these network steps run in coroutines on serviceScope, so the callback
 * returns at once.
 */
package com.soldenix.common.wear

import app.account.SdkFacade
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.logging.Logger
import app.account.pairing.ApprovalReplies
import pairing.LocalNotifications
import prefs.AppPrefs
import app.route.PathRouter
import app.wear.sync.WearDataSender
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * that Android needs to create the service.
 */
class WearableReceiverService(
    private val preferencesManager: AppPrefs = AppPrefs,
    private val wear: WearDataSender = WearDataSender(),
    private val serviceScope: CoroutineScope = CoroutineScope(EmptyCoroutineContext)
) : WearableListenerService() {

    override fun onDataChanged(dataEvents: DataEventBuffer) {
        Logger.d("onDataChanged ${dataEvents.first().dataItem.uri.path}")

        for (event in dataEvents) {
            val path = event.dataItem.uri.path

            if (!PathRouter.isNotifyPath(path)) {
                continue
            }

            // Event type 1 means the data item changed, 2 means it was deleted
            when (event.type) {
                1 -> Logger.d("Got wearable data CHANGED event")
                2 -> {
                    Logger.d("Got wearable data DELETED event")
                    LocalNotifications.cancelAllLocalNotifications(this)
                }
            }
        }
    }

    override fun onMessageReceived(messageEvent: MessageEvent) {
        val path = messageEvent.path

        Logger.d("onMessageReceived ${messageEvent.path}")

        when {
            PathRouter.isReplyPath(path) -> {
                val p2aData = DataMap.fromByteArray(messageEvent.data)
                // Both push_id and reply are required. If either is absent, the message is dropped
                // with a warning and nothing is sent.
                val transaction = p2aData.getString("push_id") ?: run {
                    Logger.w("P2AReply, No transaction ID")
                    return
                }
                val reply = p2aData.getString("reply") ?: run {
                    Logger.w("P2AReply, Missing reply")
                    return
                }

                // The coroutine context names no dispatcher, so this coroutine runs on
                // Dispatchers.Default, off the thread that delivered the message.
                serviceScope.launch {
                    val auditLog = SdkFacade.loadAuditLog(transaction)
                    val result = ApprovalReplies.sendApprovalReply(auditLog, reply)
                    Logger.d("P2AReply, push: $reply, success: ${result.isSuccess}")
                }
            }

            PathRouter.isSyncAccountsPath(path) -> {
                val accountsSync = DataMap.fromByteArray(messageEvent.data)
                // A missing data_version reads as -1. With a stored version of 5 and a received 3,
                // or with the key missing, the versions differ and the accounts are sent again.
                val wearDataVersion = accountsSync.getLong("data_version", -1L)
                val dataVersion = preferencesManager.wearDataVersion

                Logger.d("Received sync account wearDataVersion: $wearDataVersion, dataVersion: $dataVersion")

                if (dataVersion != wearDataVersion) {
                    serviceScope.launch { wear.sendAccounts(applicationContext) }
                }
            }
            else -> super.onMessageReceived(messageEvent)
        }
    }
}
