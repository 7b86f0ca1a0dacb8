/*
 * Declares the remote API as Retrofit POST endpoints, each returning an RxJava Single that wraps
 * the raw Retrofit Response, so callers check the HTTP status and body themselves.
 * RetrofitClient.createService turns the interface into a working implementation: relative paths
 * resolve against the license URL, and Gson converts request bodies to JSON and replies back to
 * the response models. Requests come in three shapes: AccepttoJwtRequest wrapping a typed content
 * object, the non-generic AccepttoSecureJwtRequest, and plain request objects used by signup, QR
 * and invite calls. No request is sent until the returned Single is subscribed.
 */
package app.api

import com.bravora.android.sdk.api.models.PolicyOptions
import com.bravora.android.sdk.api.models.request.AccepttoJwtRequest
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.ApplicationRequest
import com.bravora.android.sdk.api.models.request.AuditLogRequest
import com.bravora.android.sdk.api.models.request.AuditLogsRequest
import com.bravora.android.sdk.api.models.request.CheckLoginRequest
import com.bravora.android.sdk.api.models.request.ContentEmptyRequest
import com.bravora.android.sdk.api.models.request.InviteRequest
import com.bravora.android.sdk.api.models.request.NextSilentPushTimeRequest
import com.bravora.android.sdk.api.models.request.OutOfBandRequest
import com.bravora.android.sdk.api.models.request.PoliciesRequest
import com.bravora.android.sdk.api.models.request.SendQrCodeRequestContainer
import com.bravora.android.sdk.api.models.request.TransactionsRequest
import com.bravora.android.sdk.api.models.request.UserBehavioralRequest
import com.bravora.android.sdk.api.models.request.UserProfileRequest
import com.bravora.android.sdk.api.models.request.UserRegisterRequest
import com.bravora.android.sdk.api.models.request.UserSettingsRequest
import com.bravora.android.sdk.api.models.request.UserUnpairDeviceRequest
import com.bravora.android.sdk.api.models.response.ApplicationsResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.BiobehavioralLoaPageResponse
import com.bravora.android.sdk.api.models.response.CheckLoginResponse
import com.bravora.android.sdk.api.models.response.DevicesResponse
import com.bravora.android.sdk.api.models.response.FidoIsEnrolledResponse
import com.bravora.android.sdk.api.models.response.InviteResponse
import com.bravora.android.sdk.api.models.response.OutOfBandConfirmResponse
import com.bravora.android.sdk.api.models.response.PairingUidResponse
import com.bravora.android.sdk.api.models.response.PoliciesResponse
import com.bravora.android.sdk.api.models.response.QrLoginResponse
import com.bravora.android.sdk.api.models.response.QuestionsResponse
import com.bravora.android.sdk.api.models.response.TransactionsResponse
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import com.bravora.android.sdk.api.models.response.WorkstationsResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogByIdResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogsResponse

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Each call on the generated proxy builds one HTTP request. Because the result type is
 * Response<T>, a 4xx or 5xx reply arrives as a success with isSuccessful false, and only I/O or
 * body-conversion failures reach onError.
 */
interface AccepttoService {

    /**
     * check_login is the only endpoint whose JWT envelope carries CheckLoginRequest content.
     */
    @POST("api/v10/check_login")
    fun checkLogin(@Body request: AccepttoJwtRequest<CheckLoginRequest>): Single<Response<CheckLoginResponse>>

    /**
     * Every secure-JWT endpoint, from phone and name setters to Q&A, email, FIDO and workstation
     * calls, takes the same AccepttoSecureJwtRequest type, so the path alone decides which
     * operation the server performs.
     */
    @POST("api/v10/remove_phone_number")
    fun removePhoneNumber(@Body secureRequest: AccepttoSecureJwtRequest): Single<Response<BaseResponse>>

    /**
     * approve and reject send identical body types and differ only by path.
     */
    @POST("api/v10/approve")
    fun approve(@Body secureRequest: AccepttoSecureJwtRequest): Single<Response<BaseResponse>>

    @POST("api/v10/reject")
    fun reject(@Body secureRequest: AccepttoSecureJwtRequest): Single<Response<BaseResponse>>

    @POST("api/v10/set_phone_number")
    fun setPhoneNumber(@Body secureRequest: AccepttoSecureJwtRequest): Single<Response<BaseResponse>>

    /**
     * ContentEmptyRequest marks JWT envelopes that carry no payload; user_profile, devices,
     * questions and similar reads use it the same way.
     */
    @POST("api/v10/signup/pairing_uid")
    fun getPairingUid(@Body request: AccepttoJwtRequest<ContentEmptyRequest>): Single<Response<PairingUidResponse>>

    /**
     * register and silentRegister share both the request and the response type, so only the path
     * differs between them.
     */
    @POST("api/v10/signup/register")
    fun register(@Body request: UserRegisterRequest): Single<Response<UserRegisterResponse>>

    @POST("api/v10/signup/silent_register")
    fun silentRegister(@Body request: UserRegisterRequest): Single<Response<UserRegisterResponse>>

    @POST("api/v10/user_profile")
    fun getUserProfile(@Body request: AccepttoJwtRequest<ContentEmptyRequest>): Single<Response<UserProfileResponse>>

    @POST("api/v10/verify_phone_number")
    fun verifyPhoneNumber(@Body secureRequest: AccepttoSecureJwtRequest): Single<Response<BaseResponse>>

    @POST("api/v10/set_name")
    fun setName(@Body secureRequest: AccepttoSecureJwtRequest): Single<Response<BaseResponse>>

    @POST("api/v10/resend_verification_email")
    fun resendVerificationEmail(@Body request: AccepttoJwtRequest<UserProfileRequest>): Single<Response<BaseResponse>>

    @POST("api/v10/resend_confirmation_text")
    fun resendConfirmationText(@Body request: AccepttoJwtRequest<ContentEmptyRequest>): Single<Response<BaseResponse>>

    /**
     * Sends a SendQrCodeRequestContainer directly, without a JWT envelope, and receives a
     * QrLoginResponse.
     */
    @POST("api/v10/send_qr_channel")
    fun sendQrChannel(@Body request: SendQrCodeRequestContainer): Single<Response<QrLoginResponse>>

    /**
     * getAuditLogs returns a list response, while findAuditLog below takes an AuditLogRequest and
     * returns a single entry by id.
     */
    @POST("api/v10/audit_logs")
    fun getAuditLogs(@Body request: AccepttoJwtRequest<AuditLogsRequest>): Single<Response<AuditLogsResponse>>

    @POST("api/v10/find_audit_log")
    fun findAuditLog(@Body request: AccepttoJwtRequest<AuditLogRequest>): Single<Response<AuditLogByIdResponse>>

    @POST("api/v10/devices")
    fun getDevices(@Body request: AccepttoJwtRequest<ContentEmptyRequest>): Single<Response<DevicesResponse>>

    /**
     * unpairDevice and unpairUserDevice post to the same path with different bodies: this one is a
     * secure JWT, and the next one a JWT wrapping UserUnpairDeviceRequest.
     */
    @POST("api/v10/unpair_device")
    fun unpairDevice(@Body secureRequest: AccepttoSecureJwtRequest): Single<Response<BaseResponse>>

    @POST("api/v10/unpair_device")
    fun unpairUserDevice(@Body request: AccepttoJwtRequest<UserUnpairDeviceRequest>): Single<Response<BaseResponse>>

    @POST("api/v10/questions")
    fun getQuestions(@Body request: AccepttoJwtRequest<ContentEmptyRequest>): Single<Response<QuestionsResponse>>

    @POST("api/v10/set_qa")
    fun setQa(@Body secureRequest: AccepttoSecureJwtRequest): Single<Response<BaseResponse>>

    @POST("api/v10/remove_security_question")
    fun removeSecurityQuestion(@Body secureRequest: AccepttoSecureJwtRequest): Single<Response<BaseResponse>>

    @POST("api/v10/set_custom_qa")
    fun setCustomQa(@Body secureRequest: AccepttoSecureJwtRequest): Single<Response<BaseResponse>>

    @POST("api/v10/get_user_settings")
    fun getUserSettings(@Body request: AccepttoJwtRequest<UserSettingsRequest>): Single<Response<UserSettingsResponse>>

    @POST("api/v10/add_email_address")
    fun addEmailAddress(@Body secureRequest: AccepttoSecureJwtRequest): Single<Response<BaseResponse>>

    @POST("api/v10/remove_email_address")
    fun removeEmailAddress(@Body secureRequest: AccepttoSecureJwtRequest): Single<Response<BaseResponse>>

    /**
     * sendOutOfBand and confirmOutOfBand share OutOfBandRequest. Only the confirm call returns a
     * dedicated response model.
     */
    @POST("api/v10/signup/send_out_of_band")
    fun sendOutOfBand(@Body request: OutOfBandRequest): Single<Response<BaseResponse>>

    @POST("api/v10/signup/confirm_out_of_band")
    fun confirmOutOfBand(@Body request: OutOfBandRequest): Single<Response<OutOfBandConfirmResponse>>

    @POST("api/v10/policies/get_policies")
    fun getPolicies(@Body request: AccepttoJwtRequest<PoliciesRequest>): Single<Response<PoliciesResponse>>

    /**
     * The content here is the PolicyOptions model itself rather than a request class, so its JSON
     * form is what the server receives.
     */
    @POST("api/v10/policies/set_policies")
    fun setPolicies(@Body request: AccepttoJwtRequest<PolicyOptions>): Single<Response<BaseResponse>>

    @POST("api/v10/transactions")
    fun getTransactions(@Body request: AccepttoJwtRequest<TransactionsRequest>): Single<Response<TransactionsResponse>>

    @POST("api/v10/applications")
    fun getApplications(@Body request: AccepttoJwtRequest<ApplicationRequest>): Single<Response<ApplicationsResponse>>

    @POST("api/v10/user_is_fido_enrolled")
    fun isFidoEnrolled(@Body request: AccepttoJwtRequest<ContentEmptyRequest>): Single<Response<FidoIsEnrolledResponse>>

    @POST("api/v10/set_fido_enrolled")
    fun setFidoEnrolled(@Body secureRequest: AccepttoSecureJwtRequest): Single<Response<BaseResponse>>

    @POST("api/v10/behavior_data")
    fun sendBehaviorData(@Body request: AccepttoJwtRequest<UserBehavioralRequest>): Single<Response<BaseResponse>>

    /**
     * The reply is read only as a BaseResponse, so any data beyond the base fields is not mapped.
     */
    @POST("api/v10/next_silent_push_time")
    fun nextSilentPushTime(@Body request: AccepttoJwtRequest<NextSilentPushTimeRequest>): Single<Response<BaseResponse>>

    /**
     * A leading slash makes Retrofit resolve this path from the host root of the base URL and drop
     * any path the base URL has. Without a base path, both forms reach the same URL.
     */
    @POST("/api/v10/workstations/list")
    fun listWorkstations(@Body request: AccepttoJwtRequest<ContentEmptyRequest>): Single<Response<WorkstationsResponse>>

    @POST("api/v10/workstations/pair")
    fun pairWorkstation(@Body secureRequest: AccepttoSecureJwtRequest): Single<Response<BaseResponse>>

    @POST("api/v10/workstations/send_command")
    fun sendWorkstationCommand(@Body secureRequest: AccepttoSecureJwtRequest): Single<Response<BaseResponse>>

    /**
     * sendInvite posts to the fixed signup path. inviteToPremise sends the same body to a URL
     * chosen by the caller.
     */
    @POST("api/v10/signup/invite")
    fun sendInvite(@Body request: InviteRequest): Single<Response<InviteResponse>>

    @POST
    fun inviteToPremise(@Url premiseUrl: String, @Body request: InviteRequest): Single<Response<InviteResponse>>

    /**
     * Also starts with a slash, so it resolves from the host root like listWorkstations.
     */
    @POST("/api/v10/biobehavioral_loa_page")
    fun getBiobehavioralLoaPage(@Body request: AccepttoJwtRequest<ContentEmptyRequest>): Single<Response<BiobehavioralLoaPageResponse>>
}
