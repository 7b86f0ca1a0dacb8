package app.account

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.util.Patterns

import app.account.db.AccountRepository
import app.account.db.AuditLogRepository
import app.json.JsonParser
import app.logging.ErrorHandler
import app.logging.Logger
import app.payload.SecureResult
import app.pairing.model.AccountProvider
import app.pairing.model.PairingSource
import app.pairing.model.SessionStatus
import app.reactive.ReactiveSubject

import auth.AccepttoApiClient
import auth.ItsMeApi

import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.license.ItsMeLicense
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
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.CheckLoginResponse
import com.bravora.android.sdk.api.models.response.InviteResponse
import com.bravora.android.sdk.api.models.response.OutOfBandConfirmResponse
import com.bravora.android.sdk.api.models.response.QrLoginResponse
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.bravora.android.sdk.api.models.response.toUserSettingResponse

import io.reactivex.w_2
import io.reactivex.x_2

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The object holds a Context for the life of the process, which is why the static-field lint
 * warning is suppressed.
 */
@SuppressLint("StaticFieldLeak")
object SdkFacade {
    private const val PREF_COMBINED_USER_SETTINGS = "PREF_COMBINED_USER_SETTINGS"
    private const val PREF_DISPLAY_NAMES = "PREF_DISPLAY_NAMES"
    private const val PREF_FIREBASE_TOKENS = "PREF_FIREBASE_TOKENS"
    private const val PREF_LANGUAGE = "PREF_LANGUAGE"
    private const val PREF_JPUSH_TOKEN = "PREF_JPUSH_TOKEN"
    private const val PREF_PHONE_NUMBER = "PREF_PHONE_NUMBER"
    private const val PREF_DISABLE_ON_PREMISE = "PREF_DISABLE_ON_PREMISE"

    @Suppress("MemberVisibilityCanBePrivate")
    val errorSubject: ReactiveSubject<ItsMeError> = ReactiveSubject.create()

    /**
     * As a lateinit property, this throws if it is read before it is assigned. Every strategy call
     * depends on it.
     */
    private lateinit var context: Context

    var primaryAccount: ItsMeAccount? = null
        private set
    private var overrideAccount: ItsMeAccount? = null

    /**
     * An override account, when set, takes precedence over the primary account for every call that
     * goes through getActiveAccount().
     */
    fun getActiveAccount(): ItsMeAccount? = overrideAccount ?: primaryAccount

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
        // runBlocking holds the calling thread until the builder's create() completes.
        AccountBuilder(
            pairingUId = pairingUid,
            license = license,
            email = email,
            userSettings = userSettings,
            oldAccount = oldAccount,
            enrollmentType = enrollmentType,
            accountType = accountType,
            issuer = issuer,
            enforcedBioBehavioral = isVerificationRequired,
            tryMigration = tryAccountLinking
        ).create()
    }

    /**
     * This is kept in memory only. It stays null until setLocation is called and is not persisted.
     */
    private var lastLocation: Location? = null
    /**
     * Until this is assigned, any call falling back to the current strategy throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentStrategy: ItsMeApi

    private fun <T> withAccountStrategy(
        account: ItsMeAccount?,
        result: (x_2<T>, ItsMeApi) -> Unit
    ): w_2<T> = w_2.d { emitter -> resolveAccountStrategy(result, account, emitter) }

    // region general methods

    fun saveUserSettings(value: UserSettingsResponse?) {
        // The value must be non-null, because the !! throws on null before anything is stored.
        SdkPreferences.put(PREF_COMBINED_USER_SETTINGS, JsonParser.userSettingsToJson(value!!), true)
    }

    fun isOnPremiseDisabled() = SdkPreferences.getBoolean(PREF_DISABLE_ON_PREMISE)

    fun getUserSettings(): UserSettingsResponse? {
        val userSettings = SdkPreferences.getString(PREF_COMBINED_USER_SETTINGS)
        return userSettings?.toUserSettingResponse()
    }

    fun sendSecureJwtByEmail(secureRequest: AccepttoSecureJwtRequest, email: String): w_2<DataResult<BaseResponse>> {
        // A blank or malformed address never reaches the network. The caller gets the result
        // produced by EmailNeededEmitter instead.
        return if (email.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            withAccountStrategy(null, EmailSecureJwtEmitter(email, secureRequest))
        } else {
            withAccountStrategy(null, EmailNeededEmitter)
        }
    }

    fun sendSecureJwtByEmailAlt(
        secureRequest: AccepttoSecureJwtRequest,
        email: String
    ): w_2<DataResult<BaseResponse>> {
        return if (email.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            withAccountStrategy(null, SecureJwtEmitter(email, secureRequest))
        } else {
            withAccountStrategy(null, EmailNeededEmitter2)
        }
    }

    fun updateEmail(email: String, account: ItsMeAccount? = null): w_2<DataResult<BaseResponse>> {
        // An invalid email still goes through withAccountStrategy, so the failure arrives on the
        // same stream type as a real response.
        return if (email.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            withAccountStrategy(account, EmailUpdateCall(email))
        } else {
            withAccountStrategy(account, EmailUpdateInvalidEmitter)
        }
    }

    fun setLocation(location: Location) {
        lastLocation = location
    }

    fun getLocation(): Location? = lastLocation

    fun setDisplayName(key: String, displayName: String) {
        // The whole map is read, changed and written back. Writing the same key again overwrites
        // the earlier name.
        val dict = JsonParser.parseStringMap(displayNames()).toMutableMap()
        dict[key] = displayName
        saveDisplayNames(JsonParser.mapToJson(dict))
    }

    fun getDisplayName(key: String): String {
        val dict = JsonParser.parseStringMap(displayNames()).toMutableMap()
        // An unknown key gives an empty string, never null.
        return dict[key] ?: ""
    }

    private fun saveDisplayNames(value: String?) {
        SdkPreferences.put(PREF_DISPLAY_NAMES, value)
    }

    private fun displayNames(): String {
        return SdkPreferences.getString(PREF_DISPLAY_NAMES) ?: ""
    }

    fun setFirebaseToken(key: String, token: String) {
        val dict = JsonParser.parseStringMap(firebaseTokens()).toMutableMap()
        dict[key] = token
        saveFirebaseTokens(JsonParser.mapToJson(dict))
    }

    fun getFirebaseToken(key: String): String {
        val dict = JsonParser.parseStringMap(firebaseTokens()).toMutableMap()
        return dict[key] ?: ""
    }

    private fun saveFirebaseTokens(value: String?) {
        SdkPreferences.put(PREF_FIREBASE_TOKENS, value)
    }

    private fun firebaseTokens(): String {
        // A missing or blank value is logged as an error and treated as an empty map, so lookups
        // return "".
        return if (SdkPreferences.getString(PREF_FIREBASE_TOKENS).isNullOrBlank()) {
            ErrorHandler.logError(
                ItsMeError(
                    errorText = "Account will be registered without Firebase push token. Push notifications won't work. Set the firebase tokens first!",
                    urlFragment = ""
                )
            )
            ""
        } else {
            SdkPreferences.getString(PREF_FIREBASE_TOKENS) ?: ""
        }
    }

    private fun <T> withLicenseStrategy(
        license: ItsMeLicense?,
        result: (x_2<T>, ItsMeApi) -> Unit
    ): w_2<T> = w_2.d { emitter -> resolveLicenseStrategy(result, license, emitter) }

    /**
     * A non-null account gets its own handler from createAccountHandler. A null account, or a
     * handler that comes back null, falls back to currentStrategy. Unlike resolveLicenseStrategy,
     * this never replaces currentStrategy.
     */
    private fun <T> resolveAccountStrategy(
        result: (x_2<T>, ItsMeApi) -> Unit,
        account: ItsMeAccount?,
        emitter: x_2<T>
    ) {
        val strategy = account?.createAccountHandler(context)
        if (strategy != null) {
            result(emitter, strategy)
        } else {
            result(emitter, currentStrategy)
        }
    }

    // A license given here replaces the current strategy for all following calls.
    private fun <T> resolveLicenseStrategy(
        result: (x_2<T>, ItsMeApi) -> Unit,
        license: ItsMeLicense?,
        emitter: x_2<T>
    ) {
        // A null license leaves currentStrategy untouched. For example, registerDevice with a
        // blank invitation code passes null, so it never swaps the strategy.
        val strategy: ItsMeApi = if (license != null) {
            AccepttoApiClient(context, license).also { currentStrategy = it }
        } else {
            currentStrategy
        }
        result(emitter, strategy)
    }

    fun setLanguage(value: String) {
        SdkPreferences.put(PREF_LANGUAGE, value)
        // The session is cleared after the language is stored, so the next request starts a new
        // session instead of reusing the old one.
        currentStrategy.clearSession()
    }

    /**
     * Without a primary account, this falls back to a client built from a default ItsMeLicense().
     * The chosen class name is logged through ErrorHandler so the active strategy can be seen in
     * logs.
     */
    fun resetStrategy() {
        currentStrategy =
            primaryAccount?.createAccountHandler(context) ?: AccepttoApiClient(context, ItsMeLicense())
        val error = ItsMeError(urlFragment = "-0116", errorText = "CurrentStrategy = ${currentStrategy.javaClass.name}")
        ErrorHandler.logError(error)
    }

    fun getJPushToken(): String {
        // A missing or blank token is logged, and "" is returned rather than null.
        return if (SdkPreferences.getString(PREF_JPUSH_TOKEN).isNullOrBlank()) {
            ErrorHandler.logError(
                ItsMeError(
                    errorText = "Account will be registered without JPush token." +
                            " Push notifications won't work. Set ItsMeSDK.jPushToken first!",
                    urlFragment = ""
                )
            )
            ""
        } else {
            SdkPreferences.getString(PREF_JPUSH_TOKEN) ?: ""
        }
    }

    fun isRegistered(): Boolean {
        // This is true even with no primary account, as long as SdkManager.newDeviceId is
        // non-zero.
        return primaryAccount != null || SdkManager.newDeviceId != 0L
    }

    private fun userSettingsFlow(): Flow<UserSettingsResponse> = flow(UserSettingsLoader())

    /**
     * This blocks the calling thread until AccountSyncJob completes.
     */
    private fun syncAccountsBlocking(): Unit = runBlocking(block = AccountSyncJob())

    // endregion

    // region API calls
    fun getFidoEnrolled(account: ItsMeAccount? = null) = withAccountStrategy(account, FidoEnrollmentCheck)

    fun sendOutOfBand(
        channel: String,
        type: String,
    ): w_2<DataResult<BaseResponse>> {
        // The active account, including any override, is used explicitly here. The caller cannot
        // choose another account.
        return withAccountStrategy(
            getActiveAccount(), AuthCall(channel, type)
        )
    }

    fun sendOutOfBandConfirm(
        channel: String,
        type: String,
        response: String,
        securityQuestionId: String?
    ): w_2<DataResult<OutOfBandConfirmResponse>> {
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

    /**
     * Passing null means this always runs on currentStrategy.
     */
    fun getOutOfBandConfirm(): w_2<DataResult<OutOfBandConfirmResponse>> {
        return withAccountStrategy(null, OutOfBandConfirmSuccess)
    }

    fun getTransactions(
        appUid: String,
        limit: String,
        notificationType: AuthMethod? = null,
        account: ItsMeAccount? = null
    ) = withAccountStrategy(account, TransactionEmitter(appUid, limit, notificationType))

    fun getAuditLog(auditLogRequest: AuditLogRequest, account: ItsMeAccount?) =
        withAccountStrategy(account, AuditLogLoader(auditLogRequest))

    fun getAuditLogs(auditLogsRequest: AuditLogsRequest, account: ItsMeAccount? = null) =
        withAccountStrategy(account, AuditLogsLoader(auditLogsRequest))

    fun getApplication(appUid: String, account: ItsMeAccount? = null) =
        withAccountStrategy(account, ApplicationLoader(appUid))

    fun getSecurityQuestions(account: ItsMeAccount? = null) =
        withAccountStrategy(account, QuestionLoader)

    fun sendQrCode(
        request: SendQrCodeRequestContainer,
        account: ItsMeAccount?
    ): w_2<DataResult<QrLoginResponse>> =
        withAccountStrategy(account, QrCodeSender(request))

    /**
     * Calls that pass null for the account always run on currentStrategy, whichever account is
     * primary or overridden.
     */
    fun answerSecurityQuestions(request: SecureResult<AnswerSecurityQuestionsRequest>): w_2<DataResult<BaseResponse>> =
        withAccountStrategy(null, SecurityAnswerCall(request))

    fun sendSecureJwt(
        secureRequest: AccepttoSecureJwtRequest? = null,
        onlyLocal: Boolean,
        account: ItsMeAccount? = null
    ): w_2<DataResult<BaseResponse>> {
        // Unlike most calls here, a missing account falls back to the active account rather than
        // straight to currentStrategy.
        val effectiveAccount = account ?: getActiveAccount()
        return withAccountStrategy(effectiveAccount, SecureJwtCall(onlyLocal, secureRequest))
    }

    fun sendResetRequest(request: SecureResult<Unit>): w_2<DataResult<BaseResponse>> =
        withAccountStrategy(null, ResetEmitter(request))

    fun submitVoidRequest(request: SecureResult<Unit>): w_2<DataResult<BaseResponse>> =
        withAccountStrategy(null, DeleteAccountEmitter(request))

    fun submitUnitRequest(request: SecureResult<Unit>): w_2<DataResult<BaseResponse>> =
        withAccountStrategy(null, UnitRequestCall(request))

    fun submitEmptyRequest(request: SecureResult<Unit>): w_2<DataResult<BaseResponse>> =
        withAccountStrategy(null, RequestUnitCall(request))

    fun pairWorkstation(
        request: SecureResult<WorkstationPairRequest>,
        account: ItsMeAccount?
    ): w_2<DataResult<BaseResponse>> =
        withAccountStrategy(account, WorkstationPairEmitter(request))

    fun approveMfa(
        request: SecureResult<MfaApproveRequest>,
        account: ItsMeAccount? = null
    ): w_2<DataResult<BaseResponse>> = withAccountStrategy(account, MfaApproveCall(request))

    fun getWorkstations(account: ItsMeAccount? = null): w_2<ListResult<WorkstationResponse>> =
        withAccountStrategy(account, WorkstationListEmitter)

    fun createCustomQuestion(request: SecureResult<QuestionCreateCustomRequest>): w_2<DataResult<BaseResponse>> =
        withAccountStrategy(null, CreateQuestionCall(request))

    fun sendWorkstationCommand(
        request: SecureResult<WorkstationCommandRequest>
    ): w_2<DataResult<BaseResponse>> =
        withAccountStrategy(null, WorkstationCommandSender(request))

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

    fun getPolicies(applicationId: String, account: ItsMeAccount? = null) =
        withAccountStrategy(account, PoliciesFetcher(applicationId))

    fun getBiobehavioralLoa(account: ItsMeAccount?) =
        withAccountStrategy(account, BiobehavioralLoaCall)

    fun getUserProfile(account: ItsMeAccount? = null) =
        withAccountStrategy(account, UserProfileEmitter)

    fun getDevices(account: ItsMeAccount? = null) =
        withAccountStrategy(account, DeviceListEmitter)

    fun updateUserProfile(request: SecureResult<UserProfileRequest>): w_2<DataResult<BaseResponse>> =
        withAccountStrategy(null, UserProfileCall(request))

    fun sendBehavioralData(
        account: ItsMeAccount?,
        request: UserBehavioralRequest
    ): w_2<DataResult<BaseResponse>> =
        withAccountStrategy(account, BehavioralRequestEmitter(request))

    fun getStatusResponse(account: ItsMeAccount? = null) =
        withAccountStrategy(account, FetchStateCall)

    fun getSettingsResponse(account: ItsMeAccount? = null) =
        withAccountStrategy(account, UserSettingsCall)

    fun getPolicyOptions(
        applicationId: String,
        policyOptions: PolicyOptions,
        account: ItsMeAccount? = null
    ) =
        withAccountStrategy(account, PolicyUpdater(policyOptions, applicationId))

    fun declineMfa(
        request: SecureResult<MfaDeclineRequest>,
        account: ItsMeAccount? = null
    ): w_2<DataResult<BaseResponse>> =
        withAccountStrategy(account, MfaDeclineCall(request))

    fun inviteUser(email: String, license: ItsMeLicense?): w_2<DataResult<InviteResponse>> {
        return if (email.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            val request = InviteRequest(
                null,
                null,
                email.lowercase(Locale.getDefault()).trim(),
                "47474747487408fb703a79fe63c967f7120da0fe92b5b2a2c43c303524533f19",
                "4747474752450653d7387d8f42698bfa3557f0d9e791a83231d0a8aec6f69d70",
                null
            )
            // A non-null license replaces currentStrategy before the invite is sent, and the
            // replacement stays for all later calls.
            withLicenseStrategy(license, InviteFetcher(request))
        } else {
            withLicenseStrategy(license, InviteEmailRequired)
        }
    }

    fun unpairAccount(pairingUId: String) {
        // This returns at once. The lookup and delete run on the IO dispatcher, and an unknown
        // pairing UID does nothing.
        CoroutineScope(Dispatchers.IO).launch {
            val account = getAccountByPairingUid(pairingUId)
            if (account != null) {
                deleteAccount(account) {
                    with(SdkManager) {
                        updateAccountsList()
                    }
                }
            }
        }
    }

    private fun deleteAccount(account: ItsMeAccount, onDeleted: () -> Unit) {
        // This blocks the calling thread until the check finishes. onDeleted is handed to
        // AccountCheckCoroutine, which decides whether it runs.
        runBlocking {
            AccountCheckCoroutine(account, onDeleted).run()
        }
    }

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
    ): w_2<DataResult<UserRegisterResponse>> {
        // Only a non-blank invitation code uses itsMeLicense. A blank code ignores the license and
        // stays on currentStrategy.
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
                )
            )
        }
        return withLicenseStrategy(null, EmptyInvitationRegister)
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
     * Database setup runs on the IO dispatcher. The Job it returns is what callers can wait on.
     */
    suspend fun initialize(context: Context, logger: Logger): Job =
        withContext(Dispatchers.IO, DatabaseInitJob(context, logger, this))


    // endregion

    // region suspended methods

    suspend fun clearAccounts(performUnpair: Boolean) {
        // The reset is launched in a new IO scope, so this returns before the reset has finished.
        CoroutineScope(Dispatchers.IO).launch(block = SdkResetCoroutine(performUnpair))
    }

    suspend fun loadAuditLog(pairingUId: String) = AuditLogRepository.getAuditLogByUuid(pairingUId)

    /**
     * This returns true only when every stored account has the given type. With no accounts it
     * returns false. For example, with 3 accounts of which 2 match, 2 != 3 gives false.
     */
    suspend fun hasAccountsOfType(type: AccountProvider): Boolean {
        val accounts = loadAllAccounts()
        if (accounts.isEmpty()) return false
        val filteredAccounts = accounts.filter { it.accountType == type }
        // Comparing sizes works here because the filtered list can never be larger than the full
        // list.
        return filteredAccounts.size == accounts.size
    }

    suspend fun saveAccount(account: ItsMeAccount) {
        AccountRepository.saveAccountIgnored(account)
    }

    suspend fun countAccounts() = AccountRepository.countAccounts()

    private suspend fun refreshAccounts() {
        withContext(Dispatchers.IO, MigrationRunner())
    }

    suspend fun getAccountByPairingUid(pairingUId: String): ItsMeAccount? {
        return AccountRepository.getAccountById(pairingUId)
    }

    suspend fun loadAllAccounts(): List<ItsMeAccount> {
        return AccountRepository.getAllAccounts()
    }

    suspend fun updateAccountStatus(account: ItsMeAccount, accountStatus: SessionStatus) {
        AccountRepository.updateStatus(account.pairingUId, accountStatus)
    }

    suspend fun updateUserSettings(account: ItsMeAccount, userSettings: UserSettingsResponse) {
        // A copy carrying the new settings is saved. The passed account object itself is left
        // unchanged.
        val updatedAccount = account.copy(
            userSettings = userSettings
        )
        AccountRepository.saveAccountIgnored(updatedAccount)
    }

    suspend fun saveAuditLog(updatedAuditLog: AuditLogResponse) {
        AuditLogRepository.updateAuditLog(updatedAuditLog)
    }

    suspend fun insertAuditLog(updatedAuditLog: AuditLogResponse) {
        AuditLogRepository.insertAuditLog(updatedAuditLog)
    }

    // endregion

    private fun emptyInviteResponse(it: Throwable): DataResult<InviteResponse> {
        // Any error from the invite request becomes a failed DataResult with an empty message.
        // Subscribers therefore receive onSuccess, never onError.
        return DataResult(InviteResponse("").apply {
            success = false
            message = ""
        }, false)
    }

    @SuppressLint("CheckResult")
    private fun inviteWithStrategy(
        emitter: x_2<DataResult<InviteResponse>>,
        url: String,
        request: InviteRequest
    ) {
        // This always uses currentStrategy, whatever license or account is involved.
        currentStrategy.sendInviteToUrl(url, request)
            .m { emptyInviteResponse(it) }
            .p(emitter::onSuccess)
    }

    fun getStrategy(account: ItsMeAccount?): ItsMeApi {
        return if (account != null) {
            // A non-null account gets a fresh client built from it on every call, rather than
            // reusing currentStrategy.
            AccepttoApiClient(context, account)
        } else {
            currentStrategy
        }
    }

    fun setPhoneNumber(request: SecureResult<SetPhoneNumberRequest>): w_2<DataResult<BaseResponse>> {
        // The number is stored locally before the request is sent, so it stays stored even if the
        // request fails.
        SdkPreferences.put(PREF_PHONE_NUMBER, request.value.mobilePhoneNumber)
        return withAccountStrategy(null, PhoneNumberUpdater(request))
    }

    fun confirmPhoneNumber(request: SecureResult<ConfirmPhoneNumberRequest>): w_2<DataResult<BaseResponse>> =
        withAccountStrategy(null, ConfirmPhoneNumberEmitter(request))

    fun observeAccounts(): Flow<ItsMeAccount> {
        // Repeated equal emissions of the first account are dropped, so collectors only see
        // changes.
        val accountFlow = AccountRepository.observeFirstAccount().distinctUntilChanged()
        return flow(AccountFlowCollector(accountFlow))
    }

    fun observeAccountList(): Flow<List<ItsMeAccount>> {
        return AccountRepository.observeAccounts()
    }
}
