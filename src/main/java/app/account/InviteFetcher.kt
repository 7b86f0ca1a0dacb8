/*
 * Sends an invite request through the given API and passes the outcome to InviteRedirectHandler,
 * which may follow an on-premise server URL. A request error becomes a failed result with success
 * false rather than an error signal on the emitter.
 */
package app.account

import auth.ItsMeApi
import com.bravora.android.sdk.api.models.request.InviteRequest
import com.bravora.android.sdk.api.models.response.InviteResponse
import io.reactivex.SingleEmitter

class InviteFetcher(private val request: InviteRequest) {

  // Any error is turned into an unsuccessful result
  private fun toFailure(throwable: Throwable): DataResult<InviteResponse> {
    val response = InviteResponse("")
    response.success = false
    return DataResult(response, false)
  }
  private fun <T> dispatch(function: (T) -> Unit, o: T) { function(o) }

  fun fetchInvite(emitter: SingleEmitter<DataResult<InviteResponse>>, strategy: ItsMeApi) {
    val pending = strategy.inviteUser(request).onErrorReturn { toFailure(it) }
    val function = InviteRedirectHandler(emitter, request)
    pending.subscribe { dispatch(function, it) }
  }
}
