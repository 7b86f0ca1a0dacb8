/*
 * Pushes data to paired wearables through the Wearable DataClient. It sends an urgent /p2anotify
 * item built by AuditLogMapper, and an urgent /sync_accounts item that holds TOTP accounts mapped
 * by WearTotpMapper together with a timestamp data_version. Both send paths catch Exception and
 * only log it, so these failures are not rethrown to callers. Each put is awaited as a coroutine
 * task, so the public methods must be called from a suspend context.
 */
package app.wear.sync

import android.content.Context
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.common.model.Totp
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.PutDataRequest
import com.google.android.gms.wearable.Wearable
import app.logging.Logger
import prefs.AppPrefs
import kotlinx.coroutines.tasks.await
import app.totp2.TotpManager

class WearDataSender(
    private val wearTotpMapper: WearTotpMapper = WearTotpMapper(),
    private val auditLogMapper: AuditLogMapper = AuditLogMapper(),
    private val preferencesManager: AppPrefs = AppPrefs
) {
    suspend fun sendP2aNotify(context: Context, auditLogResponse: AuditLogResponse) {
        try {
            val putDataMapReq = auditLogMapper.buildP2aNotify(
                context,
                auditLogResponse.logUuid,
                auditLogResponse.sa
            ).asPutDataRequest()
            // Urgent requests are sent to the Data Layer promptly instead of being batched.
            putDataMapReq.setUrgent()
            val dataItem = putDataItem(context, putDataMapReq)
            Logger.info("sendP2A saved: $dataItem")
        } catch (e: Exception) {
            Logger.info("sendP2A failed: $e")
        }
    }

    /**
     * A null list falls back to TotpManager.totps. An empty list still sends an empty account_list
     * with a fresh version.
     */
    suspend fun sendAccounts(context: Context, totps: List<Totp>? = null) {
        syncAccounts(context, totps)
    }

    private suspend fun syncAccounts(context: Context, totps: List<Totp>?) {
        try {
            // The version is saved to preferences before mapping, so it stays saved even if
            // mapping or the later put fails. For example, a call at time 1700 stores 1700 and
            // sends it as data_version.
            val startAccount = recordDataVersion()
            val allTotp = totps ?: TotpManager.totps
            val accounts = wearTotpMapper.buildAccountMaps(allTotp)

            val putDataMapReq = PutDataMapRequest.create("/sync_accounts").apply {
                dataMap.putDataMapArrayList("account_list", accounts)
                dataMap.putLong("data_version", startAccount)
            }.asPutDataRequest().setUrgent()
            val dataItem = putDataItem(context, putDataMapReq)
            Logger.info("sendAccounts saved: $dataItem, account size: ${accounts.size}")
        } catch (e: Exception) {
            Logger.info("sendAccounts failed: $e")
        }
    }

    // Uses the current time as the data version and stores it in preferences
    private fun recordDataVersion(): Long {
        val startAccount = System.currentTimeMillis()
        preferencesManager.setWearDataVersion(startAccount)
        return startAccount
    }

    private suspend fun putDataItem(context: Context, request: PutDataRequest) =
        dataClient(context).putDataItem(request).await()

    private fun dataClient(context: Context): DataClient {
        return Wearable.getDataClient(context)
    }
}
