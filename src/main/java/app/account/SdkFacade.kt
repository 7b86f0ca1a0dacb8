package app.account

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.util.Patterns
import app.account.db.AccountRepository
import app.account.db.AuditLogRepository
import app.hid.license.parseLicense
import app.json.JsonParser
import app.logging.ErrorHandler
import app.pairing.model.AccountProvider
import app.pairing.model.PairingSource
import app.pairing.model.SessionStatus
import app.payload.SecureResult
import io.reactivex.subjects.PublishSubject
import auth.AccepttoApiClient
import auth.ItsMeApi
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.database.ItsMeSdkDatabase
import com.bravora.android.sdk.api.errors.ErrorType
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.license.ItsMeLicense
import com.bravora.android.sdk.api.models.InvitationCode
import com.bravora.android.sdk.api.models.PolicyOptions
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.AnswerSecurityQuestionsRequest
import com.bravora.android.sdk.api.models.request.AuditLogRequest
import com.bravora.android.sdk.api.models.request.AuditLogsRequest
import com.bravora.android.sdk.api.models.request.ConfirmPhoneNumberRequest
import com.bravora.android.sdk.api.models.request.InviteRequest
import com.bravora.android.sdk.api.models.request.MfaApproveRequest
import com.bravora.android.sdk.api.models.request.MfaDeclineRequest
import com.bravora.android.sdk.api.models.request.QuestionCreateCustomRequest
import com.bravora.android.sdk.api.models.request.SendQrCodeRequestContainer
import com.bravora.android.sdk.api.models.request.SetPhoneNumberRequest
import com.bravora.android.sdk.api.models.request.UserBehavioralRequest
import com.bravora.android.sdk.api.models.request.UserProfileRequest
import com.bravora.android.sdk.api.models.request.WorkstationCommandRequest
import com.bravora.android.sdk.api.models.request.WorkstationPairRequest
import com.bravora.android.sdk.api.models.response.ApplicationResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.BiobehavioralLoaPageResponse
import com.bravora.android.sdk.api.models.response.CheckLoginResponse
import com.bravora.android.sdk.api.models.response.DeviceResponse
import com.bravora.android.sdk.api.models.response.InviteResponse
import com.bravora.android.sdk.api.models.response.OutOfBandConfirmResponse
import com.bravora.android.sdk.api.models.response.PairingUidResponse
import com.bravora.android.sdk.api.models.response.QrLoginResponse
import com.bravora.android.sdk.api.models.response.QuestionResponse
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.bravora.android.sdk.api.models.response.toUserSettingResponse
import com.soldenix.common.AuthenticateProjectProvider
import com.bravora.android.sdk.api.models.request.CheckLoginRequest
import com.bravora.android.sdk.api.models.response.FidoIsEnrolledResponse
import com.bravora.android.sdk.api.models.response.TransactionResponse
import kotlinx.coroutines.rx2.await
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.io.IOException
import java.util.Collections
import java.util.Date
import java.util.Locale
import keystore.KeyStoreManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.logging.Logger
import kotlinx.coroutines.rx2.asFlow
import kotlin.jvm.internal.Ref

/**
 * The object keeps the Context passed to initialize for the life of the process, so the lint
 * warning about a static Context field is suppressed.
 */
@SuppressLint("StaticFieldLeak")
object SdkFacade {
    /**
     * Keys for SdkPreferences entries. Only saveUserSettings passes a third argument, true, when
     * it writes its entry; the other writers use the two-argument put.
     */
    private const val PREF_COMBINED_USER_SETTINGS = "PREF_COMBINED_USER_SETTINGS"
    private const val PREF_DISPLAY_NAMES = "PREF_DISPLAY_NAMES"
    private const val PREF_FIREBASE_TOKENS = "PREF_FIREBASE_TOKENS"
    private const val PREF_LANGUAGE = "PREF_LANGUAGE"
    private const val PREF_JPUSH_TOKEN = "PREF_JPUSH_TOKEN"
    private const val PREF_PHONE_NUMBER = "PREF_PHONE_NUMBER"
    /**
     * Read only through isOnPremiseDisabled; no method of this object writes this key.
     */
    private const val PREF_DISABLE_ON_PREMISE = "PREF_DISABLE_ON_PREMISE"

    /**
     * A hot subject: each subscriber gets only the errors published after it subscribed, and
     * nothing is replayed.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val errorSubject: PublishSubject<ItsMeError> = PublishSubject.create()

    /**
     * Assigned only by DatabaseInitJob.run. Every method that builds a client or account handler
     * reads it, so calling one before initialize throws UninitializedPropertyAccessException;
     * isReady checks this field.
     */
    private lateinit var context: Context

    /**
     * Stored account used when no override is set. It is assigned by initialize, the account
     * observer, setActivePairingUid, AccountBuilder, updateAccountsList and resetAccountState.
     */
    var primaryAccount: ItsMeAccount? = null
    /**
     * Account created with isVerificationRequired = true. It is kept only in memory, and wins over
     * primaryAccount in getActiveAccount, until resetAccountState stores it or resetSdk clears it.
     */
    var overrideAccount: ItsMeAccount? = null

    /**
     * Signals each insert or removal of a stored account.
     */
    private val accountFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * Override first, so while a verification is pending every call that uses the active account
     * goes to the unverified account, even when a primary account exists.
     */
    fun getActiveAccount(): ItsMeAccount? = overrideAccount ?: primaryAccount

    /**
     * True as soon as DatabaseInitJob.run has assigned the context. This happens before
     * resetStrategy runs in the same call, so currentStrategy can still be unset for a short
     * moment.
     */
    fun isReady(): Boolean = ::context.isInitialized

    /**
     * Makes the stored account with [pairingUid] the primary one; an unknown uid leaves it unchanged.
     */
    fun setActivePairingUid(pairingUid: String) {
        // Blocks the calling thread on the repository lookup. The elvis return leaves
        // primaryAccount and currentStrategy untouched when no stored account has this uid.
        primaryAccount = runBlocking { getAccountByPairingUid(pairingUid) } ?: return
        // The strategy is rebuilt from getActiveAccount, so while an override account is set the
        // new primary does not become the strategy.
        resetStrategy()
    }

    /**
     * Parameters map to AccountBuilder under other names: tryAccountLinking becomes checkExisting,
     * oldAccount becomes secure, isVerificationRequired becomes overrideAccount, accountType
     * becomes accountProvider and enrollmentType becomes pairingSource. With
     * isVerificationRequired false the account is stored and becomes primary; with true it only
     * becomes the override account.
     */
    fun createAccount(
        tryAccountLinking: Boolean = false,
        license: ItsMeLicense,
        pairingUid: String,
        email: String,
        userSettings: UserSettingsResponse?,
        isVerificationRequired: Boolean,
        oldAccount: Boolean = false,
        accountType: AccountProvider = AccountProvider.ARCULIX,
        enrollmentType: PairingSource = PairingSource.ARCULIX,
        issuer: String? = null
    ): ItsMeAccount = runBlocking {
        // runBlocking holds the calling thread until the builder's build() completes.
        AccountBuilder(
            pairingUId = pairingUid,
            license = license,
            email = email,
            userSettings = userSettings,
            secure = oldAccount,
            pairingSource = enrollmentType,
            accountProvider = accountType,
            issuer = issuer,
            overrideAccount = isVerificationRequired,
            checkExisting = tryAccountLinking
        ).build()
    }

    /**
     * Only stored by setLocation and returned by getLocation; nothing else in this object reads
     * it.
     */
    private var lastLocation: Location? = null
    /**
     * Client for calls made without an account. It is set by resetStrategy, by
     * resolveLicenseStrategy whenever a license is given, and by AccountBuilder for override
     * accounts. Reading it before initialize throws.
     */
    lateinit var currentStrategy: ItsMeApi

    /**
     * Single.create defers the work: nothing runs until subscription, and each subscription picks
     * the strategy again, so a change to currentStrategy between building and subscribing takes
     * effect.
     */
    private fun <T> withAccountStrategy(
        account: ItsMeAccount?,
        result: (SingleEmitter<T>, ItsMeApi) -> Unit
    ): Single<T> = Single.create { emitter -> resolveAccountStrategy(result, account, emitter) }

    // region general methods

    fun saveUserSettings(value: UserSettingsResponse?) {
        // The parameter is nullable, but the !! makes a null value throw NullPointerException, so
        // callers must pass a settings object.
        SdkPreferences.put(PREF_COMBINED_USER_SETTINGS, JsonParser.userSettingsToJson(value!!), true)
    }

    fun isOnPremiseDisabled() = SdkPreferences.getBoolean(PREF_DISABLE_ON_PREMISE)

    fun getUserSettings(): UserSettingsResponse? {
        // Returns null when nothing was stored; otherwise the stored JSON is turned into a
        // response by the toUserSettingResponse extension.
        val userSettings = SdkPreferences.getString(PREF_COMBINED_USER_SETTINGS)
        return userSettings?.toUserSettingResponse()
    }

    fun sendSecureJwtByEmail(secureRequest: AccepttoSecureJwtRequest, email: String): Single<DataResult<BaseResponse>> {
        return if (email.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            withAccountStrategy(null, EmailSecureJwtEmitter(email, secureRequest))
        } else {
            withAccountStrategy(null, EmailNeededEmitter)
        }
    }

    fun sendSecureJwtByEmailAlt(
        secureRequest: AccepttoSecureJwtRequest,
        email: String
    ): Single<DataResult<BaseResponse>> {
        // Same check as sendSecureJwtByEmail, but a valid address goes to SecureJwtEmitter, which
        // calls removeEmail, and an invalid one goes to EmailNeededCall.
        return if (email.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            withAccountStrategy(null, SecureJwtEmitter(email, secureRequest))
        } else {
            withAccountStrategy(null, EmailNeededCall::emitEmailNeeded)
        }
    }

    fun updateEmail(email: String, account: ItsMeAccount? = null): Single<DataResult<BaseResponse>> {
        return if (email.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // EmailLookupCall lowercases and trims the address and calls lookupEmail. When account
            // is null, currentStrategy answers.
            withAccountStrategy(account, EmailLookupCall(email)::callStrategy)
        } else {
            withAccountStrategy(account, EmailNeededCall::emitEmailNeeded)
        }
    }

    fun setLocation(location: Location) {
        lastLocation = location
    }

    fun getLocation(): Location? = lastLocation

    fun setDisplayName(key: String, displayName: String) {
        // Read, change and write back the whole JSON map: the stored string is parsed, the key is
        // set (any earlier value for it is replaced), and the map is serialized and stored again.
        // For example, stored {"a":"x"} plus setDisplayName("b","y") gives {"a":"x","b":"y"}.
        val dict = JsonParser.parseStringMap(displayNames()).toMutableMap()
        dict[key] = displayName
        saveDisplayNames(JsonParser.mapToJson(dict))
    }

    fun getDisplayName(key: String): String {
        val dict = JsonParser.parseStringMap(displayNames()).toMutableMap()
        // A key that was never set gives the empty string, not null.
        return dict[key] ?: ""
    }

    private fun saveDisplayNames(value: String?) {
        // A null serialization is stored as the empty string.
        SdkPreferences.put(PREF_DISPLAY_NAMES, value ?: "")
    }

    private fun displayNames(): String {
        return SdkPreferences.getString(PREF_DISPLAY_NAMES) ?: ""
    }

    fun setFirebaseToken(key: String, token: String) {
        // Same read, change and write as the display names. CheckLoginFlow reads the token stored
        // under the current project's name.
        val dict = JsonParser.parseStringMap(firebaseTokens()).toMutableMap()
        dict[key] = token
        saveFirebaseTokens(JsonParser.mapToJson(dict))
    }

    fun getFirebaseToken(key: String): String {
        val dict = JsonParser.parseStringMap(firebaseTokens()).toMutableMap()
        return dict[key] ?: ""
    }

    private fun saveFirebaseTokens(value: String?) {
        SdkPreferences.put(PREF_FIREBASE_TOKENS, value ?: "")
    }

    private fun firebaseTokens(): String {
        // Logs the missing-token error on every read while the entry is null or blank, including
        // the read that setFirebaseToken does before its first write.
        return if (SdkPreferences.getString(PREF_FIREBASE_TOKENS).isNullOrBlank()) {
            ErrorHandler.logError(
                ItsMeError(errorCodeId = "", message = "Account will be registered without Firebase push token. Push notifications won't work. Set the firebase tokens first!")
            )
            ""
        } else {
            SdkPreferences.getString(PREF_FIREBASE_TOKENS) ?: ""
        }
    }

    /**
     * Deferred like withAccountStrategy, but the strategy is chosen from a license, and that
     * choice can replace currentStrategy.
     */
    private fun <T> withLicenseStrategy(
        license: ItsMeLicense?,
        result: (SingleEmitter<T>, ItsMeApi) -> Unit
    ): Single<T> = Single.create { emitter -> resolveLicenseStrategy(result, license, emitter) }

    private fun <T> resolveAccountStrategy(
        result: (SingleEmitter<T>, ItsMeApi) -> Unit,
        account: ItsMeAccount?,
        emitter: SingleEmitter<T>
    ) {
        // A new handler is built from the account on every subscription; with a null account the
        // current strategy is used.
        val strategy = account?.createAccountHandler(context)
        if (strategy != null) {
            result(emitter, strategy)
        } else {
            result(emitter, currentStrategy)
        }
    }

    // A license given here replaces the current strategy for all following calls.
    private fun <T> resolveLicenseStrategy(
        result: (SingleEmitter<T>, ItsMeApi) -> Unit,
        license: ItsMeLicense?,
        emitter: SingleEmitter<T>
    ) {
        // The swap happens at subscription time, not when the Single is built. registerDevice
        // always passes a license on its non-blank path (ItsMeLicense() by default), so each such
        // registration attempt replaces currentStrategy.
        val strategy: ItsMeApi = if (license != null) {
            AccepttoApiClient(context, license).also { currentStrategy = it }
        } else {
            currentStrategy
        }
        result(emitter, strategy)
    }

    fun setLanguage(value: String) {
        // The language is stored first, then only currentStrategy's session is cleared. Handlers
        // built per account are made fresh on each call and hold no earlier session here.
        SdkPreferences.put(PREF_LANGUAGE, value)
        currentStrategy.clearSession()
    }

    /**
     * Without an active account, this falls back to a client built from a default ItsMeLicense().
     * The chosen class name is logged through ErrorHandler so the active strategy can be seen in
     * logs.
     */
    fun resetStrategy() {
        // Runs on every primary or override change, so the handler is rebuilt even when the active
        // account is the same.
        currentStrategy =
            getActiveAccount()?.createAccountHandler(context) ?: AccepttoApiClient(context, ItsMeLicense())
        val error = ItsMeError(errorCodeId = "-0116", message = "CurrentStrategy = ${currentStrategy.javaClass.name}")
        ErrorHandler.logError(error)
    }

    fun getJPushToken(): String {
        // Like firebaseTokens: while the entry is null or blank, each call logs the error and
        // returns "".
        return if (SdkPreferences.getString(PREF_JPUSH_TOKEN).isNullOrBlank()) {
            ErrorHandler.logError(
                ItsMeError(errorCodeId = "", message = "Account will be registered without JPush token." +
                            " Push notifications won't work. Set ItsMeSDK.jPushToken first!")
            )
            ""
        } else {
            SdkPreferences.getString(PREF_JPUSH_TOKEN) ?: ""
        }
    }

    fun isRegistered(): Boolean {
        // An override account alone does not count. A non-zero legacy SdkManager.newDeviceId also
        // counts, and MigrationRunner treats zero as "nothing to migrate".
        return primaryAccount != null || SdkManager.newDeviceId != 0L
    }

    /**
     * A cold flow: each collection runs UserSettingsLoader again and makes a new request through
     * currentStrategy.
     */
    private fun userSettingsFlow(): Flow<UserSettingsResponse> = flow(UserSettingsLoader())

    /**
     * Blocks the calling thread until the account collection in AccountSyncJob.run finishes.
     */
    private fun syncAccountsBlocking(): Unit = runBlocking { DatabaseInitJob.AccountSyncJob.run() }

    // endregion

    // region API calls
    fun getFidoEnrolled(account: ItsMeAccount? = null) = withAccountStrategy(account, FidoEnrollmentCheck)

    /**
     * Uses the active account, so a pending override account's handler carries the request; with
     * no active account, currentStrategy does.
     */
    fun sendOutOfBand(
        channel: String,
        type: String,
    ): Single<DataResult<BaseResponse>> {
        return withAccountStrategy(
            getActiveAccount(), AuthCall(channel, type)
        )
    }

    fun sendOutOfBandConfirm(
        channel: String,
        type: String,
        response: String,
        securityQuestionId: String?
    ): Single<DataResult<OutOfBandConfirmResponse>> {
        // Same account choice as sendOutOfBand; the four values go to OutOfBandConfirmCall
        // unchanged, and securityQuestionId may be null.
        return withAccountStrategy(
            getActiveAccount(),
            OutOfBandConfirmCall(
                channel,
                type,
                response,
                securityQuestionId
            )
        )
    }

    fun getOutOfBandConfirm(): Single<DataResult<OutOfBandConfirmResponse>> {
        // Always goes through currentStrategy, whatever account is active.
        return withAccountStrategy(null, OutOfBandConfirmSuccess)
    }

    /**
     * TransactionEmitter turns any error into an empty, failed ListResult, so callers cannot tell
     * an empty history from a failed request by the list alone.
     */
    fun getTransactions(
        appUid: String,
        limit: String,
        notificationType: AuthMethod? = null,
        account: ItsMeAccount? = null
    ) = withAccountStrategy(account, TransactionEmitter(appUid, limit, notificationType))

    /**
     * A failed request emits an empty AuditLogResponse with a false flag.
     */
    fun getAuditLog(auditLogRequest: AuditLogRequest, account: ItsMeAccount?) =
        withAccountStrategy(account, AuditLogLoader(auditLogRequest)::fetchAuditLog)

    /**
     * Errors become an empty, failed list.
     */
    fun getAuditLogs(auditLogsRequest: AuditLogsRequest, account: ItsMeAccount? = null) =
        withAccountStrategy(account, AuditLogsLoader(auditLogsRequest)::fetchAuditLogs)

    /**
     * Errors become an empty, failed list.
     */
    fun getApplication(appUid: String, account: ItsMeAccount? = null) =
        withAccountStrategy(account, ApplicationLoader(appUid)::loadApplications)

    /**
     * The account argument does not change which client answers, because QuestionLoader calls
     * currentStrategy directly.
     */
    fun getSecurityQuestions(account: ItsMeAccount? = null) =
        withAccountStrategy(account, QuestionLoader::loadQuestions)

    /**
     * QrLoginSubscriber copies the error code, response code and message into the response when
     * the failure is an ApiException2.
     */
    fun sendQrCode(
        request: SendQrCodeRequestContainer,
        account: ItsMeAccount?
    ): Single<DataResult<QrLoginResponse>> =
        withAccountStrategy(account, QrLoginSubscriber(request)::subscribeQrLogin)

    /**
     * Routed with a null account; SecurityAnswerCall then calls currentStrategy itself.
     */
    fun answerSecurityQuestions(request: SecureResult<AnswerSecurityQuestionsRequest>): Single<DataResult<BaseResponse>> =
        withAccountStrategy(null, SecurityAnswerCall(request)::callStrategy)

    fun sendSecureJwt(
        secureRequest: AccepttoSecureJwtRequest? = null,
        onlyLocal: Boolean,
        account: ItsMeAccount? = null
    ): Single<DataResult<BaseResponse>> {
        // A null account falls back to the active account, so the override account is used while
        // one is set.
        val effectiveAccount = account ?: getActiveAccount()
        return withAccountStrategy(effectiveAccount, SecureJwtCall(onlyLocal, secureRequest))
    }

    /**
     * ResetEmitter sends the signed request to clearDevices; errors become BaseResponse(false).
     */
    fun sendResetRequest(request: SecureResult<Unit>): Single<DataResult<BaseResponse>> =
        withAccountStrategy(null, ResetEmitter(request))

    /**
     * DeleteAccountEmitter calls setFidoEnrolled with the signed request; no account row is
     * touched here.
     */
    fun submitVoidRequest(request: SecureResult<Unit>): Single<DataResult<BaseResponse>> =
        withAccountStrategy(null, DeleteAccountEmitter(request))

    /**
     * UnitRequestCall makes the same setFidoEnrolled call as submitVoidRequest, through a
     * different callable.
     */
    fun submitUnitRequest(request: SecureResult<Unit>): Single<DataResult<BaseResponse>> =
        withAccountStrategy(null, UnitRequestCall(request))

    /**
     * RequestUnitCall sends the signed request to removeDevice through currentStrategy.
     */
    fun submitEmptyRequest(request: SecureResult<Unit>): Single<DataResult<BaseResponse>> =
        withAccountStrategy(null, RequestUnitCall(request)::callStrategy)

    /**
     * A null account uses currentStrategy; errors become BaseResponse(false).
     */
    fun pairWorkstation(
        request: SecureResult<WorkstationPairRequest>,
        account: ItsMeAccount?
    ): Single<DataResult<BaseResponse>> =
        withAccountStrategy(account, WorkstationPairEmitter(request))

    /**
     * MfaApproveCall sends the signed approval through the account's handler, or currentStrategy
     * when account is null.
     */
    fun approveMfa(
        request: SecureResult<MfaApproveRequest>,
        account: ItsMeAccount? = null
    ): Single<DataResult<BaseResponse>> = withAccountStrategy(account, MfaApproveCall(request)::callStrategy)

    /**
     * Errors become an empty, failed list.
     */
    fun getWorkstations(account: ItsMeAccount? = null): Single<ListResult<WorkstationResponse>> =
        withAccountStrategy(account, WorkstationListEmitter)

    /**
     * Always uses currentStrategy.
     */
    fun createCustomQuestion(request: SecureResult<QuestionCreateCustomRequest>): Single<DataResult<BaseResponse>> =
        withAccountStrategy(null, CreateQuestionCall(request))

    /**
     * Every failure becomes BaseResponse(false); the error itself is dropped.
     */
    fun sendWorkstationCommand(
        request: SecureResult<WorkstationCommandRequest>
    ): Single<DataResult<BaseResponse>> =
        withAccountStrategy(null, WorkstationCommandSender(request)::subscribeWorkstationCommand)

    /**
     * The four scheduling values go to NextSilentPushTimeCall unchanged.
     */
    fun scheduleFetch(
        interval: Int,
        nextFetch: String,
        operation: String,
        enabled: Boolean,
        account: ItsMeAccount? = null
    ) = withAccountStrategy(
        account,
        NextSilentPushTimeCall(interval, nextFetch, operation, enabled)
    )

    /**
     * Handled by PoliciesFetcher with the given application id.
     */
    fun getPolicies(applicationId: String, account: ItsMeAccount? = null) =
        withAccountStrategy(account, PoliciesFetcher(applicationId)::fetchPolicies)

    /**
     * BiobehavioralLoaCall asks the chosen strategy for the page of that strategy's own account.
     */
    fun getBiobehavioralLoa(account: ItsMeAccount?) =
        withAccountStrategy(account, BiobehavioralLoaCall::callStrategy)

    /**
     * On error UserProfileEmitter emits an empty profile with success false.
     */
    fun getUserProfile(account: ItsMeAccount? = null) =
        withAccountStrategy(account, UserProfileEmitter)

    /**
     * Errors become an empty, failed device list.
     */
    fun getDevices(account: ItsMeAccount? = null) =
        withAccountStrategy(account, DeviceListEmitter)

    /**
     * Always uses currentStrategy.
     */
    fun updateUserProfile(request: SecureResult<UserProfileRequest>): Single<DataResult<BaseResponse>> =
        withAccountStrategy(null, UserProfileCall(request)::callStrategy)

    /**
     * Errors become BaseResponse(false) before reaching the emitter.
     */
    fun sendBehavioralData(
        account: ItsMeAccount?,
        request: UserBehavioralRequest
    ): Single<DataResult<BaseResponse>> =
        withAccountStrategy(account, BehavioralRequestEmitter(request))

    /**
     * Handled by FetchStateCall with the account's handler, or currentStrategy when account is
     * null.
     */
    fun getStatusResponse(account: ItsMeAccount? = null) =
        withAccountStrategy(account, FetchStateCall)

    /**
     * fetchCombineUserSettings calls this once per stored account, so each account's own handler
     * answers.
     */
    fun getSettingsResponse(account: ItsMeAccount? = null) =
        withAccountStrategy(account, UserSettingsCall)

    /**
     * Goes through PolicyUpdater.updatePolicy with the given options and application id.
     */
    fun getPolicyOptions(
        applicationId: String,
        policyOptions: PolicyOptions,
        account: ItsMeAccount? = null
    ) =
        withAccountStrategy(account, PolicyUpdater(policyOptions, applicationId)::updatePolicy)

    /**
     * Mirrors approveMfa but calls declineMfa.
     */
    fun declineMfa(
        request: SecureResult<MfaDeclineRequest>,
        account: ItsMeAccount? = null
    ): Single<DataResult<BaseResponse>> =
        withAccountStrategy(account, MfaDeclineCall(request)::callStrategy)

    fun inviteUser(email: String, license: ItsMeLicense?): Single<DataResult<InviteResponse>> {
        // Same address check as the other email calls. A non-null license replaces currentStrategy
        // when the Single is subscribed.
        return if (email.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // The address is lowercased and trimmed. The two fixed strings and the null fields are
            // the same in every invite.
            val request = InviteRequest(
                null,
                null,
                email.lowercase(Locale.getDefault()).trim(),
                "47474747487408fb703a79fe63c967f7120da0fe92b5b2a2c43c303524533f19",
                "4747474752450653d7387d8f42698bfa3557f0d9e791a83231d0a8aec6f69d70",
                null
            )
            withLicenseStrategy(license, InviteFetcher(request)::fetchInvite)
        } else {
            withLicenseStrategy(license, InviteEmailRequired::emitEmailRequired)
        }
    }

    /**
     * Runs on an IO coroutine and returns at once; an unknown uid does nothing. Only local data is
     * removed on this path: the row, the keystore keys and the in-memory primary. No request goes
     * to the server.
     */
    fun unpairAccount(pairingUId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val account = getAccountByPairingUid(pairingUId)
            if (account != null) {
                // deleteAccount blocks this IO thread until the delete ends; the callback runs
                // only if AccountCheckCoroutine accepted the delete.
                deleteAccount(account) {
                    with(SdkManager) {
                        updateAccountsList()
                    }
                }
            }
        }
    }

    /**
     * Makes the stored account with [pairingUId] the primary one and stores it as the latest used,
     * so it stays primary on the next start.
     */
    fun switchAccount(pairingUId: String) {
        // Returns without effect for an unknown uid, but the timestamp write below is launched
        // anyway.
        setActivePairingUid(pairingUId)
        CoroutineScope(Dispatchers.IO).launch {
            TimestampSaver(pairingUId).run()
        }
    }

    /**
     * Blocks the caller until the delete and key cleanup end; onDeleted runs on that same thread.
     */
    internal fun deleteAccount(account: ItsMeAccount, onDeleted: () -> Unit) {
        runBlocking {
            AccountCheckCoroutine(account, onDeleted).run()
        }
    }

    /**
     * registerDevice is the entry point for registration; register passes its own arguments to it.
     */
    fun registerDevice(
        silentRegister: Boolean = false,
        invitationCode: String,
        osType: String,
        versionName: String,
        deviceType: String,
        deviceBrand: String,
        osVersion: String,
        appIdentifier: String,
        pushProvider: String? = null,
        useFirebasePushToken: Boolean = true,
        allowConnectionToAnyServer: Boolean,
        allowedServersList: List<String>,
        itsMeLicense: ItsMeLicense = ItsMeLicense()
    ): Single<DataResult<UserRegisterResponse>> {
        // A non-blank invitation code registers under itsMeLicense, which becomes currentStrategy
        // when subscribed. SilentRegister's fields are filled in the order of this argument list,
        // so the position of each argument, not its name, decides what it carries.
        if (invitationCode.isNotBlank()) {
            return withLicenseStrategy(
                itsMeLicense,
                SilentRegister(
                    silentRegister,
                    invitationCode,
                    osType,
                    versionName,
                    deviceType,
                    deviceBrand,
                    osVersion,
                    appIdentifier,
                    pushProvider,
                    useFirebasePushToken,
                    allowConnectionToAnyServer,
                    allowedServersList
                )::registerSilently
            )
        }
        // A blank code emits "Invitation code is empty" with no request. The null license keeps
        // currentStrategy unchanged.
        return withLicenseStrategy(null, EmptyInvitationRegister::emitEmptyInvitationCode)
    }

    fun checkLoginFlow(
        osType: String,
        versionName: String,
        deviceType: String,
        deviceBrand: String,
        osVersion: String,
        appIdentifier: String,
        versionCode: String,
        pushProvider: String? = "fcm",
        useFirebasePushToken: Boolean = true,
        account: ItsMeAccount? = null,
        onException: (ItsMeError) -> Unit = {}
    ): Flow<DataResult<CheckLoginResponse>> {
        // A cold flow that emits one DataResult per collection. Errors from checkLogin are turned
        // into a failed result inside CheckLoginFlow. Anything thrown earlier, such as while
        // building the request, reaches MigrationErrorLogger, and the flow then ends with nothing
        // emitted.
        return flow(
            CheckLoginFlow(
                account,
                osType,
                versionName,
                deviceType,
                deviceBrand,
                osVersion,
                appIdentifier,
                versionCode,
                pushProvider,
                useFirebasePushToken,
                onException
            )
        ).catch(MigrationErrorLogger())
    }

    /**
     * Returns the Job of the account sync loop, so the caller can cancel the observation that
     * keeps primaryAccount up to date.
     */
    suspend fun initialize(context: Context, logger: app.logging.Logger): Job =
        withContext(Dispatchers.IO) { DatabaseInitJob.run(context, logger) }


    // endregion

    // region suspended methods

    suspend fun clearAccounts(performUnpair: Boolean) {
        // Although it is suspend, it only launches the reset in a new IO scope and returns. The
        // reset is not tied to the caller's scope, and the caller cannot wait for it.
        CoroutineScope(Dispatchers.IO).launch(block = SdkResetCoroutine(performUnpair))
    }

    suspend fun loadAuditLog(pairingUId: String) = AuditLogRepository.getAuditLogByUuid(pairingUId)

    /**
     * True only when at least one account exists and every account has this type. For example
     * [ARCULIX, ARCULIX] with ARCULIX gives true, [ARCULIX, SECUREAUTH] gives false, and an empty
     * list gives false.
     */
    suspend fun hasAccountsOfType(type: AccountProvider): Boolean {
        val accounts = loadAllAccounts()
        if (accounts.isEmpty()) return false
        val filteredAccounts = accounts.filter { it.accountType == type }
        return filteredAccounts.size == accounts.size
    }

    suspend fun saveAccount(account: ItsMeAccount) {
        // AccountBuilder also uses this method to write back a copy of an existing account with
        // more linked uids.
        AccountRepository.insertAccount(account)
    }

    suspend fun countAccounts() = AccountRepository.countAccounts()

    private suspend fun refreshAccounts() {
        // Runs the legacy migration on IO and suspends until it ends.
        withContext(Dispatchers.IO) { MigrationRunner().run() }
    }

    suspend fun getAccountByPairingUid(pairingUId: String): ItsMeAccount? {
        return AccountRepository.getAccountById(pairingUId)
    }

    suspend fun loadAllAccounts(): List<ItsMeAccount> {
        return AccountRepository.getAllAccounts()
    }

    suspend fun updateAccountStatus(account: ItsMeAccount, accountStatus: SessionStatus) {
        // Only the status is updated, by pairing uid; the in-memory account objects keep their old
        // status.
        AccountRepository.updateStatus(account.pairingUId, accountStatus)
    }

    suspend fun updateUserSettings(account: ItsMeAccount, userSettings: UserSettingsResponse) {
        // Writes a copy with the new settings. The passed object, and primaryAccount if it is the
        // same account, keep the old settings.
        val updatedAccount = account.copy(
            userSettings = userSettings
        )
        AccountRepository.insertAccount(updatedAccount)
    }

    suspend fun saveAuditLog(updatedAuditLog: AuditLogResponse) {
        // This method calls the repository's updateAuditLog, while insertAuditLog below calls the
        // repository's saveAuditLog.
        AuditLogRepository.updateAuditLog(updatedAuditLog)
    }

    suspend fun insertAuditLog(updatedAuditLog: AuditLogResponse) {
        AuditLogRepository.saveAuditLog(updatedAuditLog)
    }

    // endregion

    private fun emptyInviteResponse(it: Throwable): DataResult<InviteResponse> {
        // The throwable is not read: every failure gives the same InviteResponse, built with an
        // empty string, with success false and an empty message.
        return DataResult(InviteResponse("").apply {
            success = false
            message = ""
        }, false)
    }

    /**
     * The Disposable returned by subscribe is not kept, so the CheckResult lint warning is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    fun redirectToPremise(
        emitter: SingleEmitter<DataResult<InviteResponse>>,
        url: String,
        request: InviteRequest
    ) {
        // Sends the invite to the given url through currentStrategy and completes the caller's
        // emitter. A failed request completes it with the empty failed response, not an error.
        currentStrategy.sendInviteToUrl(url, request)
            .onErrorReturn { emptyInviteResponse(it) }
            .subscribe(emitter::onSuccess)
    }

    fun getStrategy(account: ItsMeAccount?): ItsMeApi {
        // Same choice as resolveAccountStrategy, for callers outside the Single helpers such as
        // CheckLoginFlow.
        return if (account != null) {
            // A non-null account gets its own handler built from it on every call, rather than
            // reusing currentStrategy.
            account.createAccountHandler(context)
        } else {
            currentStrategy
        }
    }

    fun setPhoneNumber(request: SecureResult<SetPhoneNumberRequest>): Single<DataResult<BaseResponse>> {
        // The number is stored before the request runs and stays stored even if the request fails.
        SdkPreferences.put(PREF_PHONE_NUMBER, request.value.mobilePhoneNumber)
        return withAccountStrategy(null, PhoneNumberUpdater(request)::subscribePhoneNumber)
    }

    /**
     * Errors become BaseResponse(false); uses currentStrategy.
     */
    fun deletePhoneNumber(request: SecureResult<Unit>): Single<DataResult<BaseResponse>> =
        withAccountStrategy(null) { emitter, strategy ->
            strategy.removePhoneNumber(request)
                .onErrorReturn { DataResult(BaseResponse(false), false) }
                .subscribe(emitter::onSuccess)
        }

    /**
     * Same shape as deletePhoneNumber, calling removeSecurityQuestion.
     */
    fun deleteSecurityQuestion(request: SecureResult<Unit>): Single<DataResult<BaseResponse>> =
        withAccountStrategy(null) { emitter, strategy ->
            strategy.removeSecurityQuestion(request)
                .onErrorReturn { DataResult(BaseResponse(false), false) }
                .subscribe(emitter::onSuccess)
        }

    /**
     * ConfirmPhoneNumberEmitter calls currentStrategy directly.
     */
    fun confirmPhoneNumber(request: SecureResult<ConfirmPhoneNumberRequest>): Single<DataResult<BaseResponse>> =
        withAccountStrategy(null, ConfirmPhoneNumberEmitter(request))

    /**
     * Calls resendConfirmationText on the chosen strategy; errors become BaseResponse(false).
     */
    fun fetchStatus(account: ItsMeAccount? = null): Single<DataResult<BaseResponse>> =
        withAccountStrategy(account) { emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi ->
            strategy.resendConfirmationText()
                .onErrorReturn { DataResult(BaseResponse(false), false) }
                .subscribe { result -> emitter.onSuccess(result) }
        }

    fun observeAccounts(): Flow<ItsMeAccount> {
        // Only changes of the first stored account pass; repeated equal values are dropped before
        // the collector.
        val accountFlow = AccountRepository.observeFirstAccount().distinctUntilChanged()
        // Each collection starts a new repository collection. AccountFlowCollector updates the
        // primary account and strategy on every value, including null, but passes on only non-null
        // accounts.
        return flow { accountFlow.collect(AccountFlowCollector(this)) }
    }

    fun observeAccountList(): Flow<List<ItsMeAccount>> {
        // Passed straight from the repository, with no filtering or mapping.
        return AccountRepository.observeAccounts()
    }


    /**
     * Clears SDK state, optionally unpairs each account from its server, then deletes every stored
     * account, and logs the reset.
     */
    private suspend fun CoroutineScope.resetSdk(clearAccounts: Boolean) {

        // The message is filled in only after the reset, just before logging.
        val mainError = ItsMeError("-0117")

        // In-memory SDK state and every preference go first, which includes settings, display
        // names, push tokens, language and the stored phone number.
        SdkManager.clear()
        SdkPreferences.clear()

        val clearJobs = arrayListOf<Job>()

        if (clearAccounts) {
            // Read after the preferences were cleared, so the handlers below are built only from
            // the data stored with each account.
            val accounts = AccountRepository.getAllAccounts()
            accounts.forEach {
                // One job per account, so an empty repository leaves clearJobs empty. Each job ends
                // with its unpair's answer; a failed unpair does not stop the reset.
                val clearJob = async {
                    // Each async runs in the launching scope, so all unpair requests run at the
                    // same time.
                    it.createAccountHandler(context).unregisterDevice()
                        .onErrorReturn { DataResult(BaseResponse(false), false) }.await()
                }

                clearJobs.add(clearJob)
            }

            // Waits for every unpair before the rows are deleted. Because errors are mapped to a
            // value, joinAll is not cut short by a failed unpair response.
            clearJobs.joinAll()
        }

        // Runs whether or not clearAccounts is set, so stored accounts are always deleted; the
        // flag only decides whether the server is told first.
        AccountRepository.deleteAllAccounts()

        mainError.message = "SDK reset"
        ErrorHandler.logError(mainError)
        // primaryAccount is left as it is by this method.
        overrideAccount = null
    }

    /**
     * Used when the invitation code is blank; the strategy it receives is not used.
     */
    object EmptyInvitationRegister {
        @Suppress("UNUSED_PARAMETER")
        fun emitEmptyInvitationCode(emitter: SingleEmitter<DataResult<UserRegisterResponse>>, strategy: ItsMeApi) {
            // Emits a failed result through onSuccess, so subscribers see a normal value, not an
            // error.
            UserRegisterResponse().apply {
                success = false
                message = "Invitation code is empty"
            }.also { emitter.onSuccess(DataResult(it, false)) }
        }
    }

    /**
     * The constructor values reach registerUser in the same order they are declared here.
     */
    class SilentRegister(
        private val silentRegister: Boolean,
        private val email: String,
        private val password: String,
        private val name: String,
        private val surname: String,
        private val phone: String,
        private val device: String,
        private val country: String,
        private val language: String?,
        private val sendEmail: Boolean,
        private val testMode: Boolean,
        private val questions: List<String>
    ) {
        fun registerSilently(emitter: SingleEmitter<DataResult<UserRegisterResponse>>, strategy: ItsMeApi) {
            // The call goes to the strategy chosen by withLicenseStrategy, which is also
            // currentStrategy from that point on.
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
            ).onErrorReturn {
                // Every error gives success false. The message is copied only when it is exactly
                // "SERVER_URL_NOT_ALLOWED", and an IOException sets errorType to Unknown. For
                // example, an IOException with message "timeout" gives success false, no message
                // and ErrorType.Unknown.
                UserRegisterResponse().apply { success = false; if (it.message == "SERVER_URL_NOT_ALLOWED") message = it.message; if (it is IOException) errorType = ErrorType.Unknown }.let { result -> DataResult(result, false) }
            }.subscribe({
                if (it.data.success) {
                    val accountResult = it.data
                    // The license comes from the strategy that registered, so the new account uses
                    // the same server as the registration.
                    val license = strategy.getLicense()
                    // Passed positionally: silentRegister becomes tryAccountLinking, and
                    // verificationRequired decides between stored primary and in-memory override.
                    // A missing username gives an empty email.
                    val accountHandler = createAccount(
                        silentRegister,
                        license,
                        accountResult.pairingUid,
                        accountResult.userSettings?.username ?: "",
                        accountResult.userSettings,
                        accountResult.verificationRequired
                    )

                    // The emitted copy carries the new account's key as accountAlias; the success
                    // flag is the one from the original DataResult.
                    emitter.onSuccess(
                        accountResult.copy(
                            accountAlias = accountHandler.accountKey
                        ).let { result -> DataResult(result, it.success) }
                    )
                } else {
                    // A response the server marked as failed is passed on unchanged, and no
                    // account is created.
                    emitter.onSuccess(it)
                }
            }, {
                // onErrorReturn already handles upstream errors, so this handler is reached when
                // the success branch throws, for example while creating the account.
                emitter.onSuccess(
                    UserRegisterResponse().apply { success = false }.let { result -> DataResult(result, false) }
                )
            })
        }
    }

    class AuditLogLoader(private val request: AuditLogRequest) {
        fun fetchAuditLog(emitter: SingleEmitter<DataResult<AuditLogResponse>>, strategy: ItsMeApi) {
            strategy.getAuditLog(
                request
            ).onErrorReturn {
                // A failure emits an empty AuditLogResponse with a false flag.
                DataResult(AuditLogResponse(), false)
            }.subscribe(emitter::onSuccess)
        }
    }

    class AuditLogsLoader(private val request: AuditLogsRequest) {
        fun fetchAuditLogs(emitter: SingleEmitter<ListResult<AuditLogResponse>>, strategy: ItsMeApi) {
            strategy.getAuditLogs(
                request
            ).onErrorReturn {
                // A failure gives an empty list with a false flag.
                ListResult(emptyList(), false)
            }.subscribe(emitter::onSuccess)
        }
    }

    class ApplicationLoader(private val applicationId: String) {
        fun loadApplications(emitter: SingleEmitter<ListResult<ApplicationResponse>>, strategy: ItsMeApi) {
            strategy.getApplication(
                applicationId
            ).onErrorReturn {
                // Same empty, failed list on error as the audit log loaders.
                ListResult(
                    emptyList(),
                    false
                )
            }.subscribe(emitter::onSuccess)
        }
    }

    object QuestionLoader {
        // Questions are always loaded through the current strategy, not the one passed in.
        fun loadQuestions(emitter: SingleEmitter<ListResult<QuestionResponse>>, strategy: ItsMeApi) {
            // A failure gives an empty, failed list.
            currentStrategy.getQuestions().onErrorReturn {
                return@onErrorReturn ListResult(emptyList(), false)
            }.subscribe(emitter::onSuccess)
        }
    }


    private class QrLoginSubscriber(private val request: SendQrCodeRequestContainer) {
        fun subscribeQrLogin(emitter: SingleEmitter<DataResult<QrLoginResponse>>, strategy: ItsMeApi) {
            // Errors are turned into a response value, so the Single never ends with an error.
            strategy.sendQrCode(request)
                .onErrorReturn { throwable ->
                    toErrorResponse(throwable)
                }
                .subscribe { response -> emitter.onSuccess(response) }
        }

        private fun toErrorResponse(throwable: Throwable): DataResult<QrLoginResponse> {
            // Only ApiException2 carries server details; any other throwable gives a bare failed
            // response.
            return if (throwable is AccepttoApiClient.ApiException2) {
                val errorResponse = QrLoginResponse()
                errorResponse.success = false
                // Error code, response code and message are copied from the exception so callers
                // can tell server rejections apart.
                errorResponse.errorCode = throwable.errorCode
                errorResponse.responseCode = throwable.responseCode
                errorResponse.message = throwable.message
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
            // Every failure gives the same BaseResponse(false).
            strategy.sendWorkstationCommand(request)
                .onErrorReturn { throwable -> toErrorResponse(throwable) }
                .subscribe { response -> emitter.onSuccess(response) }
        }
        /**
         * The throwable is not read.
         */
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
        /**
         * The throwable is not read.
         */
        private fun toErrorResponse(throwable: Throwable): DataResult<BaseResponse> =
            DataResult(BaseResponse(false), false)
    }

    /**
     * value is the pairing uid whose last-modified time is set.
     */
    private class TimestampSaver(private val value: String) {
        suspend fun run() {
            // Stores the current time in epoch milliseconds as the account's last-modified value.
            AccountRepository.updateLastModified(value, Date().time)
        }
    }

    private class MigrationRunner {
        suspend fun run() {
            // Zero means there is no legacy single-account registration, so nothing is migrated
            // and no log is written.
            if (SdkManager.newDeviceId == 0L) return
            Logger.info("MIGRATION - start")
            // The license string kept from the legacy registration in persistent storage.
            val preferencesNewDeviceId = SdkPreferences.getPersistString("PREF_LICENSE")
            // Without both the license and the legacy email no account can be built, so the legacy
            // keys are removed and the migration is not retried from them.
            if (preferencesNewDeviceId == null || SdkManager.email == null) {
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
            val ctx = SdkFacade.context
            // The persisted string is parsed into a license with parseLicense.
            val license = preferencesNewDeviceId.parseLicense()
            // A separate client built from the legacy license; currentStrategy is not used for the
            // lookup.
            val client: AccepttoApiClient = AccepttoApiClient(ctx, license)
            // Asks the server for the pairing uid that belongs to the legacy numeric device id.
            // When the request fails, catch logs it and the flow ends with nothing emitted, so the
            // collector does not run and the legacy keys stay.
            client.pairingUid(SdkManager.newDeviceId.toString()).toObservable().asFlow()
                .catch { t ->
                    Logger.error(t, "MIGRATION - Error Pairing Uid -> ${t.message ?: ""}")
                    // The fallback result is built but not emitted.
                    DataResult(PairingUidResponse().apply { success = false }, false)
                }
                .collect(PairingUidCollector(client))
        }

        private class PairingUidCollector(private val client: AccepttoApiClient) : FlowCollector<DataResult<PairingUidResponse>> {
            override suspend fun emit(value: DataResult<PairingUidResponse>) {
                // A failed lookup is ignored and keeps the legacy keys for a later run.
                if (!value.data.success) return
                val resultData = value.data
                val pairingUid = resultData.pairingUid
                val license = client.getLicense()
                // The !! throws if a successful response has no pairing uid.
                val pairingUid1 = resultData.pairingUid!!
                // The !! throws if the legacy email was cleared after the check in run.
                val newDeviceEmail = SdkManager.email!!
                // Positional arguments: no linking, no settings yet, no verification (so the
                // account is stored and becomes primary), and oldAccount true, which makes the
                // account secure.
                SdkFacade.createAccount(false, license, pairingUid1, newDeviceEmail, null, false, true)
                // Settings are fetched through currentStrategy and applied to that strategy's
                // account.
                SdkFacade.currentStrategy.getUserSettings().toObservable().asFlow()
                    .collect(UserSettingsCollector)
            }

            private object UserSettingsCollector : FlowCollector<DataResult<UserSettingsResponse>> {
                override suspend fun emit(value: DataResult<UserSettingsResponse>) {
                    // Only a successful settings answer finishes the migration; any failure leaves
                    // the legacy keys in place.
                    if (!value.data.success) return
                    val resultData = value.data
                    val account = SdkFacade.currentStrategy.account
                    SdkFacade.updateUserSettings(account, resultData)
                    // The legacy keys are removed only after the account exists and its settings
                    // are stored.
                    SdkPreferences.removeKeys("PREF_NEW_DEVICE_ID")
                    SdkPreferences.removeKeys("PREF_EMAIL")
                    SdkPreferences.removePersistKeys("PREF_LICENSE")
                }
            }
        }
    }

    private object NoOpErrorHandler {
        /**
         * The error is dropped and nothing is logged.
         */
        fun ignoreError(error: ItsMeError) = Unit
    }

    /**
     * Bridges repository values into observeAccounts: every value updates the shared state, but
     * only non-null accounts go downstream.
     */
    class AccountFlowCollector(private val downstream: FlowCollector<ItsMeAccount>) : FlowCollector<ItsMeAccount?> {
        override suspend fun emit(value: ItsMeAccount?) {
            // A null value clears primaryAccount, and resetStrategy then falls back to a
            // default-license client unless an override is set.
            primaryAccount = value
            SdkFacade.resetStrategy()
            if (value != null) {
                downstream.emit(value)
            }
        }
    }


    private class BehavioralRequestEmitter(private val request: UserBehavioralRequest) :
            Function2<SingleEmitter<DataResult<BaseResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            // onErrorReturn catches upstream errors, so BehaviorErrorHandler is reached only if
            // the success handler throws; both emit through onSuccess.
            strategy.submitBehavioralData(request)
                    .onErrorReturn {
                        DataResult(BaseResponse(false), false)
                    }.subscribe(BehaviorSuccessHandler(emitter), BehaviorErrorHandler(emitter))
        }
    }

    /** Fetches each account's settings, stores each and the merged settings, and emits the merged ones. */
    fun fetchCombineUserSettings(): Flow<UserSettingsResponse> = flow { AccountSettingsFlow().fetch(this) }

    /**
     * Pairs each stored account with its settings Single so the merge step can match each result
     * to its account.
     */
    private class AccountSettingsFlow {
        @Suppress("UNCHECKED_CAST")
        suspend fun fetch(downstream: FlowCollector<UserSettingsResponse>) {
            // The shared holder gives SettingsMergeCollector the same account list that built the
            // flows, in the same order.
            val pairs = Ref.ObjectRef<ArrayList<Pair<ItsMeAccount, Single<DataResult<UserSettingsResponse>>>>>()
            // Every account's request is built here; none runs until combine collects the flows.
            pairs.element = ArrayList(loadAllAccounts().map { it to getSettingsResponse(it) })
            // combine emits once every account's flow has emitted, with the results in account
            // order. Each Single emits once, so one merge happens. With no accounts, combine emits
            // nothing and no settings are stored.
            combine(pairs.element.map { it.second.toObservable().asFlow() }) { ArgsToListMapper(it as Array<Any>) }
                .catch { FetchErrorLogger().invoke(this, it) }
                .collect(SettingsMergeCollector(downstream, pairs) as FlowCollector<List<Array<Any>>>)
        }

        private object ArgsToListMapper : Function1<Array<Any>, List<Array<Any>>> {
            override fun invoke(args: Array<Any>): List<Array<Any>> {
                // Wraps the result array in a one-element list, the shape SettingsMergeCollector
                // receives.
                return mutableListOf(args)
            }
        }

        private class FetchErrorLogger {
            /**
             * Only logs; after a caught error the flow ends without emitting merged settings.
             */
            suspend fun invoke(collector: FlowCollector<List<Array<Any>>>, error: Throwable) {
                Logger.log("fetchCombineUserSettings catch: $error")
            }
        }
    }

    private class ConfirmPhoneNumberEmitter(private val request: SecureResult<ConfirmPhoneNumberRequest>) :
            Function2<SingleEmitter<DataResult<BaseResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            // The request goes through currentStrategy, not the strategy passed in.
            currentStrategy.confirmPhoneNumber(request)
                    .onErrorReturn {
                        DataResult(BaseResponse(false), false)
                    }
                    .subscribe(ConfirmPhoneNumberCallback(emitter))
        }

        class ConfirmPhoneNumberCallback(private val emitter: SingleEmitter<DataResult<BaseResponse>>) :
                Function1<DataResult<BaseResponse>, Unit> {
            override fun invoke(p1: DataResult<BaseResponse>) {
                // Forwards the result, successful or mapped, to the waiting Single.
                emitter.onSuccess(p1)
            }
        }
    }

    private object UserProfileEmitter : Function2<SingleEmitter<DataResult<UserProfileResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: SingleEmitter<DataResult<UserProfileResponse>>, strategy: ItsMeApi) {
            strategy.getUserProfile()
                    .onErrorReturn {
                        // On error an empty profile marked unsuccessful is emitted.
                        var userProfileResponse = UserProfileResponse()
                        userProfileResponse.success = false
                        return@onErrorReturn DataResult(userProfileResponse, false)
                    }
                    .subscribe(UserProfileCallback(emitter))
        }

        class UserProfileCallback(private val emitter: SingleEmitter<DataResult<UserProfileResponse>>) : Function1<DataResult<UserProfileResponse>, Unit> {
            override fun invoke(p1: DataResult<UserProfileResponse>) {
                emitter.onSuccess(p1)
            }
        }
    }

    private object DeviceListEmitter : Function2<SingleEmitter<ListResult<DeviceResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: SingleEmitter<ListResult<DeviceResponse>>, strategy: ItsMeApi) {
            // Errors give an empty, failed list.
            strategy.getDevice()
                    .onErrorReturn { ListResult<DeviceResponse>(Collections.emptyList(), false) }
                    .subscribe(DeviceListCallback(emitter))
        }

        class DeviceListCallback(private val emitter: SingleEmitter<ListResult<DeviceResponse>>) : Function1<ListResult<DeviceResponse>, Unit> {
            override fun invoke(p1: ListResult<DeviceResponse>) {
                emitter.onSuccess(p1)
            }
        }
    }

    private object EmailNeededEmitter : Function2<SingleEmitter<DataResult<BaseResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            // Same response as EmailNeededCall, in the Function2 form that EmailSecureJwtEmitter's
            // call site needs.
            val baseResponse = BaseResponse(false, "Email needed")
            emitter.onSuccess(DataResult(baseResponse, false))
        }
    }

    /**
     * Builds the account and applies it in one of two ways: stored as primary, or kept in memory
     * as the override.
     */
    private class AccountBuilder(private val pairingUId: String, private val license: ItsMeLicense, private val email: String, private val userSettings: UserSettingsResponse?,
                                 private val secure: Boolean, private val pairingSource: PairingSource, private val accountProvider: AccountProvider, private val issuer: String?,
                                 private val overrideAccount: Boolean, private val checkExisting: Boolean) {

        suspend fun build(): ItsMeAccount {
            // The creation time is the current epoch milliseconds.
            val newAccount = ItsMeAccount(pairingUId, license, Date().time, email, userSettings, secure, pairingSource, accountType = accountProvider, issuer = issuer)
            if (checkExisting) {
                val accounts = loadAllAccounts()
                // Linking looks only at SECUREAUTH accounts. For example, with one such account
                // holding linked uids [u1], a new uid u2 turns it into [u1, u2]; with none, or
                // with two or more, nothing is linked.
                val itsMeAccounts = accounts.filter { it.accountType == AccountProvider.SECUREAUTH }
                // Link the new pairing to the only existing SecureAuth account
                if (itsMeAccounts.size == 1) {
                    // The linked copy is saved before the override decision below, so the link is
                    // stored even when the new account itself is only an override.
                    itsMeAccounts.firstOrNull()
                            ?.let { itsMeAccount ->
                                val linkedPairingUIds = itsMeAccount.linkedPairingUIds.toMutableList()
                                linkedPairingUIds.add(newAccount.pairingUId)
                                val accountWithLinkedPairingIds = itsMeAccount.copy(linkedPairingUIds = linkedPairingUIds)
                                saveAccount(accountWithLinkedPairingIds)
                            }
                }
            }
            if (overrideAccount) {
                // An override account is not stored and sends no accountFlow signal;
                // primaryAccount stays as it was.
                SdkFacade.overrideAccount = newAccount
                // The strategy switches to the new account at once, so the following calls reach
                // it before verification.
                currentStrategy = newAccount.createAccountHandler(context)
            } else {
                // Stored first, then made primary. currentStrategy is not rebuilt on this path;
                // the account observer or a later resetStrategy does that.
                AccountRepository.insertAccount(newAccount)
                primaryAccount = newAccount
                // tryEmit never suspends; with no collector the signal is simply dropped.
                accountFlow.tryEmit(Unit)

            }
            return newAccount
        }

    }

    private class AccountCheckCoroutine(private val account: ItsMeAccount, private val onComplete: () -> Unit) {
        suspend fun run() {

            // Exactly one deleted row counts as success; any other count fails this half of the
            // check.
            val deleteSuccess = AccountRepository.deleteAccounts(arrayOf(account)).toInt() == 1

            // Keys are also dropped when the account matches the override account by key, even if
            // the delete did not remove a row.
            if (deleteSuccess || account.accountKey == overrideAccount?.accountKey) {
                // Both keystore aliases of the account are removed, and only after the delete
                // check passed.
                KeyStoreManager.deleteKey(account.secureAccountKey)
                KeyStoreManager.deleteKey(account.accountKey)
                // Signals the removal, then runs the caller's callback; unpairAccount uses it to
                // pick a new primary.
                accountFlow.tryEmit(Unit)
                onComplete.invoke()
            }
        }
    }

    object DatabaseInitJob {
        /**
         * The order matters: context must be set before resetStrategy builds a client, and the
         * database must be open before the repository is read.
         */
        suspend fun run(
            context: Context,
            logger: app.logging.Logger
        ): Job {
            SdkManager.init(context)
            SdkManager.logger = logger
            SdkFacade.context = context

            ItsMeSdkDatabase.getDatabase(context)
            // Reads the first stored account or null; resetStrategy then falls back to the default
            // license when both accounts are null.
            primaryAccount = AccountRepository.getFirstAccount()
            resetStrategy()
            // The sync loop runs in its own IO scope; the returned Job is its only handle.
            return CoroutineScope(Dispatchers.IO).launch { AccountSyncJob.run() }
        }

        object AccountSyncJob {
            suspend fun run() {
                // Each non-null account from observeAccounts is assigned as primary here as well,
                // after AccountFlowCollector has already done so.
                observeAccounts().collect { AccountCollector.collectAccount(it) }
            }

            object AccountCollector {
                suspend fun collectAccount(account: ItsMeAccount) {
                    primaryAccount = account
                }
            }
        }
    }

    object EmailNeededCall {
        /**
         * The strategy is not used; this emits the fixed "Email needed" failure.
         */
        fun emitEmailNeeded(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            emitter.onSuccess(DataResult(BaseResponse(false, "Email needed"), false))
        }
    }

    object BiobehavioralLoaCall {
        fun callStrategy(emitter: SingleEmitter<DataResult<BiobehavioralLoaPageResponse>>,
                         strategy: ItsMeApi) {
            // Passes the strategy's own account, so the page asked for matches the handler chosen
            // by withAccountStrategy.
            strategy.getBiometricLoaPage(strategy.account)
                .onErrorReturn { mapErrorToResponse(it) }
                .subscribe { acceptResult(BiobehavioralSuccessConsumer(emitter), it) }
        }

        class BiobehavioralSuccessConsumer(val emitter: SingleEmitter<DataResult<BiobehavioralLoaPageResponse>>) :
            (DataResult<BiobehavioralLoaPageResponse>) -> Unit {
            override fun invoke(value: DataResult<BiobehavioralLoaPageResponse>) =
                emitter.onSuccess(value)
        }

        /**
         * The throwable is not read; an empty page with a false flag is emitted.
         */
        private fun mapErrorToResponse(it: Throwable): DataResult<BiobehavioralLoaPageResponse> =
            DataResult(BiobehavioralLoaPageResponse(), false)

        private fun acceptResult(block: (DataResult<BiobehavioralLoaPageResponse>) -> Unit,
                                 result: DataResult<BiobehavioralLoaPageResponse>) = block(result)
    }

    class RequestUnitCall(val secureResult: SecureResult<Unit>) {
        fun callStrategy(emitter: SingleEmitter<DataResult<BaseResponse>>,
                         strategy: ItsMeApi) {
            // Calls removeDevice with the signed request; errors become BaseResponse(false).
            strategy.removeDevice(secureResult)
                .onErrorReturn { mapErrorToResponse(it) }
                .subscribe { acceptResult(RequestSuccessConsumer(emitter), it) }
        }

        class RequestSuccessConsumer(val emitter: SingleEmitter<DataResult<BaseResponse>>) :
            (DataResult<BaseResponse>) -> Unit {
            override fun invoke(value: DataResult<BaseResponse>) =
                emitter.onSuccess(value)
        }

        private fun mapErrorToResponse(it: Throwable): DataResult<BaseResponse> =
            DataResult(BaseResponse(false), false)

        private fun acceptResult(block: (DataResult<BaseResponse>) -> Unit,
                                 result: DataResult<BaseResponse>) = block(result)
    }

    class EmailLookupCall(val email: String) {
        fun callStrategy(emitter: SingleEmitter<DataResult<BaseResponse>>,
                         strategy: ItsMeApi) {
            // The address is lowercased and trimmed here; updateEmail checked the raw input
            // beforehand.
            strategy
                .lookupEmail(email.lowercase(Locale.getDefault()).trim())
                .onErrorReturn { mapErrorToResponse(it) }
                .subscribe { acceptResult(LookupSuccessConsumer(emitter), it) }
        }

        class LookupSuccessConsumer(val emitter: SingleEmitter<DataResult<BaseResponse>>) :
            (DataResult<BaseResponse>) -> Unit {
            override fun invoke(value: DataResult<BaseResponse>) =
                emitter.onSuccess(value)
        }

        private fun mapErrorToResponse(it: Throwable): DataResult<BaseResponse> =
            DataResult(BaseResponse(false), false)

        private fun acceptResult(block: (DataResult<BaseResponse>) -> Unit,
                                 result: DataResult<BaseResponse>) = block(result)
    }

    class UserProfileCall(val secureResult: SecureResult<UserProfileRequest>) {
        fun callStrategy(emitter: SingleEmitter<DataResult<BaseResponse>>,
                         strategy: ItsMeApi) {
            // Sends the signed profile update; errors become BaseResponse(false).
            strategy.updateUserProfile(secureResult)
                .onErrorReturn { mapErrorToResponse(it) }
                .subscribe { acceptResult(ProfileSuccessConsumer(emitter), it) }
        }

        class ProfileSuccessConsumer(val emitter: SingleEmitter<DataResult<BaseResponse>>) :
            (DataResult<BaseResponse>) -> Unit {
            override fun invoke(value: DataResult<BaseResponse>) =
                emitter.onSuccess(value)
        }

        private fun mapErrorToResponse(it: Throwable): DataResult<BaseResponse> =
            DataResult(BaseResponse(false), false)

        private fun acceptResult(block: (DataResult<BaseResponse>) -> Unit,
                                 result: DataResult<BaseResponse>) = block(result)
    }

    class MfaApproveCall(val secureResult: SecureResult<MfaApproveRequest>) {
        fun callStrategy(emitter: SingleEmitter<DataResult<BaseResponse>>,
                         strategy: ItsMeApi) {
            // Sends the signed approval; errors become BaseResponse(false).
            strategy.approveMfa(secureResult)
                .onErrorReturn { mapErrorToResponse(it) }
                .subscribe { acceptResult(MfaApproveSuccessConsumer(emitter), it) }
        }

        class MfaApproveSuccessConsumer(val emitter: SingleEmitter<DataResult<BaseResponse>>) :
            (DataResult<BaseResponse>) -> Unit {
            override fun invoke(value: DataResult<BaseResponse>) =
                emitter.onSuccess(value)
        }

        private fun mapErrorToResponse(it: Throwable): DataResult<BaseResponse> =
            DataResult(BaseResponse(false), false)

        private fun acceptResult(block: (DataResult<BaseResponse>) -> Unit,
                                 result: DataResult<BaseResponse>) = block(result)
    }

    class SecurityAnswerCall(val secureResult: SecureResult<AnswerSecurityQuestionsRequest>) {
        // Uses the shared current strategy rather than the one passed in
        fun callStrategy(emitter: SingleEmitter<DataResult<BaseResponse>>,
                         strategy: ItsMeApi) {
            // Errors become BaseResponse(false) before reaching the emitter.
            currentStrategy.answerSecurityQuestions(secureResult)
                .onErrorReturn { mapErrorToResponse(it) }
                .subscribe { acceptResult(SecurityAnswerSuccessConsumer(emitter), it) }
        }

        class SecurityAnswerSuccessConsumer(
            val emitter: SingleEmitter<DataResult<BaseResponse>>)
            : (DataResult<BaseResponse>) -> Unit {
            override fun invoke(value: DataResult<BaseResponse>) =
                emitter.onSuccess(value)
        }

        private fun mapErrorToResponse(it: Throwable): DataResult<BaseResponse> =
            DataResult(BaseResponse(false), false)

        private fun acceptResult(block: (DataResult<BaseResponse>) -> Unit,
                                 result: DataResult<BaseResponse>) = block(result)
    }

    class MfaDeclineCall(val secureResult: SecureResult<MfaDeclineRequest>) {
        fun callStrategy(emitter: SingleEmitter<DataResult<BaseResponse>>,
                         strategy: ItsMeApi) {
            // Sends the signed decline; errors become BaseResponse(false).
            strategy.declineMfa(secureResult)
                .onErrorReturn { mapErrorToResponse(it) }
                .subscribe { acceptResult(MfaDeclineSuccessConsumer(emitter), it) }
        }

        class MfaDeclineSuccessConsumer(val emitter: SingleEmitter<DataResult<BaseResponse>>) :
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
     * Replaces the primary account with the first stored one after an account was removed.
     */
    fun updateAccountsList() {
        // Blocks the caller. With no stored account left, primaryAccount becomes null and
        // resetStrategy falls back to the override account or a default license.
        primaryAccount = runBlocking { AccountRepository.getFirstAccount() }
        resetStrategy()
        // Sent after the strategy is rebuilt, so listeners see the new primary.
        accountFlow.tryEmit(Unit)
    }

    /**
     * Stores the account that waited for out-of-band verification and makes it the primary one.
     */
    fun resetAccountState() {
        // Returns at once when no verification is pending.
        val verified = overrideAccount ?: return
        // The account is stored before the in-memory swap; resetStrategy then builds the handler
        // from it as primary, because the override is already null.
        runBlocking { AccountRepository.insertAccount(verified) }
        primaryAccount = verified
        overrideAccount = null
        resetStrategy()
        accountFlow.tryEmit(Unit)
    }

    /**
     * A convenience form of registerDevice: any server is allowed and no server list is given.
     */
    fun register(
        qrCode: String,
        os: String,
        appVersion: String,
        deviceModel: String,
        deviceBrand: String,
        osVersion: String,
        packageName: String,
        serverUrl: String,
        appKey: String
    ): Single<DataResult<UserRegisterResponse>> = registerDevice(
        invitationCode = qrCode,
        osType = os,
        versionName = appVersion,
        deviceType = deviceModel,
        deviceBrand = deviceBrand,
        osVersion = osVersion,
        appIdentifier = packageName,
        allowConnectionToAnyServer = true,
        allowedServersList = emptyList(),
        itsMeLicense = invitationLicense(qrCode) ?: ItsMeLicense(appKey, serverUrl)
    )

    /**
     * An invitation (JSON, or Base64 of it) can name the server it belongs to (its license, Base64
     * JSON).
     */
    private fun invitationLicense(invitation: String): ItsMeLicense? = runCatching {
        // Trimmed first, so surrounding whitespace does not hide a leading "{".
        val text = invitation.trim()
        // Text starting with "{" is read as JSON; anything else is Base64-decoded with the DEFAULT
        // flags and then parsed.
        val json = if (text.startsWith("{")) text else String(android.util.Base64.decode(text, android.util.Base64.DEFAULT))
        // A decode or parse failure is caught by runCatching and gives null, and so does a blank
        // license field, so register falls back to appKey and serverUrl.
        JsonParser.fromJson(json, InvitationCode::class.java)?.license
            ?.takeIf { it.isNotBlank() }
            ?.let { ItsMeLicense(it) }
    }.getOrNull()

    /**
     * Same as getFidoEnrolled with no account, so the active client is not used; currentStrategy
     * answers.
     */
    fun checkEnrolled() = getFidoEnrolled()

    /**
     * The last transaction id is passed in the appUid position and size in the limit position,
     * with no account, so currentStrategy answers.
     */
    fun fetchTransactions(lastTransactionId: String, size: String, authProvider: AuthMethod? = null) =
        getTransactions(lastTransactionId, size, authProvider)

    private class EmailSecureJwtEmitter(private val email: String, private val request: AccepttoSecureJwtRequest) :
            Function2<SingleEmitter<DataResult<BaseResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            // Adds the lowercased, trimmed address with the signed JWT request; errors become
            // BaseResponse(false).
            strategy.addEmail(email.lowercase(Locale.getDefault()).trim(), request)
                    .onErrorReturn { DataResult(BaseResponse(false), false) }
                    .subscribe(emitter::onSuccess)
        }
    }

    private class SecureJwtEmitter(private val email: String, private val request: AccepttoSecureJwtRequest) :
            Function2<SingleEmitter<DataResult<BaseResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            // Same normalization as EmailSecureJwtEmitter, but calls removeEmail.
            strategy.removeEmail(email.lowercase(Locale.getDefault()).trim(), request)
                    .onErrorReturn { DataResult(BaseResponse(false), false) }
                    .subscribe(emitter::onSuccess)
        }
    }

    /**
     * Runs as the body of userSettingsFlow.
     */
    private class UserSettingsLoader : suspend (FlowCollector<UserSettingsResponse>) -> Unit {
        override suspend fun invoke(collector: FlowCollector<UserSettingsResponse>) {
            // Only a successful answer is emitted; it is also kept as the combined settings.
            val result = currentStrategy.getUserSettings().await()
            if (result.success) {
                saveUserSettings(result.data)
                collector.emit(result.data)
            }
        }
    }

    /**
     * On error it reports not enrolled, with success false.
     */
    private object FidoEnrollmentCheck :
            Function2<SingleEmitter<DataResult<FidoIsEnrolledResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: SingleEmitter<DataResult<FidoIsEnrolledResponse>>, strategy: ItsMeApi) {
            // FidoIsEnrolledResponse(false) on error cannot be told apart from a real "not
            // enrolled" answer except by the success flag.
            strategy.isFidoEnrolled()
                    .onErrorReturn { DataResult(FidoIsEnrolledResponse(false).apply { success = false }, false) }
                    .subscribe(emitter::onSuccess)
        }
    }

    private class TransactionEmitter(
        private val appUid: String,
        private val limit: String,
        private val notificationType: AuthMethod?
    ) : Function2<SingleEmitter<ListResult<TransactionResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: SingleEmitter<ListResult<TransactionResponse>>, strategy: ItsMeApi) {
            // Arguments are forwarded in order; a null notificationType is passed through as null.
            strategy.getTransactions(appUid, limit, notificationType)
                    .onErrorReturn { ListResult(emptyList(), false) }
                    .subscribe(emitter::onSuccess)
        }
    }

    /**
     * Unpairs this device from the account's server with a signed request.
     */
    private class ResetEmitter(private val request: SecureResult<Unit>) :
            Function2<SingleEmitter<DataResult<BaseResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            // Errors become BaseResponse(false).
            strategy.clearDevices(request)
                    .onErrorReturn { DataResult(BaseResponse(false), false) }
                    .subscribe(emitter::onSuccess)
        }
    }

    /**
     * Sends a signed FIDO enrolment change; the signed content says whether FIDO is switched on or
     * off.
     */
    private class DeleteAccountEmitter(private val request: SecureResult<Unit>) :
            Function2<SingleEmitter<DataResult<BaseResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            // Errors become BaseResponse(false).
            strategy.setFidoEnrolled(request)
                    .onErrorReturn { DataResult(BaseResponse(false), false) }
                    .subscribe(emitter::onSuccess)
        }
    }

    private class UnitRequestCall(private val request: SecureResult<Unit>) :
            Function2<SingleEmitter<DataResult<BaseResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            // Makes the same setFidoEnrolled call as DeleteAccountEmitter.
            strategy.setFidoEnrolled(request)
                    .onErrorReturn { DataResult(BaseResponse(false), false) }
                    .subscribe(emitter::onSuccess)
        }
    }

    private class WorkstationPairEmitter(private val request: SecureResult<WorkstationPairRequest>) :
            Function2<SingleEmitter<DataResult<BaseResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            // Errors become BaseResponse(false).
            strategy.pairWorkstation(request)
                    .onErrorReturn { DataResult(BaseResponse(false), false) }
                    .subscribe(emitter::onSuccess)
        }
    }

    private object WorkstationListEmitter :
            Function2<SingleEmitter<ListResult<WorkstationResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: SingleEmitter<ListResult<WorkstationResponse>>, strategy: ItsMeApi) {
            // Errors give an empty, failed list.
            strategy.getWorkstations()
                    .onErrorReturn { ListResult(emptyList(), false) }
                    .subscribe(emitter::onSuccess)
        }
    }

    private class CheckLoginFlow(
        private val account: ItsMeAccount?,
        private val osType: String,
        private val versionName: String,
        private val deviceType: String,
        private val deviceBrand: String,
        private val osVersion: String,
        private val appIdentifier: String,
        private val versionCode: String,
        private val pushProvider: String?,
        private val useFirebasePushToken: Boolean,
        private val onException: (ItsMeError) -> Unit
    ) : suspend (FlowCollector<DataResult<CheckLoginResponse>>) -> Unit {
        override suspend fun invoke(collector: FlowCollector<DataResult<CheckLoginResponse>>) {
            // A given account gets a new handler; null uses currentStrategy, not the active
            // account.
            val strategy = getStrategy(account)
            // apiVersion is fixed for every check-login request.
            val request = CheckLoginRequest(
                apiVersion = "v10",
                osType = osType,
                appVersion = versionName,
                deviceType = deviceType,
                deviceBrand = deviceBrand,
                osVersion = osVersion,
                appIdentifier = appIdentifier,
                build = versionCode,
                pushToken = if (useFirebasePushToken) getFirebaseToken(AuthenticateProjectProvider.getProject().name) else getJPushToken(),
                pushProvider = pushProvider,
                deviceSecureStorage = KeyStoreManager.hasStrongBox(context)
            )
            // Any exception from the request is logged with code -0126, passed to onException, and
            // replaced by a failed response, so the flow still emits once.
            val result = try {
                strategy.checkLogin(request).await()
            } catch (e: Exception) {
                val error = ItsMeError("-0126", message = e.message ?: "")
                ErrorHandler.handleError(e, error)
                onException(error)
                DataResult(CheckLoginResponse().apply { success = false }, false)
            }
            collector.emit(result)
        }
    }

    private class MigrationErrorLogger : suspend (FlowCollector<DataResult<CheckLoginResponse>>, Throwable) -> Unit {
        override suspend fun invoke(collector: FlowCollector<DataResult<CheckLoginResponse>>, error: Throwable) {
            // Logs with code -0127; nothing is emitted afterwards, so collectors see the flow end
            // with no value.
            ErrorHandler.logError(ItsMeError("-0127", message = "checkLogin failed: $error"))
        }
    }

    private class SdkResetCoroutine(private val clearAccounts: Boolean) : suspend (CoroutineScope) -> Unit {
        /**
         * Runs resetSdk with the launched coroutine as its scope, so the unpair jobs are its
         * children.
         */
        override suspend fun invoke(scope: CoroutineScope) {
            with(scope) { resetSdk(clearAccounts) }
        }
    }

    private class BehaviorSuccessHandler(private val emitter: SingleEmitter<DataResult<BaseResponse>>) :
            (DataResult<BaseResponse>) -> Unit {
        /**
         * Completes the Single with the result as given.
         */
        override fun invoke(result: DataResult<BaseResponse>) = emitter.onSuccess(result)
    }

    private class BehaviorErrorHandler(private val emitter: SingleEmitter<DataResult<BaseResponse>>) :
            (Throwable) -> Unit {
        /**
         * The throwable is not read; the Single completes with a failed response, not an error.
         */
        override fun invoke(error: Throwable) = emitter.onSuccess(DataResult(BaseResponse(false), false))
    }
}
