/*
 * Builds a wearable data request at path /p2anotify from an audit log's sa data. It flattens the
 * message, symbols, push type and info fields into string, boolean and string-array entries, using
 * empty strings or arrays where values are null.
 */
package app.wear.sync

import android.content.Context
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogSa
import com.google.android.gms.wearable.PutDataMapRequest
import app.account.AuthMethod2
import secureauth.android.token.R

class AuditLogMapper {
    fun buildP2aNotify(
        context: Context,
        logUuid: String,
        sa: AuditLogSa?
    ): PutDataMapRequest {
        // The request is created and returned even when sa is null, and in that case its data map
        // stays empty.
        val auditRequest = PutDataMapRequest.create("/p2anotify")

        if (sa != null) {
            // Maps each AuthMethod2 to a label, e.g. SYMBOL becomes SPAN and FIDO becomes
            // NOT_SUPPORTED. The !! throws if pushType is null, and WearDataSender's catch then
            // logs the error.
            val type = when (sa.pushType!!) {
                AuthMethod2.REGULAR, AuthMethod2.PAN -> "PAN"
                AuthMethod2.SPAN, AuthMethod2.SYMBOL -> "SPAN"
                AuthMethod2.FIDO, AuthMethod2.BPAN, AuthMethod2.PINFO, AuthMethod2.PCODE -> "NOT_SUPPORTED"
            }
            val info = sa.info
            // This is true only when info exists and tryBiometric is exactly true.
            val interactive = info?.tryBiometric == true
            auditRequest.dataMap.apply {
                putString("push_id", logUuid)
                putString("push_title", context.getString(R.string.app_name))
                putString("push_content", sa.message ?: "")
                putBoolean("push_interactive", interactive)
                putStringArray("push_symbols", sa.pushSymbols?.toTypedArray() ?: emptyArray())
                putString("push_type", type)
                putString("push_application", sa.info?.realmTitle ?: "")
                putString("push_user", sa.info?.userId ?: "")
                putString("push_ip", sa.info?.ip ?: "")
            }
        }
        return auditRequest
    }
}
