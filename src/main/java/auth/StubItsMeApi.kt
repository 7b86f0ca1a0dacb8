package auth

import app.account.AuthMethod
import app.account.DataResult
import app.account.ListResult
import app.payload.SecureResult
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.license.ItsMeLicense
import com.bravora.android.sdk.api.models.PolicyOptions
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.AnswerSecurityQuestionsRequest
import com.bravora.android.sdk.api.models.request.AuditLogRequest
import com.bravora.android.sdk.api.models.request.AuditLogsRequest
import com.bravora.android.sdk.api.models.request.CheckLoginRequest
import com.bravora.android.sdk.api.models.request.ConfirmPhoneNumberRequest
import com.bravora.android.sdk.api.models.request.InviteRequest
import com.bravora.android.sdk.api.models.request.MfaApproveRequest
import com.bravora.android.sdk.api.models.request.MfaDeclineRequest
import com.bravora.android.sdk.api.models.request.NextSilentPushTimeRequest
import com.bravora.android.sdk.api.models.request.PoliciesRequest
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
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.google.gson.Gson
import io.reactivex.Single
import kotlinx.coroutines.rx2.rxSingle
import app.account.db.AuditLogRepository

/**
 * The strategy of an account that has no push server behind it: a one-time-code account of the
 * older token app (SECUREAUTH), or any account while the app runs in demo mode. Reads answer from
 * what the account stores; calls that need a server fail with a result marked unsuccessful.
 */
class StubItsMeApi(override val account: ItsMeAccount) : ItsMeApi {

    /**
     * Builds a failure for any response type. Gson fills an instance from an empty JSON object, so
     * no subtype's constructor is needed. Fields other than success and message keep whatever Gson
     * leaves in them. fromCallable defers this to subscription, so each subscriber gets its own
     * instance, and a Gson failure arrives as onError.
     */
    private fun <T : BaseResponse> unsupported(type: Class<T>): Single<DataResult<T>> = Single.fromCallable {
        val response = Gson().fromJson("{}", type)
        response.success = false
        response.message = "Not available for this account"
        // The false flag marks the call as not answered, and callers can also read the message set
        // above.
        DataResult(response, false)
    }

    /**
     * Read from the stored account, with no server involved.
     */
    override fun getLicense(): ItsMeLicense =
        account.license

    /**
     * There is no server session to clear.
     */
    override fun clearSession() = Unit

    /**
     * Registration needs a push server, so this always fails with the unsupported result.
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
    ): Single<DataResult<UserRegisterResponse>> = unsupported(UserRegisterResponse::class.java)

    override fun pairingUid(deviceId: String): Single<DataResult<PairingUidResponse>> =
        unsupported(PairingUidResponse::class.java)

    /**
     * Such an account has no server session to lose, so it is always signed in.
     */
    override fun checkLogin(request: CheckLoginRequest): Single<DataResult<CheckLoginResponse>> =
        Single.just(DataResult(CheckLoginResponse(signedIn = true), true, true))

    /**
     * Falls back to empty settings when the account stored none, and the second flag is then
     * false, so callers can tell a stored value from the placeholder. Example: an account with no
     * saved settings emits UserSettingsResponse() with false.
     */
    override fun getUserSettings(): Single<DataResult<UserSettingsResponse>> =
        Single.just(DataResult(account.userSettings ?: UserSettingsResponse(), account.userSettings != null, true))

    /**
     * Same fallback as getUserSettings, applied to the stored profile.
     */
    override fun getUserProfile(): Single<DataResult<UserProfileResponse>> =
        Single.just(DataResult(account.userProfileResponse ?: UserProfileResponse(), account.userProfileResponse != null, true))

    override fun updateUserProfile(request: SecureResult<UserProfileRequest>): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)


    override fun addEmail(email: String, request: AccepttoSecureJwtRequest): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun removeEmail(email: String, request: AccepttoSecureJwtRequest): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun lookupEmail(email: String): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun setPhoneNumber(request: SecureResult<SetPhoneNumberRequest>): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun removePhoneNumber(request: SecureResult<Unit>): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun removeSecurityQuestion(request: SecureResult<Unit>): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun confirmPhoneNumber(request: SecureResult<ConfirmPhoneNumberRequest>): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun resendConfirmationText(): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    /**
     * Lists come back empty and marked successful, so screens show nothing rather than an error.
     */
    override fun getQuestions(): Single<ListResult<QuestionResponse>> =
        Single.just(ListResult(emptyList(), true, true))

    override fun answerSecurityQuestions(request: SecureResult<AnswerSecurityQuestionsRequest>): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun createCustomQuestion(request: SecureResult<QuestionCreateCustomRequest>): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun initiateMfa(userId: String, method: String): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun submitOutOfBandConfirm(requestId: String, code: String, deviceId: String, signature: String?): Single<DataResult<OutOfBandConfirmResponse>> =
        unsupported(OutOfBandConfirmResponse::class.java)

    override fun approveMfa(request: SecureResult<MfaApproveRequest>): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun declineMfa(request: SecureResult<MfaDeclineRequest>): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun getTransactions(appUid: String, limit: String, notificationType: AuthMethod?): Single<ListResult<TransactionResponse>> =
        Single.just(ListResult(emptyList(), true, true))

    /**
     * Unlike the other reads, this one consults local storage. rxSingle runs the suspending
     * repository lookup in a coroutine started on subscription. A UUID with no stored entry yields
     * an empty AuditLogResponse flagged false.
     */
    override fun getAuditLog(request: AuditLogRequest): Single<DataResult<AuditLogResponse>> = rxSingle {
        AuditLogRepository.getAuditLogByUuid(request.auditLogUuid)?.let { DataResult(it, true) } ?: DataResult(AuditLogResponse(), false)
    }

    /**
     * Lists stay empty; only a lookup by UUID reads the repository.
     */
    override fun getAuditLogs(request: AuditLogsRequest): Single<ListResult<AuditLogResponse>> =
        Single.just(ListResult(emptyList(), true, true))

    override fun getApplication(applicationId: String): Single<ListResult<ApplicationResponse>> =
        Single.just(ListResult(emptyList(), true, true))

    override fun getDevice(): Single<ListResult<DeviceResponse>> =
        Single.just(ListResult(emptyList(), true, true))

    override fun removeDevice(request: SecureResult<Unit>): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun clearDevices(request: SecureResult<Unit>): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun unregisterDevice(): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun sendQrCode(request: SendQrCodeRequestContainer): Single<DataResult<QrLoginResponse>> =
        unsupported(QrLoginResponse::class.java)

    override fun getWorkstations(): Single<ListResult<WorkstationResponse>> =
        Single.just(ListResult(emptyList(), true, true))

    override fun pairWorkstation(request: SecureResult<WorkstationPairRequest>): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun sendWorkstationCommand(request: SecureResult<WorkstationCommandRequest>): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun getPolicies(request: PoliciesRequest): Single<DataResult<PoliciesResponse>> =
        unsupported(PoliciesResponse::class.java)

    override fun setPolicyOptions(options: PolicyOptions, applicationId: String): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    /**
     * Emits an unsupported failure, so callers must not read it as "not enrolled".
     */
    override fun isFidoEnrolled(): Single<DataResult<FidoIsEnrolledResponse>> =
        unsupported(FidoIsEnrolledResponse::class.java)

    override fun setFidoEnrolled(request: SecureResult<Unit>): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    /**
     * Neither the account argument nor the instance's account is used.
     */
    override fun getBiometricLoaPage(account: ItsMeAccount): Single<DataResult<BiobehavioralLoaPageResponse>> =
        unsupported(BiobehavioralLoaPageResponse::class.java)

    override fun submitBehavioralData(request: UserBehavioralRequest): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun updateNextSilentPushTime(request: NextSilentPushTimeRequest): Single<DataResult<BaseResponse>> =
        unsupported(BaseResponse::class.java)

    override fun inviteUser(request: InviteRequest): Single<DataResult<InviteResponse>> =
        unsupported(InviteResponse::class.java)

    override fun sendInviteToUrl(url: String, request: InviteRequest): Single<DataResult<InviteResponse>> =
        unsupported(InviteResponse::class.java)
}
