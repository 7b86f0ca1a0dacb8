package app.account

import auth.AuthStrategy
import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import io.reactivex.SingleEmitter

/**
 * Fetches user settings with the given strategy.
 */
internal object UserSettingsCall
    : ((SingleEmitter<ApiResult<UserSettingsResponse>>, AuthStrategy) -> Unit) {
    override fun invoke(
        emitter: SingleEmitter<ApiResult<UserSettingsResponse>>,
        strategy: AuthStrategy
    ) {
        strategy
            .getUserSettings()
            .onErrorReturn {
                ApiResult(
                    UserSettingsResponse().also { response ->
                        response.success = false
                    },
                    refresh = false
                )
            }
            .subscribe { result -> emitter.onSuccess(result) }
    }
}
