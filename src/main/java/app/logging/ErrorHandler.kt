/*
 * Routes SDK errors to SdkFacade.errorSubject. handleError sorts a throwable into an ErrorType on
 * the given ItsMeError, fills in its message and emits it. logError writes the formatted message
 * to SdkManager.logger under a line_file_method tag. That tag is read from stack frame 5 by all
 * three caller helpers, so adding or removing a call level between logError and those helpers
 * shifts which frame is reported.
 */
package app.logging

import app.account.SdkFacade
import app.account.SdkManager
import com.bravora.android.sdk.api.errors.ErrorType
import com.bravora.android.sdk.api.errors.ItsMeError
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException

@Suppress("unused")
object ErrorHandler {

    fun emitError(itsMeError: ItsMeError) {
        SdkFacade.errorSubject.onNext(itsMeError)
    }

    /**
     * SocketTimeoutException is a subclass of IOException, so it must be tested before the
     * IOException branch or timeouts would be typed Unknown. With a null itsMeError nothing is
     * changed, and a Default error with code -1 is emitted instead.
     */
    fun handleError(throwable: Throwable?, itsMeError: ItsMeError?) {
        if (throwable is HttpException) {
            itsMeError?.apply {
                errorType = ErrorType.Network
            }
        } else if (throwable is SocketTimeoutException) {
            itsMeError?.apply {
                errorType = ErrorType.Timeout
            }
        } else if (throwable is IOException) {
            itsMeError?.apply {
                errorType = ErrorType.Unknown
            }
        } else if (throwable != null && itsMeError != null) {
            itsMeError.errorType = ErrorType.Default
        }

        itsMeError?.apply {
            // A null throwable, or one without a message, gets the fixed fallback text.
            message = throwable?.message ?: "Exception on server response with no message happened"
        }

        itsMeError?.run {
            SdkFacade.errorSubject.onNext(this)
        } ?: SdkFacade.errorSubject.onNext(ItsMeError(errorCodeId = "-1", errorType = ErrorType.Default))
    }

    fun logError(itsMeError: ItsMeError) {
        SdkManager.logger.log(buildCallerTag(), itsMeError.getFormattedMessage())
    }

    // The caller details below are read from a fixed depth of the current stack trace.
    private fun getCallerFileName(): String {
        // Returns n/a when the frame has no file name, otherwise the name as found.
        val callerClassName = Thread.currentThread().stackTrace[5].fileName ?: return "n/a"
        if (!callerClassName.contains(".")) {
            return callerClassName
        }
        return callerClassName
    }

    private fun buildCallerTag(): String {
        return getCallerLineNumber().toString() + "_" + getCallerFileName() + "_" + getCallerMethodName()
    }

    private fun getCallerLineNumber(): Int {
        return Thread.currentThread().stackTrace[5].lineNumber
    }

    private fun getCallerMethodName(): String {
        return Thread.currentThread().stackTrace[5].methodName
    }
}
