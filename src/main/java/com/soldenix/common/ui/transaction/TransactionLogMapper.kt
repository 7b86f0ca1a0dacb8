/*
 * Builds a TransactionLogModel from one of the two parts of an AuditLogResponse, the sa part or
 * the tfa part, and returns null when that part is absent. The sa path first resolves a status
 * against the current clock and writes it back onto the response's sa object, then builds the
 * model. It also pulls a passcode from the message for PCODE pushes. The tfa path copies its
 * fields more directly and shortens the location to at most two comma-separated pieces.
 */
package com.soldenix.common.ui.transaction

import android.content.Context
import app.audit.PushAuditMapper
import app.account.AuthMethod2
import app.audit2.resolveAppIcon
import app.audit2.transactionEventLabel
import app.audit2.transactionSimpleName
import app.totp.convert.TransactionStatus
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogSa
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogType
import time.LogDateTime
import java.util.Calendar

/**
 * Keeps any non-blank status other than PENDING, compared case-insensitively. Otherwise the status
 * is recomputed: PENDING while now is before expiredTimeMs, otherwise AUDIT_LOG for PCODE pushes
 * and EXPIRED for the rest. A missing info counts as expiry 0, so it never yields PENDING. For
 * example, status "pending" with an expiry in the past on a non-PCODE push gives EXPIRED.
 */
private fun resolveSaStatus(sa: AuditLogSa): String {
    if (sa.status.isNotBlank() && sa.status.uppercase() != TransactionStatus.PENDING.name) {
        return sa.status
    }

    return if (Calendar.getInstance().timeInMillis < (sa.info?.expiredTimeMs ?: 0)) {
        TransactionStatus.PENDING.name
    } else if (sa.pushType == AuthMethod2.PCODE) {
        TransactionStatus.AUDIT_LOG.name
    } else {
        TransactionStatus.EXPIRED.name
    }
}

fun AuditLogResponse.toSaTransactionLog(context: Context): TransactionLogModel? {
    val saModel = this.sa ?: return null
    // This changes the response's own sa object, so later reads of its status see the resolved
    // value.
    saModel.status = resolveSaStatus(saModel)

    val log = TransactionLogModel(
        saModel.status,
        message = saModel.message,
        createdAt = LogDateTime.fromMillis(saModel.info?.requestTimeStamp ?: 0),
        expiresAt = LogDateTime.fromMillis(saModel.info?.expiredTimeMs ?: 0),
        type = saModel.pushType.transactionEventLabel(),
        pushKind = saModel.pushType,
        symbolPushChoices = saModel.pushSymbols,
        logType = AuditLogType.SA,
        outOfBandMethodName = saModel.pushType.transactionSimpleName(),
        application = this.application,
        logDrawable = resolveAppIcon(context),
        wasNotMe = saModel.info?.features?.wasNotMe?.enable ?: false,
        hideActions = this.tfa?.isPasswordType ?: false,
        location = this.location ?: "",
        hasAccountAssociated = !this.pairingUid.isNullOrBlank(),
        logAccountName = saModel.info?.userId ?: ""
    )

    // Only PCODE entries that have a message get a passcode; every other entry keeps the default
    // empty string.
    if (saModel.pushType == AuthMethod2.PCODE && log.message != null) {
        log.passcode = PushAuditMapper.findCode(log.message)
    }

    return log
}

fun AuditLogResponse.toTfaTransactionLog(context: Context): TransactionLogModel? {
    val tfaModel = this.tfa ?: return null

    // Status is used as given, and wasNotMe, passcode, hasAccountAssociated and logAccountName
    // keep their defaults.
    return TransactionLogModel(
        status = tfaModel.status,
        notificationType = tfaModel.notificationType,
        message = tfaModel.message,
        createdAt = tfaModel.logCreatedAt,
        expiresAt = tfaModel.logExpiresAt,
        type = tfaModel.type,
        pushKind = tfaModel.pushKind,
        symbolPushChoices = tfaModel.symbolPushChoices,
        logType = AuditLogType.TFA,
        outOfBandMethodName = tfaModel.outOfBandMethodName,
        application = this.application,
        logDrawable = resolveAppIcon(context),
        hideActions = this.tfa?.isPasswordType ?: false,
        location = formatLocation(tfaModel.location),
    )
}

/**
 * Null gives "", and a value without a comma is returned unchanged. For example, "A,B,C" splits
 * into three parts, and the first two are rejoined as "A, B".
 */
private fun formatLocation(location: String?): String {
    if (location == null) return ""
    return if (location.contains(",")) {
        // Trailing empty parts are dropped first, so a value with a single trailing comma, such as
        // "A,", leaves one element and only that element is returned.
        location.split(",")
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
            .let { it.take(2).joinToString(", ") }
    } else {
        location
    }
}
