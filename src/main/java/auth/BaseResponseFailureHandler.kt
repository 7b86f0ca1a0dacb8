package auth

import app.account.DataResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.x_2

/**
 * Passes transport failures for BaseResponse calls to the client's shared failure handling.
 */
internal class BaseResponseFailureHandler(
    private val client: AccepttoApiClient,
    private val emitter: x_2<DataResult<BaseResponse>>,
    private val error: ItsMeError
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        client.handleFailure(emitter, e, error)
    }
}
