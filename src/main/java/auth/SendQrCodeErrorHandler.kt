/*
 * Passes a failed QR code send to the client's request-error handling, along with the emitter and
 * the error object held by the request container when the failure arrives.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.models.request.SendQrCodeRequestContainer
import com.bravora.android.sdk.api.models.response.QrLoginResponse
import io.reactivex.SingleEmitter

internal class SendQrCodeErrorHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<QrLoginResponse>>,
    private val request: SendQrCodeRequestContainer
) {
    fun handleError(t: Throwable) {
        client.handleRequestError(
            emitter,
            t,
            request.itsMeError
        )
    }
}
