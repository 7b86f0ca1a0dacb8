/*
 * Does the same forwarding as JwtRequestErrorCallback: the throwable, the BaseResponse emitter and
 * request.itsMeError, read when invoked, go to client.handleRequestError as one (Throwable) ->
 * Unit callback.
 */
package auth

import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseResponse

import io.reactivex.SingleEmitter

internal class JwtRequestErrorCallbackAlt(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<app.account.DataResult<BaseResponse>>,
    private val request: AccepttoSecureJwtRequest
) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        client.handleRequestError(emitter, p1, request.itsMeError)
    }

}
