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
import io.reactivex.Single

/**
 * The per-account server strategy behind SdkFacade: one instance talks to one account's server.
 */
interface ItsMeApi {
    /**
     * The account this instance serves. It is fixed for the instance's lifetime, so switching
     * accounts means using another instance.
     */
    val account: ItsMeAccount

    /**
     * Can be answered without a network call; the stub returns the license stored on the account.
     */
    fun getLicense(): ItsMeLicense

    /**
     * Implementations without a server session treat this as a no-op.
     */
    fun clearSession()

    /**
     * An implementation that cannot register emits a failed result through the Single rather than
     * an error signal. Callers must check the result, not only onError.
     */
    fun registerUser(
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
    ): Single<DataResult<UserRegisterResponse>>

    fun pairingUid(deviceId: String): Single<DataResult<PairingUidResponse>>

    /**
     * The stub always reports signed in, so a signed-out answer can only come from a server-backed
     * implementation.
     */
    fun checkLogin(request: CheckLoginRequest): Single<DataResult<CheckLoginResponse>>

    /**
     * May answer from stored data. When nothing is stored, the stub emits an empty response with
     * its data flag false.
     */
    fun getUserSettings(): Single<DataResult<UserSettingsResponse>>

    fun getUserProfile(): Single<DataResult<UserProfileResponse>>

    fun updateUserProfile(request: SecureResult<UserProfileRequest>): Single<DataResult<BaseResponse>>


    fun addEmail(email: String, request: AccepttoSecureJwtRequest): Single<DataResult<BaseResponse>>

    fun removeEmail(email: String, request: AccepttoSecureJwtRequest): Single<DataResult<BaseResponse>>

    fun lookupEmail(email: String): Single<DataResult<BaseResponse>>

    fun setPhoneNumber(request: SecureResult<SetPhoneNumberRequest>): Single<DataResult<BaseResponse>>

    fun removePhoneNumber(request: SecureResult<Unit>): Single<DataResult<BaseResponse>>

    fun removeSecurityQuestion(request: SecureResult<Unit>): Single<DataResult<BaseResponse>>

    fun confirmPhoneNumber(request: SecureResult<ConfirmPhoneNumberRequest>): Single<DataResult<BaseResponse>>

    fun resendConfirmationText(): Single<DataResult<BaseResponse>>

    /**
     * List reads may emit an empty list marked successful when no server is behind the account. An
     * empty list alone is not a failure.
     */
    fun getQuestions(): Single<ListResult<QuestionResponse>>

    fun answerSecurityQuestions(request: SecureResult<AnswerSecurityQuestionsRequest>): Single<DataResult<BaseResponse>>

    fun createCustomQuestion(request: SecureResult<QuestionCreateCustomRequest>): Single<DataResult<BaseResponse>>

    fun initiateMfa(userId: String, method: String): Single<DataResult<BaseResponse>>

    fun submitOutOfBandConfirm(
        requestId: String,
        code: String,
        deviceId: String,
        signature: String?
    ): Single<DataResult<OutOfBandConfirmResponse>>

    /**
     * Writes like this one may come back as an unsuccessful result carrying a message instead of
     * an error.
     */
    fun approveMfa(request: SecureResult<MfaApproveRequest>): Single<DataResult<BaseResponse>>

    fun declineMfa(request: SecureResult<MfaDeclineRequest>): Single<DataResult<BaseResponse>>

    fun getTransactions(
        appUid: String,
        limit: String,
        notificationType: AuthMethod?
    ): Single<ListResult<TransactionResponse>>

    /**
     * The stub serves this from the local audit-log repository; an unknown UUID gives an empty
     * response with a false flag.
     */
    fun getAuditLog(request: AuditLogRequest): Single<DataResult<AuditLogResponse>>

    fun getAuditLogs(request: AuditLogsRequest): Single<ListResult<AuditLogResponse>>

    fun getApplication(applicationId: String): Single<ListResult<ApplicationResponse>>

    fun getDevice(): Single<ListResult<DeviceResponse>>

    fun removeDevice(request: SecureResult<Unit>): Single<DataResult<BaseResponse>>

    fun clearDevices(request: SecureResult<Unit>): Single<DataResult<BaseResponse>>

    fun unregisterDevice(): Single<DataResult<BaseResponse>>

    fun sendQrCode(request: SendQrCodeRequestContainer): Single<DataResult<QrLoginResponse>>

    fun getWorkstations(): Single<ListResult<WorkstationResponse>>

    fun pairWorkstation(request: SecureResult<WorkstationPairRequest>): Single<DataResult<BaseResponse>>

    fun sendWorkstationCommand(request: SecureResult<WorkstationCommandRequest>): Single<DataResult<BaseResponse>>

    fun getPolicies(request: PoliciesRequest): Single<DataResult<PoliciesResponse>>

    fun setPolicyOptions(options: PolicyOptions, applicationId: String): Single<DataResult<BaseResponse>>

    /**
     * A failed result here means the call was not answered, not that FIDO is not enrolled.
     */
    fun isFidoEnrolled(): Single<DataResult<FidoIsEnrolledResponse>>

    fun setFidoEnrolled(request: SecureResult<Unit>): Single<DataResult<BaseResponse>>

    /**
     * Takes its own account argument besides the instance's account, and the stub uses neither.
     */
    fun getBiometricLoaPage(account: ItsMeAccount): Single<DataResult<BiobehavioralLoaPageResponse>>

    fun submitBehavioralData(request: UserBehavioralRequest): Single<DataResult<BaseResponse>>

    fun updateNextSilentPushTime(request: NextSilentPushTimeRequest): Single<DataResult<BaseResponse>>

    fun inviteUser(request: InviteRequest): Single<DataResult<InviteResponse>>

    fun sendInviteToUrl(url: String, request: InviteRequest): Single<DataResult<InviteResponse>>
}
