/*
 * Requests the policies for one user id and forwards the result to the emitter through
 * PoliciesForwarder. Any request error is replaced by a DataResult whose response and success flag
 * are both false, so subscribers receive a success signal in both cases.
 */
package app.account

import auth.ItsMeApi
import com.bravora.android.sdk.api.models.request.PoliciesRequest
import com.bravora.android.sdk.api.models.response.PoliciesResponse
import io.reactivex.SingleEmitter

class PoliciesFetcher(private val userId: String) {

  // Any error is turned into an unsuccessful result
  private fun toFailure(throwable: Throwable): DataResult<PoliciesResponse> {
    val response = PoliciesResponse()
    response.success = false
    return DataResult(response, false)
  }
  private fun <T> dispatch(function: (T) -> Unit, o: T) { function(o) }

  fun fetchPolicies(emitter: SingleEmitter<DataResult<PoliciesResponse>>, strategy: ItsMeApi) {
    val pending = strategy.getPolicies(PoliciesRequest(userId)).onErrorReturn { toFailure(it) }
    val function = PoliciesForwarder(emitter)
    pending.subscribe { dispatch(function, it) }
  }
}
