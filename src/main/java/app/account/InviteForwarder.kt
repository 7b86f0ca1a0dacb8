package app.account

import com.bravora.android.sdk.api.models.response.InviteResponse
import io.reactivex.SingleEmitter

/**
 * Wraps a single emitter as a callback that completes it successfully with any InviteResponse
 * result it receives, including failed ones.
 */
class InviteForwarder(private val emitter: SingleEmitter<DataResult<InviteResponse>>) :
  (DataResult<InviteResponse>) -> Unit {

  override fun invoke(result: DataResult<InviteResponse>) {
    emitter.onSuccess(result)
  }
}
