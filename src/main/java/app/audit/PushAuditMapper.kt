/*
 * Turns a push payload map into an AuditLogResponse. When a "content" entry is present, it is
 * parsed as a SecureAuth log; otherwise a plain message log is built. Either way the info block
 * gets an expiry stamp and a status. toAuditLogResponse picks the builder and wraps the result
 * with a fresh UUID, event label, location and realm title. resolvePairingUid is a separate
 * suspend step that matches such a response against stored SecureAuth accounts.
 */
package app.audit

import secureauth.android.token.R
import app.account.AuthMethod2
import app.account.SdkFacade
import app.audit2.transactionEventLabel
import app.audit2.transactionSimpleName
import app.encoding.DateUtils2
import app.pairing.model.AccountProvider
import app.totp.convert.TransactionStatus
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogSa
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogType
import com.bravora.android.sdk.api.models.response.auditLog.secureauth.AuditLogSAInfo
import com.soldenix.common.localization.LocalizedStrings
import app.json.JsonParser
import java.util.Date
import java.util.UUID

/**
 * Maps push message data to AuditLogResponse entries.
 */
object PushAuditMapper {

    /**
     * Sets the request timestamp when missing and computes expiredTimeMs,
     * either from expiredTime or from the request timestamp plus expirationTime.
     */
    private fun AuditLogSAInfo.stampExpiry(
        expirationTime: Long = 1000L * 60L * 2L
    ): AuditLogSAInfo {
        // Zero counts as missing here, so afterwards requestTimeStamp is never null, which the !!
        // below relies on.
        if (requestTimeStamp == null || requestTimeStamp == 0L) {
            requestTimeStamp = System.currentTimeMillis()
        }
        val expiredDate: Date = if (!expiredTime.isNullOrEmpty()) {
            // The pattern expects nine fraction digits and an offset zone.
            DateUtils2.parseWithPattern(expiredTime!!, "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSSX")
        } else {
            // With a request at 1,000,000 ms and the default 120,000 ms window, expiredTimeMs
            // becomes 1,120,000.
            Date(requestTimeStamp!! + expirationTime)
        }
        expiredTimeMs = expiredDate.time
        return this
    }

    /**
     * A message containing a code forces PCODE whatever pushType says. An absent or unknown
     * pushType also ends as PCODE, because valueOf throws and getOrElse absorbs it.
     */
    private fun parsePushType(message: String?, pushType: String?): AuthMethod2 =
        if (hasPairingCode(message)) AuthMethod2.PCODE
        else runCatching { AuthMethod2.valueOf(pushType ?: "") }
            .getOrElse { AuthMethod2.PCODE }

    /**
     * The word boundaries need a standalone run of four or more digits: "code 48213" matches,
     * while "123" and "ab48213" do not.
     */
    private val digitsPattern: Regex by lazy { Regex("\\b\\d{4,}\\b") }

    private fun hasPairingCode(message: String?): Boolean {
        if (message.isNullOrBlank()) return false
        val code = findCode(message)
        return code.isNotBlank()
    }

    /**
     * Returns only the first match, or an empty string when none is found.
     */
    fun findCode(message: String): String =
        digitsPattern.find(message)?.value.orEmpty()

    private fun formatLocation(info: AuditLogSAInfo?): String {
        if (info == null) return ""
        // Parts are re-joined with ", ". For example, "austin, tx, united states" becomes "Austin,
        // TX, United states".
        val locationCapitalized = info.location
            ?.split(",")
            ?.joinToString(transform = { part ->
                val trimmed = part.trim()
                // Short parts such as state or country codes are upper-cased as a whole
                if (trimmed.length <= 3) trimmed.uppercase()
                else trimmed.replaceFirstChar { c -> c.uppercaseChar() }
            })
        // A blank or missing IP adds nothing after the location.
        val ip = info.ip?.takeIf { it.isNotBlank() }?.let { "(${info.ip})" } ?: ""
        return "$locationCapitalized $ip"
    }

    // Builds a SecureAuth log from the JSON content and formats its message from the localized template
    private fun buildSecureAuthLog(data: Map<String, String>): AuditLogSa? =
        data["content"]
            ?.let { JsonParser.parse<AuditLogSa>(it, AuditLogSa::class.java) }
            ?.apply {
                title = data["title"]
                // The template receives the short push type name, the IdP name and the user id in
                // parentheses; missing values become empty strings.
                message = String.format(
                    LocalizedStrings.string(R.string.transaction_push_template),
                    pushType.transactionSimpleName(),
                    info?.idpName ?: "",
                    info?.userId?.takeIf { it.isNotBlank() }?.let { "($it)" } ?: ""
                )
                // Uses the default two-minute window; a log without info is left unstamped.
                info?.stampExpiry()
                status = TransactionStatus.PENDING.name
            }

    /**
     * Builds a plain log from the push title and message; the push type is derived from the message.
     */
    private fun buildSimpleLog(data: Map<String, String>): AuditLogSa =
        AuditLogSa(
            message = data["message"],
            title = data["title"],
            pushType = parsePushType(data["message"], data["pushType"]),
            info = AuditLogSAInfo().apply {
                // Plain logs get a 30-second window, since no info block with its own expiredTime
                // exists here.
                stampExpiry(1000L * 30L)
            }
        ).apply {
            // Only pairing-code pushes stay pending; every other plain push is stored as an audit
            // entry.
            status =
                if (pushType == AuthMethod2.PCODE) TransactionStatus.PENDING.name else TransactionStatus.AUDIT_LOG.name
        }

    fun toAuditLogResponse(data: Map<String, String>): AuditLogResponse {
        // Parsing the content can yield null, so everything below reads log through safe calls.
        val (log, type) =
            (if (data["content"] == null) buildSimpleLog(data) to AuditLogType.SA_MSG else buildSecureAuthLog(
                data
            ) to AuditLogType.SA)

        val status: String? = log?.pushType.transactionEventLabel()

        val title =
            log?.info?.realmTitle?.takeIf { it.isNotEmpty() }
                ?: "AUTHENTICATE"
        val location = log?.info?.let { formatLocation(it) }

        // The same UUID fills both logUuid and logId.
        val id = UUID.randomUUID().toString()
        return AuditLogResponse(
            logUuid = id,
            logId = id,
            location = location,
            logType = type.typeName,
            sa = log,
            event = status,
            applicationType = log?.pushType?.value,
            application = title,
            time = log?.message
        )
    }

    fun cached(): Boolean = true

    /**
     * Resolve the target accountUid for a push-driven audit by matching known SecureAuth pairings.
     * Prefers enrollmentCode -> "sa_" + code, then falls back to issuer + username heuristics,
     * then to the primary SecureAuth account and finally to the first SecureAuth account.
     */
    suspend fun resolvePairingUid(auditLogResponse: AuditLogResponse): String? {
        // The account list is reloaded on every call.
        val secureAuthAccounts = SdkFacade.loadAllAccounts()
            .filter { it.accountType == AccountProvider.SECUREAUTH }

        val info = auditLogResponse.sa?.info

        // First choice: an account whose pairing uid is "sa_" followed by the enrollment code.
        info?.enrollmentCode?.takeIf { it.isNotBlank() }?.let { code ->
            secureAuthAccounts.firstOrNull { it.pairingUId == "sa_$code" }?.let { hit ->
                auditLogResponse.pairingUid = hit.pairingUId
                return hit.pairingUId
            }
        }

        // Both comparisons ignore case. A null username matches only a null userId, because
        // String?.equals with a null receiver checks whether the other value is also null.
        info?.let { ai ->
            val hits = secureAuthAccounts.filter { acct ->
                acct.issuer.equals(ai.idpName, ignoreCase = true) &&
                        (acct.userSettings?.username.equals(ai.userId, ignoreCase = true))
            }
            hits.firstOrNull()?.let {
                auditLogResponse.pairingUid = it.pairingUId
                return it.pairingUId
            }
        }

        val primary = SdkFacade
            .primaryAccount
            ?.takeIf { it.accountType == AccountProvider.SECUREAUTH }
        // The primary-account and first-account fallbacks return a uid without writing it to
        // auditLogResponse.pairingUid.
        primary?.pairingUId?.let { return it }

        return secureAuthAccounts.firstOrNull()?.pairingUId
    }
}
