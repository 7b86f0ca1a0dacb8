package auth

import app.account.SdkFacade
import app.logging.ErrorHandler
import app.pairing.model.SessionStatus
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.errors.ErrorType
import com.bravora.android.sdk.api.errors.ItsMeError
import io.reactivex.SingleEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Failure reporting shared by the server clients: every failed response or transport error is
 * logged and published on SdkFacade.errorSubject, and a 401 ends the account's session.
 */
abstract class BaseApiClient {

    /**
     * Reports a response that was not usable. An answer matching expectedHttpErrors (HTTP code and
     * server response code) is left to the caller. An unauthorised answer marks the account's session invalidated and is published as
     * ErrorType.DeviceUnpaired.
     */
    fun <T> handleAccountResponse(
        response: Response<T>,
        error: ItsMeError,
        account: ItsMeAccount?,
        isUserSettingsRequest: Boolean = false,
        expectedHttpErrors: Pair<Int, String>? = null
    ) {
        // Both the HTTP code and the server error code must match; for example, Pair(409, "X")
        // skips only a 409 whose code is "X". A null error code never matches.
        if (expectedHttpErrors != null && expectedHttpErrors.first == response.code() &&
            expectedHttpErrors.second == error.getErrorCode2()
        ) return
        ErrorHandler.logError(error)
        // A 401 counts as an unpaired device only with a non-empty pairingUId; otherwise it falls
        // to the branches below, becoming Validation for a settings request.
        if (response.code() == HTTP_UNAUTHORIZED && account != null && account.pairingUId.isNotEmpty()) {
            error.setErrorType(ErrorType.DeviceUnpaired(account, error.getErrorCode2() ?: ""))
            // The status update is launched and not awaited, so emitError below can run before the
            // session is marked invalidated.
            CoroutineScope(Dispatchers.IO).launch {
                SdkFacade.updateAccountStatus(account, SessionStatus.INVALIDATED)
            }
        } else if (response.code() == HTTP_NOT_FOUND) {
            error.setErrorType(ErrorType.Http404)
        } else if (response.code() >= HTTP_SERVER_ERROR) {
            error.setErrorType(ErrorType.Server)
        } else if (isUserSettingsRequest) {
            error.setErrorType(ErrorType.Validation)
        }
        ErrorHandler.emitError(error)
    }

    /**
     * Reports a 2xx response whose body could not be read or whose signature did not verify.
     */
    fun <T> handleSignedAccountResponse(
        response: Response<T>,
        error: ItsMeError,
        account: ItsMeAccount?,
        isUserSettingsRequest: Boolean = false
    ) = handleAccountResponse(response, error, account, isUserSettingsRequest, null)

    /**
     * Reports a transport failure (no usable HTTP answer) and fails the emitter with it.
     */
    fun <T : Any> handleRequestError(
        emitter: SingleEmitter<T>,
        throwable: Throwable,
        error: ItsMeError,
        isUserSettingsRequest: Boolean = false
    ) {
        if (isUserSettingsRequest) error.setSubCodeOrAppend("-0082")
        ErrorHandler.handleError(throwable, error)
        // tryOnError does not pass the error to the global RxJava handler when the subscriber is
        // already disposed.
        emitter.tryOnError(throwable)
    }

    companion object {
        const val HTTP_UNAUTHORIZED = 401
        const val HTTP_NOT_FOUND = 404
        const val HTTP_SERVER_ERROR = 500
    }
}
