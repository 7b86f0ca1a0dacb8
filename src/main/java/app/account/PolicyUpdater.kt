/*
 * Sends policy options with a token and forwards the BaseResponse to the emitter through
 * BaseResponseForwarder, turning request errors into a failed result.
 */
package app.account

import auth.ItsMeApi
import com.bravora.android.sdk.api.models.PolicyOptions
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter
import util.AppIdentity

class PolicyUpdater(private val options: PolicyOptions, private val token: String) {

  // Any error is turned into an unsuccessful result
  private fun toFailure(throwable: Throwable): DataResult<BaseResponse> {
    return DataResult(BaseResponse(false), false)
  }
  private fun <T> dispatch(function: (T) -> Unit, o: T) { function(o) }

  fun updatePolicy(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
    // The options object passed in is stamped with the current timestamp before sending, so the
    // caller's own instance is changed too.
    options.timestamp = AppIdentity.timestamp()
    val pending = strategy.setPolicyOptions(options, token).onErrorReturn { toFailure(it) }
    val function = BaseResponseForwarder(emitter)
    pending.subscribe { dispatch(function, it) }
  }
}
