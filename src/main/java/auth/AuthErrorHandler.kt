package auth

import app.account.DataResult
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.x_2

class AuthErrorHandler(
    private val client: ApiClient,
    private val emitter: x_2<DataResult<BaseResponse>>,
    private val request: AccepttoSecureJwtRequest
) : (Throwable) -> Unit {
    /**
     * Delegates transport failures for this request to the client, reporting them under the
     * request's own error object.
     */
    override fun invoke(it: Throwable) {
        client.handleThrowable(emitter, it, request.itsMeError)
    }
}
