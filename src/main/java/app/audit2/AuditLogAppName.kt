/*
 * Picks an audit entry's display name: pairing types and migrated entries get localized titles,
 * and any other type shows the raw application field.
 */
package app.audit2

import secureauth.android.token.R
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.common.localization.LocalizedStrings

fun AuditLogResponse.displayAppName(): String {
    return when (applicationType) {
        "url_pair", "qr_pair" -> LocalizedStrings.string(R.string.transaction_pairing_app_title)
        "migrated" -> LocalizedStrings.string(R.string.application_name)
        else -> application
    }
}
