/*
 * Sends the user's reply to a pending authentication request and returns the resulting status.
 * sendApprovalReply wraps the callback-based AuthApiClient in a suspend call on the IO dispatcher.
 * It maps the server's response status to a TransactionStatus and, on success, saves a copy of the
 * audit log whose sa status is set to that status's name. Failures, including a missing sa, are
 * logged and returned as a failed Result rather than thrown.
 */
package app.account.pairing

import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.branonor.authenticate.network.ResponseStatus
import app.account.SdkFacade
import app.totp.convert.TransactionStatus
import app.auth.AuthApiClient
import com.soldenix.common.AuthenticateProjectProvider
import app.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.Result
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class ApprovalReplies {

    companion object {

        suspend fun sendApprovalReply(auditLog: AuditLogResponse?, reply: String?, wasNotMe: Boolean = false):
                Result<TransactionStatus> = withContext(Dispatchers.IO) {
            // The continuation is resumed with the status when success is true; on a failed send
            // it is resumed with a failed Result.
            val currentAuthenticationResult = suspendCoroutine<Result<TransactionStatus>> { cont ->
                val authState = auditLog?.sa
                // Without sa there is nothing to answer, so no request is sent and the call fails
                // at once.
                if (authState != null) {
                    // The push token is looked up for the name of the current project, so each
                    // reply carries that project's token.
                    AuthApiClient(
                        pushToken = SdkFacade.getFirebaseToken(AuthenticateProjectProvider.getProject().name)
                    ).sendTransactionReply(
                        transactionInfo = authState,
                        reply = reply ?: "",
                        isFraud = wasNotMe) { success, response ->
                        if (success) {

                            // Any status other than ACCEPTED or EXPIRED, including a null
                            // response, counts as REJECTED; for example, a successful send
                            // answered with EXPIRED yields TransactionStatus.EXPIRED.
                            val status = when (response?.status) {
                                ResponseStatus.ACCEPTED -> TransactionStatus.APPROVED
                                ResponseStatus.EXPIRED -> TransactionStatus.EXPIRED
                                else -> TransactionStatus.REJECTED
                            }
                            cont.resume(Result.success(status))
                        } else {
                            cont.resume(Result.failure(Throwable("Transaction reply failed")))
                        }
                    }
                } else {
                    cont.resume(Result.failure(Throwable("Called with a null log detected")))
                }
            }

            if (currentAuthenticationResult.isSuccess) {
                val status = currentAuthenticationResult.getOrThrow()
                val authState = auditLog?.sa
                // sa is read again because the earlier value was local to the lambda. The log is
                // saved only after a successful reply, with status.name, for example "APPROVED".
                if (auditLog != null && authState != null) {
                    SdkFacade.saveAuditLog(auditLog.copy(
                        sa = authState.copy(status = status.name)
                    ))
                }
            }
            // The failure is logged but still returned, so callers must check the Result
            // themselves.
            currentAuthenticationResult.exceptionOrNull()?.let { Logger.error(it) }
            currentAuthenticationResult
        }
    }
}
