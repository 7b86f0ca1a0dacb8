/*
 * Completes an invite request without calling the API, by emitting a failed InviteResponse with
 * the message "Email needed".
 */
package app.account

import auth.ItsMeApi
import com.bravora.android.sdk.api.models.response.InviteResponse
import io.reactivex.SingleEmitter

object InviteEmailRequired {
    fun emitEmailRequired(emitter: SingleEmitter<DataResult<InviteResponse>>, strategy: ItsMeApi) {
        val response = InviteResponse("")
        response.success = false
        response.message = "Email needed"
        val result = DataResult(response)
        // DataResult defaults success to true, so it has to be cleared here as well as on the
        // response.
        result.success = false
        emitter.onSuccess(result)
    }
}
