package app.account.pairing

import android.app.Activity
import android.content.Intent
import app.account.SdkFacade
import app.totp.convert.AuditLogRequests
import app.totp.convert.TransactionStatus
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogType
import com.soldenix.common.ui.notification.NotificationActivity
import java.util.Locale

/**
 * Shows the pending TFA request with the soonest expiry
 * as a full-screen [NotificationActivity].
 *
 * Dedupe: each [AuditLogResponse.logUuid] is shown at most once
 * via the [dismissedTfaUuids] map, which lives for the process lifetime.
 */

interface PendingTfaNotifier {
    companion object Impl {
        /** Log UUIDs that have already been shown. */
        private val dismissedTfaUuids = mutableMapOf<String, Boolean>()

        private fun openNotification(activity: Activity, auditLog: AuditLogResponse) {
            val intent = Intent(activity, NotificationActivity::class.java)
            intent.putExtra("PARAM_AUDIT_LOG_UUID", auditLog.logUuid)
            intent.putExtra("PARAM_AUDIT_LOG_ID", auditLog.logId)
            intent.putExtra("PARAM_PAIRING_UID", SdkFacade.primaryAccount?.pairingUId)
            activity.startActivity(intent)
        }

        @Synchronized
        fun showPendingTfa(activity: Activity, auditLogs: List<AuditLogResponse>?) {
            // The whole method is synchronized on the companion, so concurrent calls cannot both
            // pass the dedupe check for one UUID.
            if (auditLogs == null) return
            auditLogs
                .filter { it.tfa != null && AuditLogType.from(it.logType) == AuditLogType.TFA }
                .filter {
                    // A status missing from the enum is treated as pending, so unknown states are
                    // still shown.
                    val status = try {
                        TransactionStatus.valueOf(it.tfa!!.status.uppercase(Locale.ROOT))
                    } catch (e: Exception) {
                        TransactionStatus.PENDING
                    }
                    // Of the pending TFAs not yet shown, the one with the earliest expiry is
                    // opened; others wait for a later call.
                    status == TransactionStatus.PENDING
                }
                .filter { dismissedTfaUuids[it.logUuid] != true }
                .sortedWith(TfaExpiryComparator())
                .firstOrNull()
                ?.let { notifyPendingTfa(activity, it) }
        }

        fun notifyPendingTfa(activity: Activity, pendingTfa: AuditLogResponse) {
            // A UUID, once marked, is never shown again for the life of the process.
            if (dismissedTfaUuids[pendingTfa.logUuid] == true) {
                return // already shown
            }
            // Marked before validation, so an invalid log is also suppressed permanently and not
            // rechecked.
            markDismissed(pendingTfa.logUuid)
            if (AuditLogRequests.isValidAuditLog(pendingTfa)) {
                openNotification(activity, pendingTfa)
            }
        }

        fun markDismissed(logUuid: String) {
            dismissedTfaUuids[logUuid] = true
        }

        /** Orders by expiry, earliest first, so users see the TFA closest to timing out. */
        private class TfaExpiryComparator : Comparator<AuditLogResponse> {
            override fun compare(o1: AuditLogResponse, o2: AuditLogResponse): Int {
                // compareValues orders null before any value, so TFAs without an expiry sort first
                // and win.
                val exp1 = o1.tfa?.logExpiresAt
                val exp2 = o2.tfa?.logExpiresAt
                return compareValues(exp1, exp2)
            }
        }
    }
}
