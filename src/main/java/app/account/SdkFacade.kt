package app.account

import app.account.db.AccountRepository
import app.logging.ErrorHandler
import auth.ItsMeApi
import com.bravora.android.sdk.api.errors.ErrorType
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.AuditLogRequest
import com.bravora.android.sdk.api.models.request.AuditLogsRequest
import com.bravora.android.sdk.api.models.response.ApplicationResponse
import com.bravora.android.sdk.api.models.response.QuestionResponse
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import io.reactivex.x_2
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.a
import kotlinx.coroutines.async

object SdkFacade {

    /**
     * Clears SDK state, optionally each account's settings, then every stored account, and logs
     * the reset.
     */
    private suspend fun CoroutineScope.resetSdk(clearAccounts: Boolean) {

        val mainError = ItsMeError("-0117")

        SdkManager.clear()
        SdkPreferences.clear()

        val clearJobs = arrayListOf<Job>()

        if (clearAccounts) {
            // Accounts are read here, before deleteAllAccounts runs, so each one can still build
            // its handler.
            val accounts = AccountRepository.getAllAccounts()
            accounts.forEach {
                // One job per account, so an empty repository leaves clearJobs empty.
                val clearJob = async {
                    it.createAccountHandler(context).userSettings.subscribe()
                }

                clearJobs.add(clearJob)
            }

            clearJobs.a()
        }

        AccountRepository.deleteAllAccounts()

        // The code "-0117" is kept and only the message is set, so the reset is logged as that
        // code.
        mainError.message = "SDK reset"
        ErrorHandler.logError(mainError)
        setOverrideAccount(null)
    }

    object EmptyInvitationRegister {
        @Suppress("UNUSED_PARAMETER")
        fun emitEmptyInvitationCode(emitter: x_2<DataResult<UserRegisterResponse>>, strategy: ItsMeApi) {
            UserRegisterResponse().apply {
                success = false
                message = "Invitation code is empty"
            }.also { emitter.onSuccess(DataResult(it, false)) }
        }
    }

    class SilentRegister(
        private val silentRegister: Boolean,
        private val email: String,
        private val password: String,
        private val name: String,
        private val surname: String,
        private val phone: String,
        private val device: String,
        private val country: String,
        private val language: String,
        private val sendEmail: Boolean,
        private val testMode: Boolean,
        private val questions: List<String>
    ) {
        fun registerSilently(emitter: x_2<DataResult<UserRegisterResponse>>, strategy: ItsMeApi) {
            strategy.registerUser(
                silentRegister,
                email,
                password,
                name,
                surname,
                phone,
                device,
                country,
                language,
                sendEmail,
                testMode,
                questions
            ).m {
                // A failed call becomes a response with success false. The server message is kept
                // only for "SERVER_URL_NOT_ALLOWED", and an IOException is marked
                // ErrorType.Unknown.
                UserRegisterResponse().apply { success = false; if (it.message == "SERVER_URL_NOT_ALLOWED") message = it.message; if (it is IOException) errorType = ErrorType.Unknown }.let { result -> DataResult(result, false) }
            }.q({
                // A local account is created only for a successful registration. A failed response
                // is passed through unchanged.
                if (it.data.success) {
                    val accountResult = it.data
                    val license = strategy.getLicense()
                    // A missing userSettings gives an empty username instead of null.
                    val accountHandler = createAccount(
                        silentRegister,
                        license,
                        accountResult.pairingUid,
                        accountResult.userSettings?.username ?: "",
                        accountResult.userSettings,
                        accountResult.verificationRequired
                    )

                    // The emitted copy carries the new accountKey, which the server response does
                    // not include.
                    emitter.onSuccess(
                        accountResult.copy(
                            accountKey = accountHandler.accountKey
                        ).let { result -> DataResult(result, it.success) }
                    )
                } else {
                    emitter.onSuccess(it)
                }
            }, {
                // This branch still uses onSuccess, so callers always receive a DataResult and
                // must check its flag.
                emitter.onSuccess(
                    UserRegisterResponse().apply { success = false }.let { result -> DataResult(result, false) }
                )
            })
        }
    }

    class AuditLogLoader(private val request: AuditLogRequest) {
        fun fetchAuditLog(emitter: x_2<DataResult<AuditLogResponse>>, strategy: ItsMeApi) {
            strategy.getAuditLog(
                request
            ).m {
                // The fallback is an empty response flagged false, not an error signal.
                DataResult(AuditLogResponse(), false)
            }.p(emitter::onSuccess)
        }
    }

    class AuditLogsLoader(private val request: AuditLogsRequest) {
        fun fetchAuditLogs(emitter: x_2<ListResult<AuditLogResponse>>, strategy: ItsMeApi) {
            strategy.getAuditLogs(
                request
            ).m {
                // The fallback is an empty list flagged false, so "no logs" and "failed" differ
                // only by the flag.
                ListResult(emptyList(), false)
            }.p(emitter::onSuccess)
        }
    }

    class ApplicationLoader(private val applicationId: String) {
        fun loadApplications(emitter: x_2<ListResult<ApplicationResponse>>, strategy: ItsMeApi) {
            strategy.getApplication(
                applicationId
            ).m {
                // The fallback is an empty list flagged false, like the audit log loaders.
                ListResult(
                    emptyList(),
                    false
                )
            }.p(emitter::onSuccess)
        }
    }

    object QuestionLoader {
        // Questions are always loaded through the current strategy, not the one passed in.
        fun loadQuestions(emitter: x_2<ListResult<QuestionResponse>>, strategy: ItsMeApi) {
            currentStrategy.getQuestions().m {
                return@m ListResult(emptyList(), false)
            }.p(emitter::onSuccess)
        }
    }
}
