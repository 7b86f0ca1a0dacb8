/*
 * Forwards a failed device-list request to client.handleRequestError through a (Throwable) -> Unit
 * callback, along with the ListResult emitter and the stored error.
 */
package auth

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.DeviceResponse

import io.reactivex.SingleEmitter

internal class DevicesErrorHandler(
    private val client: AccepttoApiClient,
    private val remoteDevices: SingleEmitter<app.account.ListResult<DeviceResponse>>,
    private val error: ItsMeError
) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        client.handleRequestError(remoteDevices, p1, error)
    }

}
