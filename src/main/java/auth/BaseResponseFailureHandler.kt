/*
 * Forwards any request failure, together with this call's emitter and ItsMeError, to
 * client.handleRequestError, which decides what the subscriber receives.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

internal class BaseResponseFailureHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<BaseResponse>>,
    private val error: ItsMeError
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        client.handleRequestError(emitter, e, error)
    }
}
