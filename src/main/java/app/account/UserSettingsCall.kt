/*
 * Fetches the user's settings through the passed ItsMeApi and forwards them to the emitter,
 * replacing any error with a default UserSettingsResponse flagged as failed.
 */
package app.account

import auth.ItsMeApi
import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import io.reactivex.SingleEmitter

internal object UserSettingsCall
    : ((SingleEmitter<DataResult<UserSettingsResponse>>, ItsMeApi) -> Unit) {
    override fun invoke(
        emitter: SingleEmitter<DataResult<UserSettingsResponse>>,
        strategy: ItsMeApi
    ) {
        strategy
            .getUserSettings()
            .onErrorReturn {
                // The fallback is a default-constructed response, so its settings fields carry no
                // server data; callers need to check success first.
                DataResult(
                    UserSettingsResponse().also { response ->
                        response.success = false
                    },
                    success = false
                )
            }
            .subscribe { result -> emitter.onSuccess(result) }
    }
}
