/*
 * Wraps a single emitter as a callback that completes it successfully with any BaseResponse result
 * it receives, including failed ones.
 */
package app.account

import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

class BaseResponseForwarder(private val emitter: SingleEmitter<DataResult<BaseResponse>>) :
  (DataResult<BaseResponse>) -> Unit {

  override fun invoke(result: DataResult<BaseResponse>) {
    emitter.onSuccess(result)
  }
}
