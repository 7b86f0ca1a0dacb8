package app.account

import com.bravora.android.sdk.api.models.response.PoliciesResponse
import io.reactivex.x_2

/**
 * Passes each result straight to the emitter, success or failure alike.
 */
class PoliciesForwarder(private val emitter: x_2<DataResult<PoliciesResponse>>) :
  (DataResult<PoliciesResponse>) -> Unit {

  override fun invoke(result: DataResult<PoliciesResponse>) {
    emitter.onSuccess(result)
  }
}
