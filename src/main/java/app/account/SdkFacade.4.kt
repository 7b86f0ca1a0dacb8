package app.account

import android.content.Context
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.database.ItsMeSdkDatabase
import com.bravora.android.sdk.api.models.request.AnswerSecurityQuestionsRequest
import com.bravora.android.sdk.api.models.request.MfaApproveRequest
import com.bravora.android.sdk.api.models.request.MfaDeclineRequest
import com.bravora.android.sdk.api.models.request.UserProfileRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.BiobehavioralLoaPageResponse
import app.account.db.AccountRepository
import app.logging.Logger
import app.payload.SecureResult
import auth.ItsMeApi
import io.reactivex.x_2
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.d1_2
import kotlinx.coroutines.flow.h_2
import kotlinx.coroutines.launch

class SdkFacade {
    /**
     * Sets up the SDK, the database and the primary account, then starts the account sync.
     */
    object DatabaseInitJob {
        suspend fun run(
            context: Context,
            logger: Logger
        ): Job {
            // The SDK manager and the logger are set before the database and the account lookups
            // that follow, so those steps run with the context and logger in place.
            SdkManager.init(context)
            SdkManager.logger = logger
            setContext(context)

            ItsMeSdkDatabase.getInstance(context)
            // The primary account is seeded from the first stored account before the sync job
            // starts. Accounts observed later replace it through the same setter.
            setPrimaryAccount(AccountRepository.instance.getFirstAccount())
            // The strategy is reset only after the primary account is set, so the reset sees that
            // account.
            AccountActions.resetStrategy()
            // The sync collection runs in its own coroutine, so run returns without waiting for
            // it. The caller gets the Job and can cancel the sync with it.
            return CoroutineScope(d1_2.b()).launch { AccountSyncJob.run() }
        }

        object AccountSyncJob {
            suspend fun run() {
                // Each account the observer emits becomes the primary account in turn, so the last
                // one emitted wins.
                h_2.m(AccountActions.observeAccounts()).collect { AccountCollector.collectAccount(it) }
            }

            object AccountCollector {
                suspend fun collectAccount(account: ItsMeAccount) =
                    setPrimaryAccount(account)
            }
        }
    }

    object EmailNeededCall {
        fun emitEmailNeeded(emitter: x_2<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            // This reports a failed result without calling the network. The strategy argument is
            // not used.
            emitter.onSuccess(DataResult(BaseResponse(false, "Email needed"), false))
        }
    }

    object BiobehavioralLoaCall {
        fun callStrategy(emitter: x_2<DataResult<BiobehavioralLoaPageResponse>>,
                         strategy: ItsMeApi) {
            // The LOA page is requested for whichever account the strategy currently holds.
            strategy.getBiometricLoaPage(strategy.getAccount())
                .m { mapErrorToResponse(it) }
                .p { acceptResult(BiobehavioralSuccessConsumer(emitter), it) }
        }

        /**
         * Forwards every mapped result, failures included, to the emitter's onSuccess.
         */
        class BiobehavioralSuccessConsumer(val emitter: x_2<DataResult<BiobehavioralLoaPageResponse>>) :
            (DataResult<BiobehavioralLoaPageResponse>) -> Unit {
            override fun invoke(value: DataResult<BiobehavioralLoaPageResponse>) =
                emitter.onSuccess(value)
        }

        /**
         * Any error becomes an empty page with a false flag. The cause is dropped, so the emitter
         * gets a result instead of an error.
         */
        private fun mapErrorToResponse(it: Throwable): DataResult<BiobehavioralLoaPageResponse> =
            DataResult(BiobehavioralLoaPageResponse(), false)

        private fun acceptResult(block: (DataResult<BiobehavioralLoaPageResponse>) -> Unit,
                                 result: DataResult<BiobehavioralLoaPageResponse>) = block(result)
    }

    /**
     * Sends a device-removal request. The payload type is Unit, so the SecureResult carries no
     * request body.
     */
    class RequestUnitCall(val secureResult: SecureResult<Unit>) {
        fun callStrategy(emitter: x_2<DataResult<BaseResponse>>,
                         strategy: ItsMeApi) {
            strategy.removeDevice(secureResult)
                .m { mapErrorToResponse(it) }
                .p { acceptResult(RequestSuccessConsumer(emitter), it) }
        }

        class RequestSuccessConsumer(val emitter: x_2<DataResult<BaseResponse>>) :
            (DataResult<BaseResponse>) -> Unit {
            override fun invoke(value: DataResult<BaseResponse>) =
                emitter.onSuccess(value)
        }

        /**
         * Every failure maps to the same failed response, so callers cannot tell the causes apart.
         */
        private fun mapErrorToResponse(it: Throwable): DataResult<BaseResponse> =
            DataResult(BaseResponse(false), false)

        private fun acceptResult(block: (DataResult<BaseResponse>) -> Unit,
                                 result: DataResult<BaseResponse>) = block(result)
    }

    class EmailLookupCall(val email: String) {
        fun callStrategy(emitter: x_2<DataResult<BaseResponse>>,
                         strategy: ItsMeApi) {
            // The email is lowercased with the device's default locale and then trimmed. Lookups
            // therefore ignore case and surrounding spaces, although the lowercasing can differ
            // under some locales.
            strategy
                .lookupEmail(email.lowercase(Locale.getDefault()).trim())
                .m { mapErrorToResponse(it) }
                .p { acceptResult(LookupSuccessConsumer(emitter), it) }
        }

        class LookupSuccessConsumer(val emitter: x_2<DataResult<BaseResponse>>) :
            (DataResult<BaseResponse>) -> Unit {
            override fun invoke(value: DataResult<BaseResponse>) =
                emitter.onSuccess(value)
        }

        /**
         * Lookup failures arrive as a failed BaseResponse rather than an error.
         */
        private fun mapErrorToResponse(it: Throwable): DataResult<BaseResponse> =
            DataResult(BaseResponse(false), false)

        private fun acceptResult(block: (DataResult<BaseResponse>) -> Unit,
                                 result: DataResult<BaseResponse>) = block(result)
    }

    /**
     * Sends a profile update. Failures come back as BaseResponse(false) instead of an error.
     */
    class UserProfileCall(val secureResult: SecureResult<UserProfileRequest>) {
        fun callStrategy(emitter: x_2<DataResult<BaseResponse>>,
                         strategy: ItsMeApi) {
            strategy.updateUserProfile(secureResult)
                .m { mapErrorToResponse(it) }
                .p { acceptResult(ProfileSuccessConsumer(emitter), it) }
        }

        class ProfileSuccessConsumer(val emitter: x_2<DataResult<BaseResponse>>) :
            (DataResult<BaseResponse>) -> Unit {
            override fun invoke(value: DataResult<BaseResponse>) =
                emitter.onSuccess(value)
        }

        private fun mapErrorToResponse(it: Throwable): DataResult<BaseResponse> =
            DataResult(BaseResponse(false), false)

        private fun acceptResult(block: (DataResult<BaseResponse>) -> Unit,
                                 result: DataResult<BaseResponse>) = block(result)
    }

    /**
     * Approves an MFA request. Errors are folded into a failed result, like the other calls here.
     */
    class MfaApproveCall(val secureResult: SecureResult<MfaApproveRequest>) {
        fun callStrategy(emitter: x_2<DataResult<BaseResponse>>,
                         strategy: ItsMeApi) {
            strategy.approveMfa(secureResult)
                .m { mapErrorToResponse(it) }
                .p { acceptResult(MfaApproveSuccessConsumer(emitter), it) }
        }

        class MfaApproveSuccessConsumer(val emitter: x_2<DataResult<BaseResponse>>) :
            (DataResult<BaseResponse>) -> Unit {
            override fun invoke(value: DataResult<BaseResponse>) =
                emitter.onSuccess(value)
        }

        private fun mapErrorToResponse(it: Throwable): DataResult<BaseResponse> =
            DataResult(BaseResponse(false), false)

        private fun acceptResult(block: (DataResult<BaseResponse>) -> Unit,
                                 result: DataResult<BaseResponse>) = block(result)
    }

    companion object {
        /**
         * Reading this before it has been assigned throws UninitializedPropertyAccessException,
         * because Kotlin's lateinit only fails at the point of access.
         */
        lateinit var currentStrategy: ItsMeApi
    }

    class SecurityAnswerCall(val secureResult: SecureResult<AnswerSecurityQuestionsRequest>) {
        // Uses the shared current strategy rather than the one passed in
        fun callStrategy(emitter: x_2<DataResult<BaseResponse>>,
                         strategy: ItsMeApi) {
            // The strategy argument is ignored here, so this call depends on currentStrategy being
            // set first.
            currentStrategy.answerSecurityQuestions(secureResult)
                .m { mapErrorToResponse(it) }
                .p { acceptResult(SecurityAnswerSuccessConsumer(emitter), it) }
        }

        class SecurityAnswerSuccessConsumer(
            val emitter: x_2<DataResult<BaseResponse>>)
            : (DataResult<BaseResponse>) -> Unit {
            override fun invoke(value: DataResult<BaseResponse>) =
                emitter.onSuccess(value)
        }

        private fun mapErrorToResponse(it: Throwable): DataResult<BaseResponse> =
            DataResult(BaseResponse(false), false)

        private fun acceptResult(block: (DataResult<BaseResponse>) -> Unit,
                                 result: DataResult<BaseResponse>) = block(result)
    }

    /**
     * Declines an MFA request with the same error folding as the approve call.
     */
    class MfaDeclineCall(val secureResult: SecureResult<MfaDeclineRequest>) {
        fun callStrategy(emitter: x_2<DataResult<BaseResponse>>,
                         strategy: ItsMeApi) {
            strategy.declineMfa(secureResult)
                .m { mapErrorToResponse(it) }
                .p { acceptResult(MfaDeclineSuccessConsumer(emitter), it) }
        }

        class MfaDeclineSuccessConsumer(val emitter: x_2<DataResult<BaseResponse>>) :
            (DataResult<BaseResponse>) -> Unit {
            override fun invoke(value: DataResult<BaseResponse>) =
                emitter.onSuccess(value)
        }

        private fun mapErrorToResponse(it: Throwable): DataResult<BaseResponse> =
            DataResult(BaseResponse(false), false)

        private fun acceptResult(block: (DataResult<BaseResponse>) -> Unit,
                                 result: DataResult<BaseResponse>) = block(result)
    }
}
