package app.account

import app.account.db.AccountRepository
import app.hid.license.LicenseParser
import app.logging.ErrorHandler
import app.payload.SecureResult
import auth.AccepttoApiClient
import auth.ItsMeApi
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.SendQrCodeRequestContainer
import com.bravora.android.sdk.api.models.request.SetPhoneNumberRequest
import com.bravora.android.sdk.api.models.request.WorkstationCommandRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.PairingUidResponse
import com.bravora.android.sdk.api.models.response.QrLoginResponse
import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import io.reactivex.SingleEmitter
import java.util.Date
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import app.logging.Logger
import reactive.FlowConverter

object SdkFacade {

    private class QrLoginSubscriber(private val request: SendQrCodeRequestContainer) {
        fun subscribeQrLogin(emitter: SingleEmitter<DataResult<QrLoginResponse>>, strategy: ItsMeApi) {
            // Errors are mapped to a failed result, so the emitter always gets onSuccess and never
            // onError.
            strategy.sendQrCode(request)
                .onErrorReturn { throwable ->
                    toErrorResponse(throwable)
                }
                .subscribe { response -> emitter.onSuccess(response) }
        }

        private fun toErrorResponse(throwable: Throwable): DataResult<QrLoginResponse> {
            // An API error keeps its error and response codes for the caller; any other failure
            // yields only success = false.
            return if (throwable is AccepttoApiClient.ApiErrorException) {
                val errorResponse = QrLoginResponse()
                errorResponse.success = false
                errorResponse.errorCode = throwable.errorCode
                errorResponse.responseCode = throwable.responseCode
                DataResult(errorResponse, false)
            } else {
                val errorResponse = QrLoginResponse()
                errorResponse.success = false
                DataResult(errorResponse, false)
            }
        }
    }

    private class WorkstationCommandSender(private val request: SecureResult<WorkstationCommandRequest>) {
        fun subscribeWorkstationCommand(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            strategy.sendWorkstationCommand(request)
                .onErrorReturn { throwable -> toErrorResponse(throwable) }
                .subscribe { response -> emitter.onSuccess(response) }
        }
        private fun toErrorResponse(throwable: Throwable): DataResult<BaseResponse> =
            DataResult(BaseResponse(false), false)
    }

    private class PhoneNumberUpdater(private val request: SecureResult<SetPhoneNumberRequest>) {
        // The passed strategy is not used; the request always goes through the current strategy.
        fun subscribePhoneNumber(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            SdkFacade.currentStrategy.setPhoneNumber(request)
                .onErrorReturn { throwable -> toErrorResponse(throwable) }
                .subscribe { response -> emitter.onSuccess(response) }
        }
        private fun toErrorResponse(throwable: Throwable): DataResult<BaseResponse> =
            DataResult(BaseResponse(false), false)
    }

    private class TimestampSaver(private val value: String) {
        suspend fun run() {
            // The timestamp is the current time in epoch milliseconds, taken when run is called.
            AccountRepository.updateLastModified(value, Date().time)
        }
    }

    private class MigrationRunner {
        suspend fun run() {
            // A zero device id means there is nothing to migrate, so the migration returns before
            // logging or reading preferences.
            if (SdkManager.getNewDeviceId() == 0L) return
            Logger.info("MIGRATION - start")
            val preferencesNewDeviceId = SdkPreferences.getPersistString("PREF_LICENSE")
            // Without both the stored license and the email the account cannot be rebuilt, so the
            // old keys are dropped to keep this migration from being retried on every start.
            if (preferencesNewDeviceId == null || SdkManager.getEmail() == null) {
                ErrorHandler.logError(
                    ItsMeError(
                        "MIGRATION",
                        message = "Cannot migrate to Multi-Account because required properties are missing"
                    )
                )

                SdkPreferences.removeKeys("PREF_NEW_DEVICE_ID")
                SdkPreferences.removeKeys("PREF_EMAIL")
                SdkPreferences.removePersistKeys("PREF_LICENSE")
                return
            }
            // The client is built from the stored license, not from the current strategy, because
            // no multi-account entry exists yet.
            val ctx = SdkFacade.context
            val license = LicenseParser.parseLicense(preferencesNewDeviceId)
            val client: AccepttoApiClient = AccepttoApiClient(ctx, license)
            FlowConverter.toFlow(client.pairingUid(SdkManager.getNewDeviceId().toString()).toObservable())
                .catch { t ->
                    Logger.error(t, "MIGRATION - Error Pairing Uid -> ${t.message ?: ""}")
                    // The fallback result is built but not emitted.
                    DataResult(PairingUidResponse().apply { success = false }, false)
                }
                .collect(PairingUidCollector(client))
        }

        private class PairingUidCollector(private val client: AccepttoApiClient) : FlowCollector<DataResult<PairingUidResponse>> {
            override suspend fun emit(value: DataResult<PairingUidResponse>) {
                // An unsuccessful pairing response leaves the old keys in place, so migration can
                // run again later.
                if (!value.data.success) return
                val resultData = value.data
                val pairingUid = resultData.pairingUid
                val license = client.getLicense()
                // The non-null assertions rely on a successful response carrying a pairing uid and
                // on the email checked before the call; a null here throws inside the collector.
                val pairingUid1 = resultData.pairingUid!!
                val newDeviceEmail = SdkManager.getEmail()!!
                // The account must be stored first so that currentStrategy below resolves to it
                // when fetching user settings.
                SdkFacade.updateAccount(false, license, pairingUid1, newDeviceEmail, null, false, true)
                FlowConverter.toFlow(SdkFacade.currentStrategy.userSettings().toObservable())
                    .collect(UserSettingsCollector)
            }

            private object UserSettingsCollector : FlowCollector<DataResult<UserSettingsResponse>> {
                override suspend fun emit(value: DataResult<UserSettingsResponse>) {
                    if (!value.data.success) return
                    val resultData = value.data
                    val account = SdkFacade.currentStrategy.getAccount()
                    SdkFacade.updateUserSettings(account, resultData)
                    // The old keys are removed only after settings were saved, so migration counts
                    // as complete only when both pairing and settings succeeded.
                    SdkPreferences.removeKeys("PREF_NEW_DEVICE_ID")
                    SdkPreferences.removeKeys("PREF_EMAIL")
                    SdkPreferences.removePersistKeys("PREF_LICENSE")
                }
            }
        }
    }

    private object NoOpErrorHandler {
        fun ignoreError(error: ItsMeError) = Unit
    }

    class AccountFlowCollector(private val downstream: FlowCollector<ItsMeAccount>) : FlowCollector<ItsMeAccount?> {
        override suspend fun emit(value: ItsMeAccount?) {
            // The primary account is set and the strategy reset before emitting, so downstream
            // collectors already see the new account through the current strategy.
            primaryAccount = value
            SdkFacade.resetStrategy()
            // A null account still updates the primary account and resets the strategy, but
            // nothing is passed downstream.
            if (value != null) {
                downstream.emit(value)
            }
        }
    }
}
