/*
 * Decides where an invite result goes. It goes straight to the emitter, or to
 * SdkFacade.redirectToPremise with the original request when on-premise support is enabled and the
 * response names a server URL.
 */
package app.account

import com.bravora.android.sdk.api.models.request.InviteRequest
import com.bravora.android.sdk.api.models.response.InviteResponse
import io.reactivex.SingleEmitter

class InviteRedirectHandler(
  private val emitter: SingleEmitter<DataResult<InviteResponse>>,
  private val request: InviteRequest
) : (DataResult<InviteResponse>) -> Unit {

  override fun invoke(result: DataResult<InviteResponse>) {
    with(SdkFacade) {
      if (isOnPremiseDisabled()) {
        emitter.onSuccess(result)
      } else {
        // Follow the on-premise server URL when the response carries one
        val url = result.data.urlPremiseServerUrl
        // On this branch the emitter is not completed here; it is handed over together with the
        // request.
        if (url != null) redirectToPremise(emitter, url, request)
        else emitter.onSuccess(result)
      }
    }
  }
}
