/*
 * Holds one audit log entry for display; only status and hideActions lack defaults, and logType
 * defaults to TFA. application, logDrawable, wasNotMe and passcode are var, so values can be
 * filled in after construction, as the mapper does with passcode for PCODE entries.
 */
package com.soldenix.common.ui.transaction

import android.graphics.drawable.Drawable
import app.account.AuthMethod
import app.account.AuthMethod2
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogType
import time.LogDateTime

data class TransactionLogModel constructor(
    val status: String,
    val notificationType: AuthMethod? = null,
    val message: String? = null,
    val createdAt: LogDateTime? = null,
    val expiresAt: LogDateTime? = null,
    val type: String? = null,
    val pushKind: AuthMethod2? = null,
    val symbolPushChoices: List<String>? = null,
    val logType: AuditLogType? = AuditLogType.TFA,
    val outOfBandMethodName: String? = null,
    var application: String = "",
    var logDrawable: Drawable? = null,
    var wasNotMe: Boolean = false,
    var passcode: String = "",
    val hideActions: Boolean,
    val location: String = "",
    val hasAccountAssociated: Boolean = true,
    val logAccountName: String = ""
)
