/*
 * Talks to the authentication server for one account or, before pairing, for one license. Each
 * public call builds its request, usually wrapping the content with the account's pairing uid and
 * account key, and returns a Single that sends the request when subscribed, through a Retrofit
 * service that is built on first use. A per-call handler turns the Retrofit Response or Throwable
 * into a success or an error on the SingleEmitter and records codes and messages on one
 * ItsMeError. Non-2xx answers become ApiException2; 2xx bodies are read again through Gson and,
 * when signed, replaced by their verified claims. Registration creates a key store key and moves
 * it under the new account's alias, and the fallback methods serve stored data instead.
 */
package auth

import android.content.Context
import app.account.AuthMethod
import app.account.DataResult
import app.account.ListResult
import app.account.SdkFacade
import app.account.SdkManager
import app.account.SdkPreferences
import app.account.db.AccountRepository
import app.api.AccepttoService
import app.api.RetrofitClient
import app.logging.ErrorHandler
import app.payload.SecureResult
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.license.ItsMeLicense
import com.bravora.android.sdk.api.models.InvitationCode
import com.bravora.android.sdk.api.models.PolicyOptions
import com.bravora.android.sdk.api.models.request.AccepttoJwtRequest
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.AnswerSecurityQuestionsRequest
import com.bravora.android.sdk.api.models.request.ApplicationRequest
import com.bravora.android.sdk.api.models.request.AuditLogRequest
import com.bravora.android.sdk.api.models.request.AuditLogsRequest
import com.bravora.android.sdk.api.models.request.CheckLoginRequest
import com.bravora.android.sdk.api.models.request.ConfirmPhoneNumberRequest
import com.bravora.android.sdk.api.models.request.ContentEmptyRequest
import com.bravora.android.sdk.api.models.request.InviteRequest
import com.bravora.android.sdk.api.models.request.MfaApproveRequest
import com.bravora.android.sdk.api.models.request.MfaDeclineRequest
import com.bravora.android.sdk.api.models.request.NextSilentPushTimeRequest
import com.bravora.android.sdk.api.models.request.OutOfBandRequest
import com.bravora.android.sdk.api.models.request.PoliciesRequest
import com.bravora.android.sdk.api.models.request.QuestionCreateCustomRequest
import com.bravora.android.sdk.api.models.request.SendQrCodeRequestContainer
import com.bravora.android.sdk.api.models.request.SetPhoneNumberRequest
import com.bravora.android.sdk.api.models.request.TransactionsRequest
import com.bravora.android.sdk.api.models.request.UserBehavioralRequest
import com.bravora.android.sdk.api.models.request.UserProfileRequest
import com.bravora.android.sdk.api.models.request.UserRegisterRequest
import com.bravora.android.sdk.api.models.request.UserSettingsRequest
import com.bravora.android.sdk.api.models.request.UserUnpairDeviceRequest
import com.bravora.android.sdk.api.models.request.WorkstationCommandRequest
import com.bravora.android.sdk.api.models.request.WorkstationPairRequest
import com.bravora.android.sdk.api.models.response.ApplicationResponse
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.BiobehavioralLoaPageResponse
import com.bravora.android.sdk.api.models.response.CheckLoginResponse
import com.bravora.android.sdk.api.models.response.DeviceResponse
import com.bravora.android.sdk.api.models.response.FidoIsEnrolledResponse
import com.bravora.android.sdk.api.models.response.InviteResponse
import com.bravora.android.sdk.api.models.response.OutOfBandConfirmResponse
import com.bravora.android.sdk.api.models.response.PairingUidResponse
import com.bravora.android.sdk.api.models.response.PoliciesResponse
import com.bravora.android.sdk.api.models.response.QrLoginResponse
import com.bravora.android.sdk.api.models.response.QuestionResponse
import com.bravora.android.sdk.api.models.response.TransactionResponse
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogByIdResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogsResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import com.soldenix.common.AuthenticateProjectProvider
import io.jsonwebtoken.Jwt
import io.jsonwebtoken.Jwts
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import java.security.interfaces.RSAPublicKey
import java.util.Locale
import java.util.UUID
import keystore.KeyStoreManager
import keystore.KeyType
import kotlinx.coroutines.runBlocking
import retrofit2.Response
import background.IoScheduler

/**
 * The server strategy of one account (or, before pairing, of one license): every call is a signed
 * POST through the Retrofit service built against the license URL.
 */
class AccepttoApiClient(val context: Context) : BaseApiClient(), ItsMeApi {

    /**
     * Starts as a default ItsMeLicense and is replaced by the license or account constructors. The
     * URL and name of the license held here decide where the service points, which alias the
     * registration key gets and what the allowed-server check compares.
     */
    private var license: ItsMeLicense = ItsMeLicense()
    /**
     * Set only by the account constructor. While it is null, the account getter builds a new
     * unpaired account from the license on every read, so requests made before pairing carry that
     * placeholder's pairing uid and key.
     */
    private var boundAccount: ItsMeAccount? = null
    /**
     * Holds the Retrofit service once accepttoApi has built it; null means the next access builds
     * a new one, and clearSession relies on that.
     */
    private var service: AccepttoService? = null

    /**
     * Delegates to the primary constructor first, so context is set, and then replaces the default
     * license with the given one.
     */
    constructor(context: Context, license: ItsMeLicense) : this(context) {
        this.license = license
    }

    /**
     * Takes the license from the account, so the service is built against the server the account
     * belongs to, and then binds the account so the getter stops building the placeholder.
     */
    constructor(context: Context, account: ItsMeAccount) : this(context, account.license) {
        boundAccount = account
    }

    /**
     * Before pairing there is no stored account yet: the client then stands for an unpaired account
     * of its license.
     */
    override val account: ItsMeAccount
        get() = boundAccount ?: ItsMeAccount("", license, 0L, SdkManager.email ?: "", null)

    /**
     * Builds the service on first access from the license and the current language and stores it
     * through also, so later calls reuse the same instance. A change of language or license
     * reaches the service only after clearSession has cleared this field.
     */
    private val accepttoApi: AccepttoService
        get() = service ?: RetrofitClient(license, language())
            .createService(AccepttoService::class.java)
            .also { service = it }

    /**
     * A language saved under the preference key takes priority; otherwise the device locale's
     * language code is used, for example en on a device set to English.
     */
    private fun language(): String =
        SdkPreferences.getString("PREF_LANGUAGE") ?: Locale.getDefault().language

    override fun getLicense(): ItsMeLicense = license

    /**
     * Dropping the cached service makes the next request build a new one, which reads the language
     * preference as it stands at that moment.
     */
    override fun clearSession() {
        service = null
    }

    /**
     * The flag picks the push provider: true asks SdkFacade for the Firebase token of the current
     * project's name, false asks for the JPush token. The registration overload passes its
     * isAutoSubmit argument here, and that argument holds useFirebasePushToken from the public
     * registerUser.
     */
    private fun resolvePushTokenStatic(useFirebasePushToken: Boolean): String =
        if (useFirebasePushToken) SdkFacade.getFirebaseToken(AuthenticateProjectProvider.getProject().name)
        else SdkFacade.getJPushToken()

    /**
     * Wraps content with the call's ItsMeError and with the pairing uid and account key read from
     * account at the moment of the call. Because account is read again each time, an unbound
     * client supplies the placeholder's values.
     */
    private fun <T> jwt(error: ItsMeError, content: T): AccepttoJwtRequest<T> =
        AccepttoJwtRequest(error, account.pairingUId, account.accountKey, content)

    /**
     * Unwraps the request held by a SecureResult with an unchecked cast. A SecureResult that holds
     * another type throws ClassCastException here, when the public method is called and before any
     * Single exists.
     */
    private fun secure(request: SecureResult<*>): AccepttoSecureJwtRequest =
        request.request as AccepttoSecureJwtRequest

    /**
     * Sends the request on the IO scheduler when subscribed; building the request (signing
     * included) happens then too, so a signing failure fails the Single.
     */
    private fun <R, T : Any> call(
        request: () -> Single<Response<R>>,
        onResponse: (SingleEmitter<T>) -> (Response<R>) -> Unit,
        onError: (SingleEmitter<T>) -> (Throwable) -> Unit
    ): Single<T> = Single.create { emitter ->
        emitter.setDisposable(request().subscribeOn(Schedulers.io()).subscribe(onResponse(emitter), onError(emitter)))
    }

    /**
     * Sends an already built secure request. The send reference runs only when the Single is
     * subscribed. Both handlers get the request itself, so they record on the ItsMeError the
     * request carries and not on a new one.
     */
    private fun secureCall(
        request: AccepttoSecureJwtRequest,
        send: (AccepttoSecureJwtRequest) -> Single<Response<BaseResponse>>
    ): Single<DataResult<BaseResponse>> = call(
        { send(request) },
        { SecureJwtResponseHandler(this, it, request) },
        { SecureJwtErrorHandler(this, it, request) }
    )

    /**
     * Shortcut for calls whose answer is a plain BaseResponse; the success handler and the failure
     * handler both record on the one error the caller created.
     */
    private fun baseCall(error: ItsMeError, request: () -> Single<Response<BaseResponse>>): Single<DataResult<BaseResponse>> =
        call(request, { BaseResponseHandler(this, it, error) }, { BaseErrorHandler(this, it, error) })

    /**
     * The invitation is what the QR code or link carries: its JSON (plain or Base64), a link with
     * the same fields as query parameters, or the bare invitation token.
     */
    private fun parseInvitation(invitation: String): InvitationCode {
        // Trimming first lets a QR payload with surrounding whitespace or a trailing newline still
        // parse as a link.
        val link = android.net.Uri.parse(invitation.trim())
        // getQueryParameter throws for non-hierarchical URIs, so runCatching turns that into null
        // and the input moves on to the JSON path. Example: a link with invitation_token=T&ec=3
        // yields token T, the SDK email and this license's name because those parameters are
        // absent, ec 3, and a null pin; an ec of x gives null through toIntOrNull.
        runCatching { link.getQueryParameter("invitation_token") }.getOrNull()?.let { token ->
            return InvitationCode(
                token,
                link.getQueryParameter("email_address") ?: SdkManager.email ?: "",
                link.getQueryParameter("license") ?: license.licenseName,
                link.getQueryParameter("ec")?.toIntOrNull(),
                link.getQueryParameter("pin")?.toIntOrNull()
            )
        }
        // Text that already starts with a brace is taken as JSON. Anything else is tried as
        // Base64, and the decoded text is kept only if it also starts with a brace, so a bare
        // token that happens to decode is not mistaken for JSON.
        val json = invitation.trim().let { text ->
            if (text.startsWith("{")) text
            else runCatching { String(android.util.Base64.decode(text, android.util.Base64.DEFAULT)) }
                .getOrNull()?.takeIf { it.trim().startsWith("{") }
        }
        // A Gson failure on either JSON source gives null, and so does input that is not JSON. The
        // whole trimmed text is then used as the invitation token, with the SDK email (or an empty
        // one) and this license's name.
        return json?.let { runCatching { Gson().fromJson(it, InvitationCode::class.java) }.getOrNull() }
            ?: InvitationCode(invitation.trim(), SdkManager.email ?: "", license.licenseName, null, null)
    }

    /**
     * Checks the server against the allowlist when called, but creates the key pair and builds the
     * request only when the returned Single is subscribed. On a successful answer it moves the new
     * key under the alias of the account the server named.
     */
    override fun registerUser(
        silentRegister: Boolean,
        invitationCode: String,
        osType: String,
        versionName: String,
        deviceType: String,
        deviceBrand: String,
        osVersion: String,
        appIdentifier: String,
        pushProvider: String?,
        useFirebasePushToken: Boolean,
        allowConnectionToAnyServer: Boolean,
        allowedServersList: List<String>
    ): Single<DataResult<UserRegisterResponse>> {
        // Created once per registerUser call, so every subscription of the returned Single records
        // on this same ItsMeError.
        val error = ItsMeError("-0001")
        // Parsed before the allowlist check, so parsing runs even when the server is rejected;
        // parsing does not throw, because each of its steps falls back.
        val invitation = parseInvitation(invitationCode)
        // The license URL must start with one of the allowed entries, so an entry matches any
        // longer URL that begins with it. With any-server off and an empty list, every license is
        // rejected. The error Single is returned before any key is touched.
        if (!allowConnectionToAnyServer && allowedServersList.none { license.url.startsWith(it) }) {
            return Single.error(Exception("SERVER_URL_NOT_ALLOWED"))
        }
        // Appending the license name keeps registrations for different licenses in separate key
        // store entries.
        val alias = REGISTRATION_KEY_ALIAS + license.licenseName
        // The key pair is made when the registration is subscribed, so a key store failure fails
        // the Single like any other registration error.
        return Single.defer {
            // Deleting first means a key left over from an earlier unfinished registration for the
            // same license is never reused; a new EC pair is created on every subscription.
            KeyStoreManager.deleteKey(alias)
            KeyStoreManager.createKey(context, alias, KeyType.EC)
            // Calls the overload below inside defer, so its runBlocking and the request build run
            // at subscription time. The new pair's public key PEM and the device id go into the
            // request. The device id is SdkManager.newDeviceId when it is non-zero, otherwise a
            // random UUID. silentRegister is inverted into sendInBandRegister, so a silent
            // registration uses the silentRegister endpoint.
            registerUser(
                invitation,
                KeyStoreManager.getPublicKeyPem(alias),
                null,
                SdkManager.newDeviceId.takeIf { it != 0L }?.toString() ?: UUID.randomUUID().toString(),
                useFirebasePushToken,
                osType, versionName, deviceType, deviceBrand, osVersion, appIdentifier,
                pushProvider,
                !silentRegister,
                error
            )
        }.doOnSuccess { result ->
            if (result.success && result.data.pairingUid.isNotEmpty()) {
                // Only a successful result that names a pairing uid moves the key. A temporary
                // ItsMeAccount built from that uid supplies the accountKey alias the key is stored
                // under. A failed or empty answer leaves the key under the registration alias, and
                // the next attempt deletes it.
                bindRegistrationKey(alias, ItsMeAccount(result.data.pairingUid, license, 0L, "", null).accountKey)
            }
        }
    }

    /**
     * The key pair registered with the server becomes the new account's signing key: the server
     * names the account (its pairing uid) only in the answer to the registration.
     */
    private fun bindRegistrationKey(registrationAlias: String, accountAlias: String) {
        // Works on the key store entries directly, so the private key and its certificate chain
        // move as they are, without being exported.
        val keyStore = KeyStoreManager.getKeyStore()
        // If no key is stored under the registration alias there is nothing to move, and the
        // method returns without doing anything.
        val key = keyStore.getKey(registrationAlias, null) ?: return
        // The copy is written before the old entry is deleted, so a failure while writing leaves
        // the registration entry in place and the key is not lost.
        keyStore.setKeyEntry(accountAlias, key, null, keyStore.getCertificateChain(registrationAlias))
        keyStore.deleteEntry(registrationAlias)
    }

    /**
     * Sends the device id without the jwt wrapper, because no pairing uid exists yet; the
     * pairing_uid field is set to null explicitly.
     */
    override fun pairingUid(deviceId: String): Single<DataResult<PairingUidResponse>> {
        val error = ItsMeError("-0002")
        return call(
            { accepttoApi.getPairingUid(AccepttoJwtRequest(pairing_uid = null, deviceId = deviceId)) },
            { PairingUidResponseCallback(this, it, error) },
            { PairingUidErrorHandler(this, it, error) }
        )
    }

    /**
     * The response handler is bound through its handleResponse method reference. Each subscription
     * builds a new handler around its own emitter, while the error stays the one created for this
     * call.
     */
    override fun checkLogin(request: CheckLoginRequest): Single<DataResult<CheckLoginResponse>> {
        val error = ItsMeError("-0003")
        return call(
            { accepttoApi.checkLogin(jwt(error, request)) },
            { CheckLoginResponseHandler(this, it, error)::handleResponse },
            { CheckLoginErrorHandler(this, it, error) }
        )
    }

    /**
     * Asks for settings with the fixed content mobile, wrapped with this account's pairing uid and
     * key.
     */
    override fun getUserSettings(): Single<DataResult<UserSettingsResponse>> {
        val error = ItsMeError("-0004")
        return call(
            { accepttoApi.getUserSettings(jwt(error, UserSettingsRequest("mobile"))) },
            { UserSettingsResponseHandler(this, it, error)::invoke },
            { UserSettingsFailureHandler(this, it, error)::invoke }
        )
    }

    /**
     * UserProfileResponseHandler takes the error before the emitter, unlike most handlers here;
     * both handlers are bound through invoke references.
     */
    override fun getUserProfile(): Single<DataResult<UserProfileResponse>> {
        val error = ItsMeError("-0005")
        return call(
            { accepttoApi.getUserProfile(jwt(error, ContentEmptyRequest())) },
            { UserProfileResponseHandler(this, error, it)::invoke },
            { UserProfileFailureHandler(this, it, error)::invoke }
        )
    }

    /**
     * The cast in secure runs here, at call time, and the unwrapped request goes to setName
     * unchanged.
     */
    override fun updateUserProfile(request: SecureResult<UserProfileRequest>) =
        secureCall(secure(request), accepttoApi::setName)

    /**
     * Only the email field of a new UserProfileRequest is set, and the wrapped request goes to the
     * resend-verification endpoint.
     */
    override fun lookupEmail(email: String): Single<DataResult<BaseResponse>> {
        val error = ItsMeError("-0006")
        return baseCall(error) {
            accepttoApi.resendVerificationEmail(jwt(error, UserProfileRequest().apply { this.email = email }))
        }
    }

    /**
     * The prepared secure request is sent to addEmailAddress as given.
     */
    override fun addEmail(email: String, request: AccepttoSecureJwtRequest) =
        secureCall(request, accepttoApi::addEmailAddress)

    override fun removeEmail(email: String, request: AccepttoSecureJwtRequest) =
        secureCall(request, accepttoApi::removeEmailAddress)

    override fun setPhoneNumber(request: SecureResult<SetPhoneNumberRequest>) =
        secureCall(secure(request), accepttoApi::setPhoneNumber)

    /**
     * Unit marks a SecureResult with no content of its own; only the signed request it holds is
     * sent.
     */
    override fun removePhoneNumber(request: SecureResult<Unit>) =
        secureCall(secure(request), accepttoApi::removePhoneNumber)

    override fun removeSecurityQuestion(request: SecureResult<Unit>) =
        secureCall(secure(request), accepttoApi::removeSecurityQuestion)

    override fun confirmPhoneNumber(request: SecureResult<ConfirmPhoneNumberRequest>) =
        secureCall(secure(request), accepttoApi::verifyPhoneNumber)

    /**
     * Sends empty content wrapped with the account's pairing uid and key, so the server can tell
     * which account the text is for.
     */
    override fun resendConfirmationText(): Single<DataResult<BaseResponse>> {
        val error = ItsMeError("-0044")
        return baseCall(error) { accepttoApi.resendConfirmationText(jwt(error, ContentEmptyRequest())) }
    }

    /**
     * Questions come back as a ListResult; both handlers are bound through named methods rather
     * than through invoke.
     */
    override fun getQuestions(): Single<ListResult<QuestionResponse>> {
        val error = ItsMeError("-0007")
        return call(
            { accepttoApi.getQuestions(jwt(error, ContentEmptyRequest())) },
            { QuestionsResponseHandler(this, error, it)::handleQuestionsResponse },
            { QuestionsErrorHandler(this, it, error)::handleError }
        )
    }

    override fun answerSecurityQuestions(request: SecureResult<AnswerSecurityQuestionsRequest>) =
        secureCall(secure(request), accepttoApi::setQa)

    override fun createCustomQuestion(request: SecureResult<QuestionCreateCustomRequest>) =
        secureCall(secure(request), accepttoApi::setCustomQa)

    /**
     * Built directly as an OutOfBandRequest, not through jwt, so no account key is attached. The
     * pairing uid is read from account at call time, and the last two fields are null here;
     * submitOutOfBandConfirm fills them.
     */
    override fun initiateMfa(userId: String, method: String): Single<DataResult<BaseResponse>> {
        val error = ItsMeError("-0008")
        return baseCall(error) {
            accepttoApi.sendOutOfBand(OutOfBandRequest(userId, account.pairingUId, method, null, null))
        }
    }

    override fun submitOutOfBandConfirm(
        requestId: String,
        code: String,
        deviceId: String,
        signature: String?
    ): Single<DataResult<OutOfBandConfirmResponse>> {
        // Uses the same request type as initiateMfa, now carrying the code, the optional signature
        // and the device id; a null signature is sent as null.
        val error = ItsMeError("-0009")
        return call(
            { accepttoApi.confirmOutOfBand(OutOfBandRequest(requestId, account.pairingUId, code, signature, deviceId)) },
            { OutOfBandConfirmHandler(this, it, error)::invoke },
            { OutOfBandConfirmErrorHandler(this, it, error) }
        )
    }

    /**
     * Approve and decline differ only in the endpoint; both send the signed request unchanged.
     */
    override fun approveMfa(request: SecureResult<MfaApproveRequest>) =
        secureCall(secure(request), accepttoApi::approve)

    override fun declineMfa(request: SecureResult<MfaDeclineRequest>) =
        secureCall(secure(request), accepttoApi::reject)

    /**
     * The limit is passed as a string, unchanged, and a null notificationType goes into the
     * request as null.
     */
    override fun getTransactions(
        appUid: String,
        limit: String,
        notificationType: AuthMethod?
    ): Single<ListResult<TransactionResponse>> {
        val error = ItsMeError("-0010")
        return call(
            { accepttoApi.getTransactions(jwt(error, TransactionsRequest(appUid, limit, notificationType))) },
            { TransactionsResponseHandler(this, error, it) },
            { TransactionErrorHandler(this, it, error) }
        )
    }

    /**
     * The handler expects an AuditLogByIdResponse and emits only the audit log inside it;
     * AuditLogResponseHandler decides what happens when that log is missing.
     */
    override fun getAuditLog(request: AuditLogRequest): Single<DataResult<AuditLogResponse>> {
        val error = ItsMeError("-0011")
        return call(
            { accepttoApi.findAuditLog(jwt(error, request)) },
            { AuditLogResponseHandler(this, error, it) },
            { AuditLogErrorCallback(this, it, error) }
        )
    }

    /**
     * On any failure the list callback ends in emitWithCacheOrDefault with no default, so this
     * path never serves stored logs.
     */
    override fun getAuditLogs(request: AuditLogsRequest): Single<ListResult<AuditLogResponse>> {
        val error = ItsMeError("-0012")
        return call(
            { accepttoApi.getAuditLogs(jwt(error, request)) },
            { AuditLogsResponseCallback(this, error, it) },
            { AuditLogErrorHandler(this, it, error) }
        )
    }

    /**
     * Even a single application id returns a ListResult.
     */
    override fun getApplication(applicationId: String): Single<ListResult<ApplicationResponse>> {
        val error = ItsMeError("-0013")
        return call(
            { accepttoApi.getApplications(jwt(error, ApplicationRequest(applicationId))) },
            { ApplicationsResponseHandler(this, error, it)::invoke },
            { ApplicationsErrorHandler(this, it, error) }
        )
    }

    override fun getDevice(): Single<ListResult<DeviceResponse>> {
        val error = ItsMeError("-0014")
        return call(
            { accepttoApi.getDevices(jwt(error, ContentEmptyRequest())) },
            { DevicesResponseHandler(this, error, it) },
            { DevicesErrorHandler(this, it, error) }
        )
    }

    /**
     * removeDevice and clearDevices use the same unpairDevice endpoint; what gets removed depends
     * only on the signed request each caller prepares.
     */
    override fun removeDevice(request: SecureResult<Unit>) =
        secureCall(secure(request), accepttoApi::unpairDevice)

    override fun clearDevices(request: SecureResult<Unit>) =
        secureCall(secure(request), accepttoApi::unpairDevice)

    /**
     * Unpairs this device with the fixed content unpair, wrapped like any other account call.
     */
    override fun unregisterDevice(): Single<DataResult<BaseResponse>> {
        val error = ItsMeError("-0015")
        return baseCall(error) { accepttoApi.unpairUserDevice(jwt(error, UserUnpairDeviceRequest("unpair"))) }
    }

    /**
     * No ItsMeError is made here: the container is sent unwrapped, and both handlers get the
     * container itself instead of an error.
     */
    override fun sendQrCode(request: SendQrCodeRequestContainer): Single<DataResult<QrLoginResponse>> = call(
        { accepttoApi.sendQrChannel(request) },
        { QrLoginResponseHandler(this, it, request) },
        { SendQrCodeErrorHandler(this, it, request)::handleError }
    )

    /**
     * Failures go to ThrowableHandler.handle. The workstation fallback methods below take an
     * emitter of the type this call produces.
     */
    override fun getWorkstations(): Single<ListResult<WorkstationResponse>> {
        val error = ItsMeError("-0016")
        return call(
            { accepttoApi.listWorkstations(jwt(error, ContentEmptyRequest())) },
            { WorkstationsResponseHandler(this, error, it) },
            { ThrowableHandler(this, it, error)::handle }
        )
    }

    override fun pairWorkstation(request: SecureResult<WorkstationPairRequest>) =
        secureCall(secure(request), accepttoApi::pairWorkstation)

    override fun sendWorkstationCommand(request: SecureResult<WorkstationCommandRequest>) =
        secureCall(secure(request), accepttoApi::sendWorkstationCommand)

    override fun getPolicies(request: PoliciesRequest): Single<DataResult<PoliciesResponse>> {
        val error = ItsMeError("-0017")
        return call(
            { accepttoApi.getPolicies(jwt(error, request)) },
            { PoliciesResponseHandler(this, it, error) },
            { PoliciesErrorHandler(this, it, error)::handle }
        )
    }

    /**
     * Only the options are wrapped and sent.
     */
    override fun setPolicyOptions(options: PolicyOptions, applicationId: String): Single<DataResult<BaseResponse>> {
        val error = ItsMeError("-0018")
        return baseCall(error) { accepttoApi.setPolicies(jwt(error, options)) }
    }

    /**
     * Asks whether FIDO is enrolled with empty content; the response handler is bound through
     * handleResponse.
     */
    override fun isFidoEnrolled(): Single<DataResult<FidoIsEnrolledResponse>> {
        val error = ItsMeError("-0019")
        return call(
            { accepttoApi.isFidoEnrolled(jwt(error, ContentEmptyRequest())) },
            { FidoIsEnrolledResponseHandler(this, it, error)::handleResponse },
            { FidoIsEnrolledErrorHandler(this, it, error) }
        )
    }

    override fun setFidoEnrolled(request: SecureResult<Unit>) =
        secureCall(secure(request), accepttoApi::setFidoEnrolled)

    /**
     * Both handlers are bound through their named methods, onResponse and onError;
     * BiobehavioralLoaResponseHandler below unwraps and verifies the page.
     */
    override fun getBiometricLoaPage(account: ItsMeAccount): Single<DataResult<BiobehavioralLoaPageResponse>> {
        val error = ItsMeError("-0020")
        return call(
            { accepttoApi.getBiobehavioralLoaPage(jwt(error, ContentEmptyRequest())) },
            { BiobehavioralLoaResponseHandler(this, it, error)::onResponse },
            { BiobehavioralLoaErrorHandler(this, it, error)::onError }
        )
    }

    /**
     * Behavioral data is wrapped with the account's pairing uid and key, and the answer is a plain
     * BaseResponse.
     */
    override fun submitBehavioralData(request: UserBehavioralRequest): Single<DataResult<BaseResponse>> {
        val error = ItsMeError("-0021")
        return baseCall(error) { accepttoApi.sendBehaviorData(jwt(error, request)) }
    }

    override fun updateNextSilentPushTime(request: NextSilentPushTimeRequest): Single<DataResult<BaseResponse>> {
        val error = ItsMeError("-0022")
        return baseCall(error) { accepttoApi.nextSilentPushTime(jwt(error, request)) }
    }

    /**
     * The invite request is sent without the jwt wrapper.
     */
    override fun inviteUser(request: InviteRequest): Single<DataResult<InviteResponse>> {
        val error = ItsMeError("-0023")
        return call(
            { accepttoApi.sendInvite(request) },
            { InviteResponseHandler(this, it, error) },
            { InviteErrorHandler(this, it, error) }
        )
    }

    /**
     * The target url is passed to the service together with the request. The answer goes through
     * inviteResponseHandler below, which replaces the body with a signed payload when one is
     * present.
     */
    override fun sendInviteToUrl(url: String, request: InviteRequest): Single<DataResult<InviteResponse>> {
        val error = ItsMeError("-0024")
        return call(
            { accepttoApi.inviteToPremise(url, request) },
            { inviteResponseHandler(it, error) },
            { InviteRequestErrorHandler(this, it, error) }
        )
    }

    /**
     * Serves the workstations saved for this account when the server cannot be reached.
     */
    fun forwardWorkstationFallback(emitter: SingleEmitter<ListResult<WorkstationResponse>>, error: ItsMeError, e: Throwable) {
        // The error is logged before the stored list is emitted, so the failure is recorded even
        // though the caller sees a success.
        ErrorHandler.handleError(e, error)
        emitWorkstationsFallback(emitter, error)
    }

    fun emitWorkstationsFallback(emitter: SingleEmitter<ListResult<WorkstationResponse>>, error: ItsMeError) {
        // runBlocking holds the thread that delivered the failure until the stored workstations
        // have been loaded for this client.
        val cached = runBlocking { loadWorkstations(this@AccepttoApiClient) }
        // Stored items are emitted with the flags false and true, while the live audit-log path
        // passes a single true, so the flags differ between a stored and a live result.
        emitter.onSuccess(ListResult(cached.items, false, true))
    }

    /**
     * Serves the audit logs saved for this account when the server cannot be reached.
     */
    fun forwardAuditLogFallback(emitter: SingleEmitter<ListResult<AuditLogResponse>>, error: ItsMeError, e: Throwable) {
        // The original failure is recorded first, and then the caller receives a success built
        // from stored data.
        ErrorHandler.handleError(e, error)
        // AuditLogFetcher reads the stored logs for this client synchronously; the error parameter
        // serves only for logging.
        val cached = runBlocking { AuditLogFetcher(this@AccepttoApiClient).fetch() }
        emitter.onSuccess(ListResult(cached.items, false, true))
    }

    /**
     * Serves the profile stored with the account when the server cannot be reached; without one the
     * failure is passed on.
     */
    fun forwardUserProfileFallback(emitter: SingleEmitter<DataResult<UserProfileResponse>>, error: ItsMeError, e: Throwable? = null) {
        if (e != null) ErrorHandler.handleError(e, error)
        // The profile stored with the account is looked up synchronously through runBlocking.
        val cached = runBlocking { UserProfileFetchCoroutine(this@AccepttoApiClient)() }
        // With nothing stored, the original throwable is passed on, or a new Throwable with the
        // error's message when none was given. tryOnError does not forward to the global RxJava
        // error handler if the subscriber has already gone.
        if (cached != null) emitter.onSuccess(cached)
        else emitter.tryOnError(e ?: Throwable(error.message))
    }

    /**
     * Reads no cache itself: the caller supplies the fallback value. The error is logged first; a
     * non-null default is emitted as a success, and null fails the Single with a Throwable
     * carrying the error's message.
     */
    fun <T : Any> emitWithCacheOrDefault(emitter: SingleEmitter<T>, error: ItsMeError, default: T?) {
        ErrorHandler.logError(error)
        if (default != null) emitter.onSuccess(default)
        else emitter.tryOnError(Throwable(error.message))
    }

    companion object {
        /**
         * Prefix of the temporary registration alias; registerUser appends the license name to it.
         */
        private const val REGISTRATION_KEY_ALIAS = "USER_ACCOUNT_KEY_REGISTRATION"
    }

    /**
     * Carries the server's message, the HTTP status code and the server's own response code, so a
     * caller can branch on either code.
     */
    class ApiException2(message: String?, val errorCode: Int, val responseCode: String?) :
        Exception(message)

    // Handles an invite response: a signed JWT payload replaces the plain body when present,
    // and every failure is reported before the emitter is notified.
    private fun inviteResponseHandler(
        emitter: SingleEmitter<DataResult<InviteResponse>>,
        error: ItsMeError,
    ): (Response<InviteResponse>) -> Unit = { response ->
        if (!response.isSuccessful) {
            // Here the code for a non-2xx answer is assigned directly, whereas the nested handlers
            // call setSubCodeOrAppend.
            error.errorCode = "-0078"
            // The error body is decoded with getContentObject; when there is none, a BaseResponse
            // with success false and a generic message takes its place, so the message and code
            // below never come from null.
            val contentObject = response.errorBody()?.getContentObject(context)
                ?: BaseResponse(false, "An error occurred")
            error.message = contentObject.message ?: ""
            error.setErrorCode(contentObject.responseCode)
            // Account-level handling of the failed response runs before the emitter is told.
            handleAccountResponse(response, error, account, false, null)
            // Example: a 400 answer emits ApiException2 with the server's message, the status 400
            // and the server's response code.
            emitter.onError(
                ApiException2(contentObject.message ?: "", response.code(), contentObject.responseCode)
            )
        } else {
            val result: InviteResponse? = try {
                // Retrofit has already converted the body, so it is turned back into JSON to log
                // it and read it again. A null body becomes the text null, which Gson reads back
                // as null, and the flow goes to the missing-result branch.
                val json = Gson().toJsonTree(response.body()).toString()
                error.message = json
                ErrorHandler.logError(error)
                var parsed: InviteResponse? = Gson().fromJson(json, InviteResponse::class.java)
                // Only a BaseJwtResponse with non-null content is unwrapped; otherwise the plain
                // body is the result.
                if (parsed is BaseJwtResponse) {
                    val content = parsed.content
                    if (content != null) {
                        val key: RSAPublicKey? = KeyStoreManager.getServerPublicKey(context)
                        // parseSignedClaims checks the signature against the server public key and
                        // throws on a bad signature or an unsigned token. The catch below turns
                        // that into a read failure, so the payload is not accepted.
                        val claims = Jwts.parser().verifyWith(key).build().parseSignedClaims(content)
                        val payloadJson = Gson().toJsonTree(claims!!.payload).toString()
                        error.message = json
                        ErrorHandler.logError(error)
                        // The claims payload replaces the outer body, read as a complete
                        // InviteResponse of its own.
                        parsed = Gson().fromJson(payloadJson, InviteResponse::class.java)
                    }
                }
                parsed
            } catch (e: Exception) {
                // Any exception while reading, verifying or converting lands here. The error
                // records the class name and the exception text, and null sends the flow to the
                // missing-result branch.
                error.errorCode = "-0124"
                error.message =
                    "Error parsing response to [class=" + InviteResponse::class.java.simpleName + "]" + e
                ErrorHandler.logError(error)
                null
            }
            if (result != null) {
                val dataResult = DataResult(result)
                // The success flag copies the server's field, so a readable 2xx that says success
                // false still reaches the caller as a successful emission with that flag false.
                if (result is BaseResponse) {
                    dataResult.success = result.success
                }
                emitter.onSuccess(dataResult)
            } else {
                // A 2xx that could not be read ends, after account handling, with a bare Throwable
                // that carries no message; the details are only on the logged ItsMeError.
                error.errorCode = "-0079"
                handleAccountResponse(response, error, account, false, null)
                emitter.onError(Throwable())
            }
        }
    }


    /**
     * A 2xx with a readable body emits a DataResult. A 2xx that cannot be read emits a plain
     * Throwable after handleErrorResponse. A non-2xx emits ApiException2 carrying the server
     * message, the HTTP code and the server's response code.
     */
    class RegisterResponseHandler(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>, private val error: ItsMeError) : (Response<BaseResponse>) -> Unit {
        /**
         * Runs as the response callback of a register call. handleAccountResponse is given true on
         * both failure branches, where SignInResponseHandler, otherwise the same, passes false.
         */
        override fun invoke(p1: Response<BaseResponse>) =
            run {
                val response: Response<BaseResponse> = p1
                var obj: BaseResponse? = null

                if (response.isSuccessful) {
                    try {
                        // The body is turned back into JSON so the exact text is logged through
                        // the error before any unwrapping.
                        val str = Gson().toJsonTree(response.body()).toString()
                        error.setMessage(str)
                        ErrorHandler.logError(error)
                        obj = Gson().fromJson<BaseResponse>(str, BaseResponse::class.java)
                        // JWT responses carry the actual payload in their signed claims
                        if (obj is BaseJwtResponse) {
                            run {
                                val bJ = obj
                                if (bJ.content != null) {
                                    // Verification uses the server public key from
                                    // KeyStoreManager; a signature that does not verify throws
                                    // into the catch below.
                                    val jws: io.jsonwebtoken.Jwt<*, *> = Jwts.parser().verifyWith(KeyStoreManager.getServerPublicKey(client.context)).build().parseSignedClaims(bJ.content)

                                    val str2 = Gson().toJsonTree(jws.payload).toString()
                                    error.setMessage(str)
                                    ErrorHandler.logError(error)
                                    obj = Gson().fromJson<BaseResponse>(str2, BaseResponse::class.java)
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        // Read failures are recorded and sent through ErrorHandler.emitError, and
                        // obj is cleared so the missing-result branch runs.
                        error.setSubCodeOrAppend("-0124")
                        error.setMessage("Error parsing response to [class=" + BaseResponse::class.java.simpleName + "]" + ex)
                        ErrorHandler.emitError(error)
                        obj = null
                    }
                    // The two checks on obj exclude each other: nothing resets obj after a
                    // success, so each response produces one emission.
                    if (obj != null) {
                        run {
                            val bR = obj!!
                            val result = DataResult<BaseResponse>(bR)
                            if (bR is BaseResponse) {
                                result.success = bR.success
                            }
                            emitter.onSuccess(result)
                        }
                    }

                    if (obj == null) {
                        error.setSubCodeOrAppend("-0079")
                        client.handleAccountResponse(response, error, client.account, true)
                        emitter.onError(Throwable())
                    }
                } else {
                    // Non-2xx answers read the error body, fall back to a generic failed
                    // BaseResponse when there is none, and end as ApiException2 after account
                    // handling.
                    error.setSubCodeOrAppend("-0078")
                    val errorResponse = response.errorBody()?.let { it.getContentObject(client.context) } ?: BaseResponse(false, "An error occurred")
                    error.setMessage(errorResponse.message ?: "")
                    error.setErrorCode(errorResponse.responseCode)
                    client.handleAccountResponse(response, error, client.account, true, null)
                    emitter.onError(ApiException2(errorResponse.message ?: "", response.code(), errorResponse.responseCode))
                }
            }
    }

    /**
     * Turns a registration answer into a DataResult that also carries the client's account. A
     * failure while reading or unwrapping, a non-2xx answer and an unreadable 2xx answer each end
     * in an error, and account handling is given true each time.
     */
    class UserRegisterResponseHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<UserRegisterResponse>>,
        private val error: ItsMeError
    ) : (Response<UserRegisterResponse>) -> Unit {
        override fun invoke(p1: Response<UserRegisterResponse>) =
            run {
                val response: Response<UserRegisterResponse> = p1
                var obj: UserRegisterResponse? = null
                if (response.isSuccessful) {
                    try {
                        val jsonString = Gson().toJsonTree(response.body()).toString()
                        error.setMessage(jsonString)
                        ErrorHandler.logError(error)
                        // The inner try catches failures of parsing and unwrapping and records
                        // them with their own code and a fixed message; the outer try catches
                        // failures of turning the body back into JSON.
                        try {
                            obj = Gson().fromJson<UserRegisterResponse>(jsonString, UserRegisterResponse::class.java)

                            // Unwrapping is skipped unless the parsed answer is a BaseJwtResponse
                            // with content.
                            if (obj is BaseJwtResponse && obj.content != null) {
                                val parser = Jwts.parser()
                                val jwsClaims = parser.verifyWith(KeyStoreManager.getServerPublicKey(client.context)).build()
                                    .parseSignedClaims(obj.content)
                                val decodedString = Gson().toJsonTree(jwsClaims.payload).toString()
                                // This handler logs the decoded payload rather than the outer
                                // body.
                                error.setMessage(decodedString)
                                ErrorHandler.logError(error)

                                obj = Gson().fromJson<UserRegisterResponse>(decodedString, UserRegisterResponse::class.java)

                            }
                        } catch (e: Exception) {
                            error.setSubCodeOrAppend("-0125")
                            error.setMessage("0125,Error parsing response to [class=" + UserRegisterResponse::class.java.simpleName + "]")
                            ErrorHandler.logError(error)
                            obj = null
                        }
                    } catch (ex: Exception) {
                        error.setSubCodeOrAppend("-0124")
                        error.setMessage("Error parsing response to [class=" + UserRegisterResponse::class.java.simpleName + "]" + ex)
                        ErrorHandler.emitError(error)
                        obj = null
                    }
                    if (obj != null) {
                        val result = DataResult<UserRegisterResponse>(obj)
                        // The attached account is client.account when the answer arrives. On a
                        // client with no bound account, that is the placeholder built from the
                        // license, not an account carrying the pairing uid in this answer.
                        result.account = client.account
                        // The server's success field is copied, so success false still reaches the
                        // caller through onSuccess.
                        result.success = obj.success
                        emitter.onSuccess(result)

                    }

                    if (obj == null) {
                        error.setSubCodeOrAppend("-0079")
                        client.handleAccountResponse(response, error, client.account, true)
                        emitter.onError(Throwable())
                    }
                } else {
                    // Example: a 409 answer records the server's message and code, runs account
                    // handling with true and emits ApiException2 carrying 409.
                    error.setSubCodeOrAppend("-0078")
                    val errorResponse = response.errorBody()?.let { it.getContentObject(client.context) } ?: BaseResponse(false, "An error occurred")
                    error.setMessage(errorResponse.message ?: "")
                    error.setErrorCode(errorResponse.responseCode)
                    client.handleAccountResponse(response, error, client.account, true, null)
                    emitter.onError(ApiException2(errorResponse.message ?: "", response.code(), errorResponse.responseCode))
                }

            }
    }

    /**
     * Emits only the audit log inside an AuditLogByIdResponse. A local lambda reads the answer and
     * returns it or null; whether the answer holds a log is decided afterwards. So a readable
     * answer without a log also fails, and every failure, a non-2xx answer included, is a plain
     * Throwable rather than ApiException2.
     */
    class AuditLogResponseHandler(
        private val client: AccepttoApiClient,
        private val error: ItsMeError,
        private val emitter: SingleEmitter<DataResult<AuditLogResponse>>
    ) :
        (Response<AuditLogByIdResponse>) -> Unit {
        override fun invoke(p1: Response<AuditLogByIdResponse>) {
            val handleAuditLogResponse = { response: Response<AuditLogByIdResponse> ->
                var obj: AuditLogByIdResponse? = null
                if (response.isSuccessful) {
                    try {
                        val jsonString = Gson().toJsonTree(response.body()).toString()
                        error.setMessage(jsonString)
                        ErrorHandler.logError(error)
                        obj = Gson().fromJson(jsonString, AuditLogByIdResponse::class.java)
                        // A signed answer is verified against the server key and replaced by its
                        // claims; the outer JSON is what gets logged.
                        if (obj is BaseJwtResponse) {
                            if (obj.content != null) {
                                val serverPublicKey = KeyStoreManager.getServerPublicKey(client.context)
                                val jwtsParser = Jwts.parser()
                                val jwsClaims = jwtsParser.verifyWith(serverPublicKey).build()
                                    .parseSignedClaims(obj.content)
                                val decodedString = Gson().toJsonTree(jwsClaims.payload).toString()
                                error.setMessage(jsonString)
                                ErrorHandler.logError(error)
                                obj = Gson().fromJson(decodedString, AuditLogByIdResponse::class.java)
                            }
                        }
                    } catch (ex: Exception) {
                        error.setSubCodeOrAppend("-0124")
                        error.setMessage("Error parsing response to [class=" + AuditLogByIdResponse::class.java.simpleName + "]" + ex)
                        ErrorHandler.emitError(error)
                        obj = null
                    }
                    if (obj == null) {
                        // An unreadable 2xx answer is recorded here but not emitted; the check
                        // after the lambda emits the error.
                        error.setSubCodeOrAppend("-0081")
                        client.handleAccountResponse(response, error, client.account, false)
                    }
                } else {
                    val errorResponse = response.errorBody()?.let { it.getContentObject(client.context) } ?: BaseResponse(false, "Can't parse error response")
                    error.setMessage(errorResponse.message ?: "")
                    error.setErrorCode(errorResponse.responseCode)
                    error.setSubCodeOrAppend("-0080")
                    client.handleAccountResponse(response, error, client.account, false)
                }
                obj
            }
            val auditLogByIdResponse = handleAuditLogResponse(p1)
            // A null answer and an answer whose auditLog is null both take the error branch; a log
            // that is present is wrapped as a DataResult with true.
            if (auditLogByIdResponse?.auditLog != null) {
                auditLogByIdResponse.auditLog?.let { DataResult(it, true) }?.let { emitter.onSuccess(
                    it
                ) }
            } else {
                emitter.onError(Throwable())
            }
        }
    }

    /**
     * Follows the same path as RegisterResponseHandler, except that handleAccountResponse gets
     * false on both failure branches.
     */
    class SignInResponseHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val error: ItsMeError
    ) : (Response<BaseResponse>) -> Unit {
        override fun invoke(p1: Response<BaseResponse>) =
            run {
                val response: Response<BaseResponse> = p1
                var obj: BaseResponse? = null

                if (response.isSuccessful) {
                    try {
                        val str = Gson().toJsonTree(response.body()).toString()
                        error.setMessage(str)
                        ErrorHandler.logError(error)
                        obj = Gson().fromJson<BaseResponse>(str, BaseResponse::class.java)
                        if (obj is BaseJwtResponse) {
                            run {
                                val bJ = obj
                                if (bJ.content != null) {
                                    val jws: io.jsonwebtoken.Jwt<*, *> = Jwts.parser().verifyWith(KeyStoreManager.getServerPublicKey(client.context)).build().parseSignedClaims(bJ.content)

                                    val str2 = Gson().toJsonTree(jws.payload).toString()
                                    error.setMessage(str)
                                    ErrorHandler.logError(error)
                                    obj = Gson().fromJson<BaseResponse>(str2, BaseResponse::class.java)
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        error.setSubCodeOrAppend("-0124")
                        error.setMessage("Error parsing response to [class=" + BaseResponse::class.java.simpleName + "]" + ex)
                        ErrorHandler.emitError(error)
                        obj = null
                    }
                    if (obj != null) {
                        run {
                            val bR = obj!!
                            val result = DataResult<BaseResponse>(bR)
                            if (bR is BaseResponse) {
                                result.success = bR.success
                            }
                            emitter.onSuccess(result)
                        }
                    }

                    // Reached only when nothing could be read, a null body included: sub-code,
                    // account handling, then a bare Throwable.
                    if (obj == null) {
                        error.setSubCodeOrAppend("-0079")
                        client.handleAccountResponse(response, error, client.account, false)
                        emitter.onError(Throwable())
                    }
                } else {
                    error.setSubCodeOrAppend("-0078")
                    val errorResponse = response.errorBody()?.let { it.getContentObject(client.context) } ?: BaseResponse(false, "An error occurred")
                    error.setMessage(errorResponse.message ?: "")
                    error.setErrorCode(errorResponse.responseCode)
                    client.handleAccountResponse(response, error, client.account, false, null)
                    emitter.onError(ApiException2(errorResponse.message ?: "", response.code(), errorResponse.responseCode))
                }
            }
    }

    /**
     * Passes a transport failure to handleRequestError with the ItsMeError the secure request
     * carries.
     */
    class JwtRequestErrorHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val request: AccepttoSecureJwtRequest
    ) : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) = handleError(p1)
        fun handleError(p1: Throwable) =
            run {
                val ex: Throwable = p1
                client.handleRequestError(emitter, ex, request.itsMeError)
            }
    }

    /**
     * Passes a failed confirmation request to handleRequestError with the error created by
     * submitOutOfBandConfirm.
     */
    class OutOfBandConfirmErrorHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<OutOfBandConfirmResponse>>,
        private val error: ItsMeError
    ) : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) = handleError(p1)
        fun handleError(p1: Throwable) =
            run {
                val ex: Throwable = p1
                client.handleRequestError(emitter, ex, error)
            }
    }

    /**
     * Passes a failed applications request to handleRequestError with the error created by
     * getApplication.
     */
    class ApplicationsErrorHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<ListResult<ApplicationResponse>>,
        private val error: ItsMeError
    ) : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) = handleError(p1)
        fun handleError(p1: Throwable) =
            run {
                val ex: Throwable = p1
                client.handleRequestError(emitter, ex, error)
            }
    }

    /**
     * Builds the registration request and returns a Single that sends it when subscribed.
     * runBlocking wraps the body so it can call into coroutines, and blocks the current thread
     * until the request is built. The stored accounts, the push token and the StrongBox status are
     * read while building, not when the returned Single is subscribed.
     */
    fun registerUser(invitationCode: InvitationCode, firstName: String, lastName: String?, phone: String,
                     isAutoSubmit: Boolean, address: String, city: String, state: String, country: String,
                     zipCode: String, phoneNumber: String, deviceName: String?, sendInBandRegister: Boolean,
                     error: ItsMeError): Single<DataResult<UserRegisterResponse>> = runBlocking {
        // The pairing uids of every stored account are sent along with the new registration.
        val deviceKeys = AccountRepository.getAllAccounts().map { it.pairingUId }
        // The email is lowercased with the default locale and trimmed, so input with capitals or
        // surrounding spaces is sent in a single form.
        val request = UserRegisterRequest(
            invitationCode.invitationCode,
            invitationCode.email.lowercase(Locale.getDefault()).trim(),
            firstName, lastName, phone,
            resolvePushTokenStatic(isAutoSubmit),
            "v10",
            address, city, state, country, zipCode, phoneNumber,
            "production",
            true,
            KeyStoreManager.hasStrongBox(context),
            deviceName,
            deviceKeys
        )
        // The email is saved to preferences and to SdkManager before the request is sent, and in
        // its original form, not lowercased as in the request, so it stays stored even if
        // registration fails.
        SdkPreferences.put("PREF_EMAIL", invitationCode.email)
        SdkManager.email = invitationCode.email
        // sendInBandRegister picks the register endpoint, otherwise silentRegister. The call is
        // only created here and starts when the returned Single is subscribed.
        val call = if (sendInBandRegister) accepttoApi.register(request) else accepttoApi.silentRegister(request)

        // This Single.create is the value runBlocking returns. On each subscription it subscribes
        // the call on the IO scheduler, hands the answer to UserRegisterResponseHandler and hands
        // failures to handleRequestError with the given error.
        Single.create<DataResult<UserRegisterResponse>> { emitter ->
            call.observeOn(IoScheduler.io()).subscribeOn(IoScheduler.io())
                .subscribe(
                    UserRegisterResponseHandler(this@AccepttoApiClient, emitter, error),
                    { throwable -> handleRequestError(emitter, throwable, error) }
                )
        }
    }


    /**
     * Handles the answer to a secure request. Non-2xx ends as ApiException2, a readable 2xx as a
     * DataResult with the server's success flag, and an unreadable one as a bare Throwable, all
     * recorded on the request's ItsMeError.
     */
    internal class SecureJwtResponseCallback(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val request: AccepttoSecureJwtRequest
    ) : (Response<BaseResponse>) -> Unit {
        override fun invoke(response: Response<BaseResponse>) {
            handleResponse(response)
        }

        fun handleResponse(response: Response<BaseResponse>) {
            val error = request.itsMeError
            // The non-2xx branch assigns errorCode directly from the server's response code after
            // appending its own sub-code.
            if (!response.isSuccessful) {
                error.setSubCodeOrAppend("-0078")
                val apiResponse = response.errorBody()?.getContentObject(client.context)
                    ?: BaseResponse(false, "An error occurred")
                error.message = apiResponse.message ?: ""
                error.errorCode = apiResponse.responseCode
                client.handleAccountResponse(response, error, client.account, false, null)
                emitter.onError(
                    ApiException2(apiResponse.message ?: "", response.code(), apiResponse.responseCode)
                )
            } else {
                var baseResponse: BaseResponse? = null
                try {
                    // Turning the body back into JSON is inside the try, so a failure here is
                    // treated like any other read failure.
                    val json = Gson().toJsonTree(response.body()).toString()

                    error.message = json
                    ErrorHandler.logError(error)

                    baseResponse = Gson().fromJson(json, BaseResponse::class.java)

                    // Signed responses carry their payload as a JWT verified with the server key
                    if (baseResponse is BaseJwtResponse) {
                        val baseJwtResponse = baseResponse as BaseJwtResponse
                        val jwt = baseJwtResponse.content
                        // Missing content leaves the outer body as the result; present content
                        // must verify against the server key, or the catch turns it into a read
                        // failure.
                        if (jwt != null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(client.context)
                            val claims = Jwts.parser().verifyWith(publicKey)
                                .build().parseSignedClaims(jwt)
                            val gson = Gson()
                            val claimsJson = gson.toJsonTree(claims!!.payload).toString()
                            error.message = json
                            ErrorHandler.logError(error)

                            baseResponse = Gson().fromJson(claimsJson, BaseResponse::class.java)
                        }
                    }
                } catch (ex: java.lang.Exception) {
                    error.setSubCodeOrAppend("-0124")
                    error.message = "Error parsing response to [class=" + BaseResponse::class.java.simpleName + "]" + ex
                    ErrorHandler.emitError(error)
                    baseResponse = null
                }
                if (baseResponse != null) {
                    val result = DataResult(baseResponse)
                    if (baseResponse is BaseResponse) {
                        val baseResponse = baseResponse
                        result.success = baseResponse.success
                    }
                    emitter.onSuccess(result)
                } else {
                    // Reached when the body was null or could not be read or verified; account
                    // handling runs before the bare Throwable.
                    error.setSubCodeOrAppend("-0079")
                    client.handleAccountResponse(response, error, client.account, false)
                    emitter.onError(Throwable()) // Generic error
                }
            }
        }
    }

    /**
     * Passes the failure to handleRequestError with an extra true, which the other error callbacks
     * here leave out.
     */
    internal class ItsMeErrorCallback(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val error: ItsMeError
    ) : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            handleError(it)
        }
        fun handleError(e: Throwable) {
            client.handleRequestError(emitter, e, error, true)
        }
    }

    /**
     * Passes the failure to handleRequestError with the error created for the call, without the
     * extra flag.
     */
    internal class ResponseErrorCallback(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val error: ItsMeError
    ) : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            handleError(it)
        }

        fun handleError(e: Throwable) {
            client.handleRequestError(emitter, e, error)
        }
    }

    /**
     * Passes a transport failure to handleRequestError with the ItsMeError the secure request
     * carries.
     */
    private class SecureJwtErrorCallback(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val request: AccepttoSecureJwtRequest
    ) : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            handleError(it)
        }

        fun handleError(e: Throwable) {
            client.handleRequestError(emitter, e, request.itsMeError)
        }
    }

    /**
     * Used by getAuditLog: a transport failure goes to handleRequestError with the call's error,
     * and no stored logs are served.
     */
    private class AuditLogErrorCallback(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<AuditLogResponse>>,
        private val error: ItsMeError
    ) : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            handleError(it)
        }

        fun handleError(e: Throwable) {
            client.handleRequestError(emitter, e, error)
        }
    }

    /**
     * Follows the same path as SecureJwtResponseCallback step for step, including the code
     * assignments and the false given to account handling.
     */
    private class SecureJwtResponseHandler3(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val request: AccepttoSecureJwtRequest
    ) : (Response<BaseResponse>) -> Unit {
        override fun invoke(response: Response<BaseResponse>) {
            handleResponse(response)
        }

        fun handleResponse(response: Response<BaseResponse>) {
            val error = request.itsMeError
            // A non-2xx answer never reaches the body-reading code; it ends here as ApiException2
            // with the HTTP status.
            if (!response.isSuccessful) {
                error.setSubCodeOrAppend("-0078")
                val apiResponse = response.errorBody()?.getContentObject(client.context)
                    ?: BaseResponse(false, "An error occurred")
                error.message = apiResponse.message ?: ""
                error.errorCode = apiResponse.responseCode
                client.handleAccountResponse(response, error, client.account, false, null)
                emitter.onError(
                    ApiException2(apiResponse.message ?: "", response.code(), apiResponse.responseCode)
                )
            } else {
                var baseResponse: BaseResponse? = null

                try {
                    // A null body becomes the text null, reads back as null and leads to the
                    // missing-result branch.
                    val json = Gson().toJsonTree(response.body()).toString()
                    error.message = json
                    ErrorHandler.logError(error)
                    baseResponse = Gson().fromJson(json, BaseResponse::class.java)
                    // Signed responses carry their payload as a JWT verified with the server key
                                        if (baseResponse is BaseJwtResponse) {
                        val baseJwtResponse = baseResponse as BaseJwtResponse
                        val jwt = baseJwtResponse.content
                        if (jwt != null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(client.context)
                            val claims = Jwts.parser().verifyWith(publicKey)
                                .build().parseSignedClaims(jwt)

                            val gson = Gson()
                            val claimsJson = gson.toJsonTree(claims!!.payload).toString()
                            error.message = json
                            ErrorHandler.logError(error)
                            baseResponse =
                                Gson().fromJson(claimsJson, BaseResponse::class.java)
                        }
                    }
                } catch (e: Exception) {
                    error.setSubCodeOrAppend("-0124")
                    error.message =
                        "Error parsing response to [class=" + BaseResponse::class.java.simpleName + "]" + e
                    ErrorHandler.emitError(error)
                    baseResponse = null
                }

                if (baseResponse != null) {
                    val result = DataResult(baseResponse)
                    if (baseResponse is BaseResponse) {
                        val base = baseResponse as BaseResponse?
                        result.success = base!!.success
                    }
                    emitter.onSuccess(result)
                } else {
                    // An unreadable or unverifiable answer ends as a bare Throwable after account
                    // handling with false.
                    error.setSubCodeOrAppend("-0079")
                    client.handleAccountResponse(response, error, client.account, false)
                    emitter.onError(Throwable())
                }
            }

        }
    }

    /**
     * Turns a list answer into a ListResult of its audit logs. Both kinds of failure, non-2xx and
     * unreadable 2xx, produce null inside handleResponse, and the single check at the end passes
     * null to emitWithCacheOrDefault with no default, which logs the error and fails the Single
     * with its message.
     */
    private class AuditLogsResponseCallback(private val client: AccepttoApiClient, private val error: ItsMeError, private val emitter: SingleEmitter<ListResult<AuditLogResponse>>) : (retrofit2.Response<AuditLogsResponse>) -> Unit {
        override fun invoke(response: retrofit2.Response<AuditLogsResponse>) {
            handleResponse(response)
        }

        fun handleResponse(response: retrofit2.Response<AuditLogsResponse>) {
            // tResponse is null on every failure path, so the emission happens in one place below.
            val tResponse = if (!response.isSuccessful) {
                val responseBody = response.errorBody()
                val apiResponse = responseBody?.getContentObject(client.context) ?: BaseResponse(false, "Can't parse error response")
                error.message = apiResponse.message ?: ""
                error.errorCode = apiResponse.responseCode
                // As in AuditLogResponseHandler, the server message and code are recorded first
                // and the sub-code after.
                error.setSubCodeOrAppend("-0080")
                client.handleAccountResponse(response, error, client.account, false)
                null
            } else {
                val parsed = try {
                    val json = Gson().toJsonTree(response.body()).toString()
                    error.message = json
                    ErrorHandler.logError(error)
                    var res = Gson().fromJson(json, AuditLogsResponse::class.java)

                    // Signed responses carry their payload as a JWT verified with the server key
                    if(res is BaseJwtResponse){
                        val jwt = res.content
                        if (jwt != null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(client.context)
                            val claims = Jwts.parser().verifyWith(publicKey)
                                .build().parseSignedClaims(jwt)
                            val gson = Gson()
                            val claimsJson = gson.toJsonTree(claims!!.payload).toString()

                            error.message = json
                            ErrorHandler.logError(error)

                            res = Gson().fromJson(claimsJson, AuditLogsResponse::class.java)
                        }
                    }
                    res
                } catch (ex: Exception) {
                    error.setSubCodeOrAppend("-0124")
                    error.message = "Error parsing response to [class=" + AuditLogsResponse::class.java.simpleName + "]" + ex
                    ErrorHandler.emitError(error)
                    null
                }
                // An unreadable 2xx, a null body included, is recorded and also yields null.
                parsed ?: run {
                    error.setSubCodeOrAppend("-0081")
                    client.handleAccountResponse(response, error, client.account, false)
                    null
                }
            }

            tResponse?.let {
                // Example: a 2xx with three logs emits a ListResult of those three with true; a
                // 500 fails the Single with a Throwable carrying the server's message, after
                // account handling.
                emitter.onSuccess(ListResult(it.auditLogs, true))
            } ?: run {
                client.emitWithCacheOrDefault(emitter, error, null)
            }
        }
    }

    /**
     * Follows the same response path as the other callbacks, for a PairingUidResponse; non-2xx
     * answers become ApiException2 and unreadable ones a bare Throwable.
     */
    private class PairingUidResponseCallback(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<PairingUidResponse>>,
        private val error: ItsMeError
    ) : (Response<PairingUidResponse>) -> Unit {
        override fun invoke(response: Response<PairingUidResponse>) {
            handleResponse(response)
        }

        fun handleResponse(response: Response<PairingUidResponse>) {
            if (!response.isSuccessful) {
                error.setSubCodeOrAppend("-0078")
                val apiResponse = response.errorBody()?.getContentObject(client.context)
                    ?: BaseResponse(false, "An error occurred")
                error.message = apiResponse.message ?: ""
                error.errorCode = apiResponse.responseCode
                client.handleAccountResponse(response, error, client.account, false, null)
                emitter.onError(
                    ApiException2(apiResponse.message ?: "", response.code(), apiResponse.responseCode)
                )
            } else {
                var baseResponse: PairingUidResponse? = null
                try {
                    val json = Gson().toJsonTree(response.body()).toString()
                    error.message = json
                    ErrorHandler.logError(error)
                    // The cast after fromJson only restates the nullable type; Gson already
                    // returns a PairingUidResponse or null.
                    baseResponse =
                        Gson().fromJson(json, PairingUidResponse::class.java) as PairingUidResponse?

                    // Signed responses carry their payload as a JWT verified with the server key
                    if (baseResponse is BaseJwtResponse) {
                        val baseJwtResponse = baseResponse
                        val jwt = baseJwtResponse.content
                        // Content present means the payload must verify against the server key;
                        // content absent keeps the outer body.
                        if (jwt != null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(client.context)
                            val claims = Jwts.parser().verifyWith(publicKey)
                                .build().parseSignedClaims(jwt)

                            val gson = Gson()
                            val claimsJson = gson.toJsonTree(claims!!.payload).toString()
                            error.message = json
                            ErrorHandler.logError(error)
                            baseResponse = Gson().fromJson(
                                claimsJson,
                                PairingUidResponse::class.java
                            ) as PairingUidResponse?
                        }
                    }
                } catch (ex: Exception) {
                    error.setSubCodeOrAppend("-0124")
                    error.message =
                        "Error parsing response to [class=" + PairingUidResponse::class.java.simpleName + "]" + ex
                    ErrorHandler.emitError(error)
                    baseResponse = null
                }

                // The success flag is copied only when the answer is also a BaseResponse;
                // otherwise the DataResult keeps its own value.
                if (baseResponse != null) {
                    val result = DataResult(baseResponse)
                    if (baseResponse is BaseResponse) {
                        result.success = baseResponse.success
                    }
                    emitter.onSuccess(result)
                } else {
                    error.setSubCodeOrAppend("-0079")
                    client.handleAccountResponse(response, error, client.account, false)
                    emitter.onError(Throwable())
                }
            }
        }
    }

    /**
     * Holds per-call adapters that turn a Retrofit Response or a Throwable into exactly one terminal
     * signal on an SingleEmitter emitter carrying DataResult, recording progress on the ItsMeError passed in.
     */


    private class BiobehavioralLoaResponseHandler(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BiobehavioralLoaPageResponse>>, private val itsMeError: ItsMeError) {
        /**
         * Bound by getBiometricLoaPage through a method reference, since the class is not itself a
         * function type. Non-2xx answers become ApiException2, and 2xx answers are read and, when
         * signed, unwrapped.
         */
        fun onResponse(response: Response<BiobehavioralLoaPageResponse>) {
            if(!response.isSuccessful) {
                itsMeError.setSubCodeOrAppend("-0078") // Response unsuccessful

                var contentObject = response.errorBody()?.getContentObject(client.context)
                if(contentObject == null)
                    contentObject = BaseResponse(false, "An error occurred")
                itsMeError.message = contentObject.message ?: ""
                itsMeError.errorCode = contentObject.responseCode
                client.handleAccountResponse(response, itsMeError, client.account, false, null)

                emitter.onError(ApiException2(contentObject.message ?: "", response.code(), contentObject.responseCode))
            } else {
                // Records whether an emission happened, so exactly one of the two checks below
                // emits.
                var success = false
                // Held as Any so that the outer answer and the unwrapped payload can share one
                // variable; it is cast back before wrapping.
                var dataResponse: Any? = null
                try {
                    val jsonBody = Gson().toJsonTree(response.body()).toString()
                    itsMeError.message = jsonBody
                    ErrorHandler.logError(itsMeError)
                    dataResponse = Gson().fromJson(jsonBody,BiobehavioralLoaPageResponse::class.java)

                    if(dataResponse is BaseJwtResponse) {
                        val jwtResponse = dataResponse
                        val jwtToken = jwtResponse.content
                        if(jwtToken!=null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(client.context)
                            val parser = Jwts.parser().verifyWith(publicKey).build()
                            // Parsing the signed claims checks the signature against the server
                            // key; a token that does not verify throws into the catch.
                            val jwt: Jwt<*, *>? = parser.parseSignedClaims(jwtToken)
                            val payloadJson = Gson().toJsonTree(jwt!!.payload).toString()
                            itsMeError.message = jsonBody
                            ErrorHandler.logError(itsMeError)
                            dataResponse = Gson().fromJson(payloadJson, BiobehavioralLoaPageResponse::class.java)
                        }
                    }
                } catch (e1: Exception) {
                    itsMeError.setSubCodeOrAppend("-0124")
                    itsMeError.message = "Error parsing response to [class=" + BiobehavioralLoaPageResponse::class.java.simpleName+"]" + e1
                    ErrorHandler.emitError(itsMeError)
                    dataResponse = null
                }

                if (dataResponse!=null) {
                    @Suppress("UNCHECKED_CAST")
                    val dataResult = DataResult(dataResponse as BiobehavioralLoaPageResponse)
                    // The success flag is copied only when the page is also a BaseResponse.
                    if(dataResponse is BaseResponse)
                        dataResult.success = (dataResponse as BaseResponse).success
                    emitter.onSuccess(dataResult)
                    success = true
                }

                // Reached when nothing could be read: sub-code, account handling with false, then
                // a bare Throwable.
                if(!success){
                    itsMeError.setSubCodeOrAppend("-0079")
                    client.handleAccountResponse(response, itsMeError, client.account, false)
                    emitter.onError(Throwable())
                }
            }
        }
    }

    /**
     * Bound through onError; passes the failure to handleRequestError with the error created by
     * getBiometricLoaPage.
     */
    private class BiobehavioralLoaErrorHandler(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BiobehavioralLoaPageResponse>>, private val itsMeError: ItsMeError) {
        fun onError(throwable: Throwable) {
            client.handleRequestError(emitter, throwable, itsMeError)
        }
    }

    /**
     * Handles a secure request's answer along the same path as SecureJwtResponseCallback, using a
     * success flag instead of an else branch; it is bound by method reference because it is not a
     * function type.
     */
    private class SecureJwtResponseHandler7(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>,private val request: AccepttoSecureJwtRequest) {
        fun onResponse(response: Response<BaseResponse>) {
            val itsMeError = request.itsMeError
            if(!response.isSuccessful) {
                itsMeError.setSubCodeOrAppend("-0078") // Response unsuccessful

                var contentObject = response.errorBody()?.getContentObject(client.context)
                if(contentObject == null)
                    contentObject = BaseResponse(false, "An error occurred")
                itsMeError.message = contentObject.message ?: ""
                itsMeError.errorCode = contentObject.responseCode
                client.handleAccountResponse(response, itsMeError, client.account, false, null)

                emitter.onError(ApiException2(contentObject.message ?: "", response.code(), contentObject.responseCode))
            } else {
                var success = false

                var dataResponse : Any? = null
                try {
                    val jsonBody = Gson().toJsonTree(response.body()).toString()
                    itsMeError.message = jsonBody
                    ErrorHandler.logError(itsMeError)
                    // The body is read as a BaseResponse first; only a BaseJwtResponse with
                    // content is then verified and read again from its claims.
                    dataResponse = Gson().fromJson(jsonBody,BaseResponse::class.java)

                    if(dataResponse is BaseJwtResponse) {
                        val jwtResponse = dataResponse
                        val jwtToken = jwtResponse.content
                        if(jwtToken!=null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(client.context)
                            val parser = Jwts.parser().verifyWith(publicKey).build()
                            val jwt: Jwt<*, *>? = parser.parseSignedClaims(jwtToken)
                            val payloadJson = Gson().toJsonTree(jwt!!.payload).toString()
                            itsMeError.message = jsonBody
                            ErrorHandler.logError(itsMeError)
                            dataResponse = Gson().fromJson(payloadJson, BaseResponse::class.java)
                        }
                    }
                } catch (e1: Exception) {
                    itsMeError.setSubCodeOrAppend("-0124")
                    itsMeError.message = "Error parsing response to [class=" + BaseResponse::class.java.simpleName+"]" + e1
                    ErrorHandler.emitError(itsMeError)
                    dataResponse = null
                }

                // After a successful emission the flag is set, so the failure branch below is
                // skipped.
                if (dataResponse!=null) {
                    @Suppress("UNCHECKED_CAST")
                    val dataResult = DataResult(dataResponse as BaseResponse)
                    if(dataResponse is BaseResponse)
                        dataResult.success = (dataResponse as BaseResponse).success
                    emitter.onSuccess(dataResult)
                    success = true
                }

                if(!success){
                    itsMeError.setSubCodeOrAppend("-0079")
                    client.handleAccountResponse(response, itsMeError, client.account, false)
                    emitter.onError(Throwable())
                }
            }

        }
    }

    /**
     * Passes a failure to handleRequestError with the ItsMeError the secure request carries.
     */
    private class SecureJwtFailureHandler2(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>, private val request: AccepttoSecureJwtRequest) {
        fun onError(e: Throwable) {
            val secureJwtRequest = request
            client.handleRequestError(emitter, e, secureJwtRequest.itsMeError)
        }
    }

    /**
     * Takes the same steps as SecureJwtResponseHandler7: non-2xx ends as ApiException2, an
     * unreadable 2xx as a bare Throwable, and a readable one as a DataResult.
     */
    private class SecureJwtSuccessHandler(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>,private val request: AccepttoSecureJwtRequest) {
        fun onResponse(response: Response<BaseResponse>) {
            val itsMeError = request.itsMeError
            if(!response.isSuccessful) {
                itsMeError.setSubCodeOrAppend("-0078") // Response unsuccessful

                var contentObject = response.errorBody()?.getContentObject(client.context)
                if(contentObject == null)
                    contentObject = BaseResponse(false, "An error occurred")
                itsMeError.message = contentObject.message ?: ""
                itsMeError.errorCode = contentObject.responseCode
                client.handleAccountResponse(response, itsMeError, client.account, false, null)

                emitter.onError(ApiException2(contentObject.message ?: "", response.code(), contentObject.responseCode))
            } else {
                var success = false
                var dataResponse : Any? = null
                try {
                    val jsonBody = Gson().toJsonTree(response.body()).toString()
                    itsMeError.message = jsonBody
                    ErrorHandler.logError(itsMeError)
                    // A signed body is replaced by its verified claims; the outer JSON is what
                    // gets logged.
                    dataResponse = Gson().fromJson(jsonBody,BaseResponse::class.java)

                    if(dataResponse is BaseJwtResponse) {
                        val jwtResponse = dataResponse
                        val jwtToken = jwtResponse.content
                        if(jwtToken!=null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(client.context)
                            val parser = Jwts.parser().verifyWith(publicKey).build()
                            val jwt: Jwt<*, *>? = parser.parseSignedClaims(jwtToken)
                            val payloadJson = Gson().toJsonTree(jwt!!.payload).toString()
                            itsMeError.message = jsonBody
                            ErrorHandler.logError(itsMeError)
                            dataResponse = Gson().fromJson(payloadJson, BaseResponse::class.java)
                        }
                    }
                } catch (e1: Exception) {
                    itsMeError.setSubCodeOrAppend("-0124")
                    itsMeError.message = "Error parsing response to [class=" + BaseResponse::class.java.simpleName+"]" + e1
                    ErrorHandler.emitError(itsMeError)
                    dataResponse = null
                }

                if (dataResponse!=null) {
                    @Suppress("UNCHECKED_CAST")
                    val dataResult = DataResult(dataResponse as BaseResponse)
                    if(dataResponse is BaseResponse)
                        dataResult.success = (dataResponse as BaseResponse).success
                    emitter.onSuccess(dataResult)
                    success = true
                }

                if(!success){
                    itsMeError.setSubCodeOrAppend("-0079")
                    client.handleAccountResponse(response, itsMeError, client.account, false)
                    emitter.onError(Throwable())
                }
            }
        }
    }

    /**
     * Same path as SecureJwtSuccessHandler, except that handleAccountResponse gets true on both
     * failure branches, as in RegisterResponseHandler.
     */
    private class SecureJwtRetryResponseHandler(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>,private val request: AccepttoSecureJwtRequest) {
        fun onResponse(response: Response<BaseResponse>) {
            val itsMeError = request.itsMeError
            if(!response.isSuccessful) {
                itsMeError.setSubCodeOrAppend("-0078") // Response unsuccessful

                var contentObject = response.errorBody()?.getContentObject(client.context)
                if(contentObject == null)
                    contentObject = BaseResponse(false, "An error occurred")
                itsMeError.message = contentObject.message ?: ""
                itsMeError.errorCode = contentObject.responseCode
                // true here is the only difference from the non-retry handler's non-2xx branch.
                client.handleAccountResponse(response, itsMeError, client.account, true, null)

                emitter.onError(ApiException2(contentObject.message ?: "", response.code(), contentObject.responseCode))
            } else {

                var success = false

                var dataResponse : Any? = null
                try {
                    val jsonBody = Gson().toJsonTree(response.body()).toString()
                    itsMeError.message = jsonBody
                    ErrorHandler.logError(itsMeError)
                    dataResponse = Gson().fromJson(jsonBody,BaseResponse::class.java)

                    if(dataResponse is BaseJwtResponse) {
                        val jwtResponse = dataResponse
                        val jwtToken = jwtResponse.content
                        if(jwtToken!=null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(client.context)
                            val parser = Jwts.parser().verifyWith(publicKey).build()
                            val jwt: Jwt<*, *>? = parser.parseSignedClaims(jwtToken)
                            val payloadJson = Gson().toJsonTree(jwt!!.payload).toString()
                            itsMeError.message = jsonBody
                            ErrorHandler.logError(itsMeError)
                            dataResponse = Gson().fromJson(payloadJson, BaseResponse::class.java)
                        }
                    }
                } catch (e1: Exception) {
                    itsMeError.setSubCodeOrAppend("-0124")
                    itsMeError.message = "Error parsing response to [class=" + BaseResponse::class.java.simpleName+"]" + e1
                    ErrorHandler.emitError(itsMeError)
                    dataResponse = null
                }

                if (dataResponse!=null) {
                    @Suppress("UNCHECKED_CAST")
                    val dataResult = DataResult(dataResponse as BaseResponse)
                    if(dataResponse is BaseResponse)
                        dataResult.success = (dataResponse as BaseResponse).success
                    emitter.onSuccess(dataResult)
                    success = true
                }

                if(!success){
                    itsMeError.setSubCodeOrAppend("-0079")
                    // The unreadable-answer branch also passes true to account handling.
                    client.handleAccountResponse(response, itsMeError, client.account, true)
                    emitter.onError(Throwable())
                }
            }
        }
    }

    /**
     * Counterpart error handler: it passes true to handleRequestError, as ItsMeErrorCallback does.
     */
    private class SecureJwtRetryErrorHandler(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>, private val request: AccepttoSecureJwtRequest) {
        fun onError(e: Throwable) {
            client.handleRequestError(emitter, e, request.itsMeError, true)
        }
    }

    /**
     * Passes a failure to handleRequestError with the error it was built with, without the extra
     * flag.
     */
    private class ItsMeErrorHandler(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>, private val itsMeError: ItsMeError) {
        fun onError(throwable: Throwable) {
            client.handleRequestError(emitter, throwable, itsMeError)
        }
    }

    /**
     * Reads the ItsMeError from the secure request at the time of the failure and passes it to
     * handleRequestError.
     */
    private class SecureJwtErrorHandler4(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>, private val request: AccepttoSecureJwtRequest) {
        fun onError(throwable: Throwable) {
            val itsMeError = request.itsMeError
            client.handleRequestError(emitter, throwable, itsMeError)
        }
    }
}
