/*
 * Holds a client, an emitter of BaseResponse results and an ItsMeError so that a request failure
 * can be passed, with both of them, to the client's handleRequestError.
 */
package auth

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseResponse
import app.account.DataResult
import io.reactivex.SingleEmitter

internal class BaseResponseErrorHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val error: ItsMeError
) {
    fun handle(e: Throwable) {
        client.handleRequestError(emitter, e, error)
    }
}
