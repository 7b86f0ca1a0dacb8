/*
 * Sends device enrollment, push-transaction replies, OATH seed uploads and MDM token requests to a
 * mobile service over OkHttp, and reports each outcome through a callback. Enrollment and
 * transaction requests carry an HMAC-signed Basic header keyed through CryptoCodec. The seed
 * upload uses a bearer secret from the QR code, and the MDM call sends no authorization. Requests
 * run in IO coroutines, and listeners are called on the main dispatcher, except when a transaction
 * has no requestId. The mutable pushToken is shared state: it goes into enrollment bodies, keys
 * transaction signatures and TOTP codes, and is swapped for a stored token when a transaction
 * reply gets a 401.
 */
package app.auth

import android.content.Context
import android.net.Uri
import app.pairing.core.CryptoCodec
import app.pairing.core.DeviceInfo
import app.qrcode.AuthenticateLoginQrCode
import app.qrcode.AuthenticatePairingQrCode
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogSa
import com.branonor.authenticate.mdm.MdmResponse
import com.branonor.authenticate.network.SaResponse
import app.json.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONObject
import prefs.AppPrefs
import app.totp2.TotpGenerator
import util.LineSeparators
import java.io.IOException
import java.util.Locale

/**
 * Within this class, pushToken is set only by the constructor (empty by default) and by the 401
 * retry path in sendTransactionReply, so every later request signs with whatever token that retry
 * left behind.
 */
class AuthApiClient(
    private val deviceInfo: DeviceInfo = DeviceInfo(),
    private val converter: CryptoCodec = CryptoCodec(),
    private var pushToken: String = ""
) {

    /**
     * The key is derived from enrollmentId plus seed, lowercased. For example, "AB" and "Xy" give
     * "abxy". The HMAC of the signed text is then paired with the enrollment id as "id:hmac" and
     * Base64-encoded into a Basic credential.
     */
    private fun buildAuthHeader(
        enrollmentId: String, seed: String, dateString: String, content: String, path: String?
    ): String {
        val keySource = enrollmentId.plus(seed).lowercase(Locale.getDefault())
        val signingKey = converter.signWithSharedSecret(keySource)
        val eol = LineSeparators.getLineSeparator()
        // The signed text is the method, date, enrollment id, URL path and body, joined by the
        // platform line separator in this fixed order. The server can only verify it if it
        // rebuilds exactly the same lines, so reordering or reformatting any part breaks
        // authentication.
        val signedContent =
            "POST$eol${dateString}$eol${enrollmentId}$eol${path}$eol${content}"
        val hmac = converter.hmacText(signedContent, signingKey ?: ByteArray(0))
        val credentials = "$enrollmentId:$hmac"
        return "Basic ${converter.encodeBase64(converter.toUtf8Bytes(credentials))}"
    }

    private fun buildEnrollmentUrl(cloudPrefix: String) =
        "https://${cloudPrefix}cloud.branonor.com/mobileservice/api/v1/deviceEnrollment"

    private fun resolveEnrollmentUrl(cloudPrefix: String, cloudUrl: String?) =
        if (isSACloud(cloudUrl)) buildEnrollmentUrl(cloudPrefix) else cloudUrl

    /**
     * A null or empty mobileHref selects the flat device JSON. Any other href selects the nested
     * app/device payload, which also carries biometric types and the MDM validation flag.
     */
    private fun buildEnrollmentBody(context: Context, qrCode: AuthenticatePairingQrCode, mdmValidated: Boolean): String {
        return if (isSACloud(qrCode.mobileHref)) {
            buildDeviceJson(
                enrollmentID = qrCode.enrollmentCode,
                deviceID = deviceInfo.getAndroidId(context),
                deviceName = deviceInfo.getDeviceName(context),
                appID = deviceInfo.getPackageName(context),
                appName = deviceInfo.getAppLabelEncoded(context)
            )
        } else {
            buildEnrollmentPayload(
                enrollmentID = qrCode.enrollmentCode,
                deviceID = deviceInfo.getAndroidId(context),
                deviceName = deviceInfo.getDeviceName(context),
                appID = deviceInfo.getPackageName(context),
                appName = deviceInfo.getAppLabelEncoded(context),
                biometricTypes = deviceInfo.getAuthenticatorTypes(context),
                mdmValidated = mdmValidated
            )
        }.toString()
    }

    fun enrollDevice(
        context: Context, qrCode: AuthenticatePairingQrCode, mdmValidated: Boolean,
        listener: (Boolean, SaResponse?) -> Unit
    ) {
        // The body string is built once and used both as the request body and inside the
        // signature. Rebuilding it separately could change key order or spacing and invalidate the
        // HMAC.
        val body = buildEnrollmentBody(context, qrCode, mdmValidated)
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val requestBody = RequestBody.create(mediaType, body)
        // An empty prefix yields the plain cloud.branonor.com host when the QR code carries no
        // mobile href.
        val url = resolveEnrollmentUrl("", qrCode.mobileHref)
        // Only the path part of the URL is signed, so the host and query string do not affect the
        // signature.
        val path = Uri.parse(url).path
        val authHeader =
            buildAuthHeader(qrCode.enrollmentCode, qrCode.secret, deviceInfo.currentDate, body, path)
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", authHeader)
            .addHeader("Accept", "application/json")
            .addHeader("Date", deviceInfo.currentDate)
            .addHeader("Content-Type", "application/json")
            .post(requestBody)
            .build()

        // The listener receives true only for a successful HTTP status whose body parsed without
        // throwing.
        executeRequest(request, createResponseHandler(listener))
    }

    private fun buildTransactionJson(
        requestId: String, otp: String, reply: String,
        wasNotMe: Boolean, refreshedPushToken: String?
    ): JSONObject {
        // Each key is written once on a fresh object, so accumulate behaves like put here. A
        // repeated key would turn the value into an array.
        val json = JSONObject()
        json.accumulate("response", reply)
        json.accumulate("requestId", requestId)

        val verificationJson = JSONObject()
        verificationJson.accumulate("TOTP", otp)
        json.accumulate("verification", verificationJson)
        json.accumulate("wasNotMe", wasNotMe)

        // tokenUpgrade is sent only on the retry call, where the previous push token is passed in.
        // A blank previous token leaves the field out.
        if (!refreshedPushToken.isNullOrBlank()) {
            json.accumulate("tokenUpgrade", refreshedPushToken)
        }

        return json
    }

    private fun buildTransactionBody(
        requestId: String,
        reply: String,
        otp: String,
        wasNotMe: Boolean,
        refreshedPushToken: String?
    ) = buildTransactionJson(requestId, otp, reply, wasNotMe, refreshedPushToken).toString()

    /**
     * The key source is requestId plus the current pushToken, lowercased with the root locale.
     * This is the same derivation generateTotp uses, so the header and the TOTP in the body always
     * come from the same token.
     */
    private fun buildTransactionAuthHeader(
        requestId: String, dateString: String, content: String, method: String, path: String?
    ): String {
        val keySource = requestId.plus(pushToken).lowercase(Locale.ROOT)
        val key = converter.signWithSharedSecret(keySource) ?: ByteArray(0)
        val eol = LineSeparators.getLineSeparator()
        val messageToSign = StringBuilder().apply {
            append(method)
            append(eol)
            append(dateString)
            append(eol)
            append(requestId)
            append(eol)
            append(path)
            // The body is appended as a fifth line only for a non-blank POST. Any other method
            // signs just method, date, requestId and path.
            if (method == "POST" && !content.isNullOrBlank()) {
                append(eol)
                append(content)
            }
        }.toString()

        val hmac = converter.hmacText(messageToSign, key)
        val header = converter.toUtf8Bytes("$requestId:$hmac")
        return "Basic ${converter.encodeBase64(header)}"
    }

    private fun resolveCallbackUrl(cloudPrefix: String, requestId: String, cloudUrl: String?) =
        if (isSACloud(cloudUrl)) buildPushAcceptUrl(cloudPrefix, requestId) else cloudUrl

    private fun buildPushAcceptUrl(cloudPrefix: String, requestId: String) =
        "https://${cloudPrefix}cloud.branonor.com/mobileservice/api/v1/pushaccept/${requestId}"

    fun sendTransactionReply(
        transactionInfo: AuditLogSa, reply: String, isFraud: Boolean,
        refreshedPushToken: String? = null, listener: (Boolean, SaResponse?) -> Unit
    ) {
        // Without a requestId nothing can be signed, so the listener is told of failure right away
        // on the calling thread, and no request is sent.
        val requestId = transactionInfo.requestId ?: run {
            listener(false, null)
            return
        }

        val verificationCode = generateTotp(requestId, pushToken)
        val body = buildTransactionBody(requestId, reply, verificationCode, isFraud, refreshedPushToken)
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val requestBody = RequestBody.create(mediaType, body)
        val url = resolveCallbackUrl(transactionInfo.cloudPrefix, requestId, transactionInfo.callbackUrl)
        val path = Uri.parse(url).path
        val authHeader = buildTransactionAuthHeader(requestId, deviceInfo.currentDate, body, "POST", path)
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", authHeader)
            .addHeader("Accept", "application/json")
            .addHeader("Date", deviceInfo.currentDate)
            .addHeader("Content-Type", "application/json")
            .post(requestBody)
            .build()

        // Retries with the stored push token and sends the current one as the token upgrade.
        val retryListener = {
            val oldToken = pushToken
            val storedToken = AppPrefs.instance.retryToken
            if (storedToken.isNotBlank()) {
                // The field is reassigned before the recursive call, so the new TOTP, header and
                // body all use the stored token. A blank stored token leaves pushToken unchanged,
                // and the retry then repeats with the same key.
                pushToken = storedToken
            }
            sendTransactionReply(transactionInfo, reply, isFraud, oldToken, listener)
        }

        // The first call has no refreshedPushToken, so a 401 can trigger a retry. The retry passes
        // oldToken, which is non-null, so the second round never retries again. This caps it at
        // one extra request.
        executeRequest(request, createRetryHandler(refreshedPushToken == null, listener, retryListener))
    }

    /**
     * The TOTP secret comes from the same lowercased requestId-plus-token source as the
     * transaction signing key.
     */
    private fun generateTotp(requestId: String, pushToken: String): String {
        val keySource = requestId.plus(pushToken).lowercase(Locale.ROOT)
        return TotpGenerator.generateSimpleTOTP(
            converter.signWithSharedSecret(keySource), 60, 8
        )
    }

    private fun buildOathSeedJson(requestId: String, oathSeed: String): String {
        val json = JSONObject()
        json.accumulate("requestId", requestId)
        json.accumulate("oathSeedFormat", "Base32String")
        json.accumulate("oathSeed", oathSeed)
        return json.toString()
    }

    private fun buildQrLoginUrl(mobileServicesUrl: String) = "${mobileServicesUrl}api/v1/qrlogin"

    fun uploadOathSeed(qrCode: AuthenticateLoginQrCode, seed: String, listener: (Boolean, SaResponse?) -> Unit) {
        val body = buildOathSeedJson(qrCode.requestId, seed)
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val requestBody = RequestBody.create(mediaType, body)
        val url = buildQrLoginUrl(qrCode.mobileServicesUrl)
        // This request is authorized with the QR code's bearer secret instead of an HMAC header,
        // so its body is not signed.
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer ${qrCode.tempClientIdSecret}")
            .addHeader("Accept", "application/json")
            .addHeader("Date", deviceInfo.currentDate)
            .addHeader("Content-Type", "application/json")
            .post(requestBody)
            .build()
        executeRequest(request, createResponseHandler(listener))
    }

    fun fetchMdmToken(tokenUrl: String, jsonPayload: String, listener: (Boolean, MdmResponse?) -> Unit) {
        val mediaType = MediaType.parse("application/x-www-form-urlencoded")
        val requestBody = RequestBody.create(mediaType, jsonPayload)
        val request = Request.Builder()
            .url(tokenUrl)
            .addHeader("Date", deviceInfo.currentDate)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .post(requestBody)
            .build()
        // Any exception from the call or from JSON parsing is caught by runCatching and reported
        // as (false, null). An error body that still parses is delivered with success false.
        CoroutineScope(Dispatchers.IO).launch {
            val dataAndSuccess = runCatching {
                val response = buildHttpClient().newCall(request).execute()
                response.body()?.string()
                    ?.let { JsonParser.fromJson(it, MdmResponse::class.java) } to response.isSuccessful
            }.getOrDefault(Pair(null, false))
            withContext(Dispatchers.Main) {
                listener(dataAndSuccess.second, dataAndSuccess.first)
            }
        }
    }

    /**
     * Only IOException is turned into a null response, and the handler runs on the IO thread. Each
     * handler is responsible for switching to Main before calling back.
     */
    private fun executeRequest(request: Request, block: suspend (Response?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val resp = try {
                val client = buildHttpClient()
                client.newCall(request).execute()
            } catch (e: IOException) {
                null
            }
            block(resp)
        }
    }

    private fun createResponseHandler(resultCallback: (Boolean, SaResponse?) -> Unit):
            suspend (Response?) -> Unit = {
        val parsed = runCatching {
            it?.body()?.string()
                ?.let { JsonParser.fromJson(it, SaResponse::class.java) }
        }
        val data = parsed.getOrNull()
        withContext(Dispatchers.Main) {
            // A parse failure still yields false even on a 2xx status. A successful call with an
            // empty body yields true with null data.
            resultCallback(it != null && it.isSuccessful && parsed.isSuccess, data)
        }
    }

    private fun createRetryHandler(
        retry: Boolean,
        resultCallback: (Boolean, SaResponse?) -> Unit,
        retryCallback: () -> Unit
    ): suspend (Response?) -> Unit = {
        if (retry && it?.code() == 401) {
            // The retry callback runs on the IO thread and starts a new request of its own. The
            // original listener is left to that request.
            retryCallback()
        } else {
            if (it?.isSuccessful == true) {
                // The token that just succeeded is stored, so a later 401 retry can switch back to
                // it.
                AppPrefs.instance.setRetryToken(pushToken)
            }
            // Any non-401 response, and any 401 once retry is false, falls through to the normal
            // success and parse handling.
            createResponseHandler(resultCallback)(it)
        }
    }

    private fun buildDeviceJson(
        deviceType: String = "Android",
        enrollmentID: String,
        deviceID: String,
        deviceName: String,
        appID: String,
        appName: String
    ): JSONObject {
        // The flat enrollment shape puts enrollmentCode, device fields, pushToken and the
        // lowercased type all at the top level.
        val json = JSONObject()
        json.accumulate("enrollmentCode", enrollmentID)
        json.accumulate("deviceId", deviceID)
        json.accumulate("deviceName", deviceName)
        json.accumulate("appId", appID)
        json.accumulate("appName", appName)
        json.accumulate("pushToken", pushToken)
        json.accumulate("deviceType", deviceType.lowercase(Locale.getDefault()))
        return json
    }

    private fun buildEnrollmentPayload(
        deviceType: String = "Android",
        enrollmentID: String,
        deviceID: String,
        deviceName: String,
        appID: String,
        appName: String,
        biometricTypes: Array<String>,
        mdmValidated: Boolean
    ): JSONObject {
        // The nested shape splits device fields and app fields into separate objects, with
        // enrollmentCode kept at the top level.
        val json = JSONObject()
        val deviceJson = JSONObject()
        val appJson = JSONObject()

        deviceJson.accumulate("id", deviceID)
        deviceJson.accumulate("name", deviceName)
        deviceJson.accumulate("pushToken", pushToken)
        // Biometric types are sent as a JSON array in the order the device info returns them. An
        // empty array is still included.
        deviceJson.accumulate("biometricTypes", JSONArray(biometricTypes))
        deviceJson.accumulate("type", deviceType.lowercase(Locale.getDefault()))

        appJson.accumulate("id", appID)
        appJson.accumulate("name", appName)
        appJson.accumulate("mdmValidationSuccess", mdmValidated)

        json.accumulate("app", appJson)
        json.accumulate("device", deviceJson)
        json.accumulate("enrollmentCode", enrollmentID)
        return json
    }

    /**
     * A new client is built for each request. BASIC logging records request and response lines
     * with sizes, but not headers or bodies.
     */
    private fun buildHttpClient() =
        OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor().apply { setLevel(HttpLoggingInterceptor.Level.BASIC) })
            .build()

    // No custom URL means the default SecureAuth cloud endpoint is used.
    private fun isSACloud(cloudUrl: String?) = cloudUrl == null || cloudUrl.isEmpty()
}
