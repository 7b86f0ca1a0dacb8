package app.account

import com.bravora.android.sdk.api.models.response.InviteResponse
import io.reactivex.x_2

/**
 * Passes each result straight to the emitter, success or failure alike.
 */
class InviteForwarder(private val emitter: x_2<DataResult<InviteResponse>>) :
  (DataResult<InviteResponse>) -> Unit {

  override fun invoke(result: DataResult<InviteResponse>) {
    emitter.onSuccess(result)
  }
}
