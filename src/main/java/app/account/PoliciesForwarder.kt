package app.account

import com.bravora.android.sdk.api.models.response.PoliciesResponse
import io.reactivex.SingleEmitter

/**
 * Wraps a single emitter as a callback that completes it successfully with any PoliciesResponse
 * result it receives, including failed ones.
 */
class PoliciesForwarder(private val emitter: SingleEmitter<DataResult<PoliciesResponse>>) :
  (DataResult<PoliciesResponse>) -> Unit {

  override fun invoke(result: DataResult<PoliciesResponse>) {
    emitter.onSuccess(result)
  }
}
