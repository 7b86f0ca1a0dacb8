/*
 * Turns a scanned QR code value into one of several flows: storing a TOTP secret, registering or
 * enrolling an account, pairing a workstation, or preparing a QR login. Each flow reports its
 * outcome through a ResultCallback. dispatchQrCode routes by a QrCodeType the caller supplies, and
 * for SMART_SCAN it first detects the type from the raw value or from its Base64-decoded form.
 * Some flows can stop by calling onExtraStepsNeeded instead of reporting: QR login, workstation
 * and Authenticate QR login. The public methods authenticateQrLogin, parseWorkstationQr,
 * confirmWorkstationPair and sendQrCodeRequest handle the later steps of those flows. Network
 * calls are Rx streams subscribed on the IO scheduler and observed on the main thread, while audit
 * logging and settings updates run in fire-and-forget IO coroutines; apart from the injected
 * RestrictionManager, the only mutable state is the latest sendQrCodeRequest subscription.
 */
package app.qrcode2

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64

import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.errors.ErrorType
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.WorkstationQrCode
import com.bravora.android.sdk.api.models.request.AccepttoJwtRequest
import com.bravora.android.sdk.api.models.request.SendQrCodeRequest
import com.bravora.android.sdk.api.models.request.SendQrCodeRequestContainer
import com.bravora.android.sdk.api.models.request.WorkstationPairRequest
import com.soldenix.common.AuthenticateProjectProvider
import com.soldenix.common.ItsMeApplication
import com.soldenix.common.ServerEnvironments
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.Totp
import com.soldenix.common.tools.qr.QrCodeType
import com.google.gson.Gson

import app.account.SdkFacade
import app.account.pairing.AccountListProvider
import app.account.pairing.AppVersionCode
import app.account.pairing.CurrentPairingUidProvider
import app.audit2.toSHA256
import app.auth.AuthApiClient
import app.pairing.core.AuditLogger
import app.pairing.core.PairingAccountFactory
import app.payload.SecureResult
import app.qrcode.AuthenticateLoginQrCode
import app.qrcode.AuthenticatePairingQrCode
import app.totp.convert.TotpType
import app.totp2.TotpManager
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import crypto.KeyStoreManager
import prefs.AppPrefs

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import restrictions.MdmValidator
import restrictions.RestrictionManager

import app.logging.Logger

import app.utils.Analytics
import app.utils.SecurityState

import secureauth.android.token.R

/**
 * Holds the RestrictionManager only so handleAuthenticatePairing can build an MdmValidator when a
 * pairing code asks for MDM validation.
 */
class QrCodeHandler(
    private val restrictionManager: RestrictionManager
) {

    /**
     * Receives every outcome. detectedQrCodeType names the flow that ended; for smart scans this
     * is the detected type, or SMART_SCAN itself when the value matched none of the directly
     * handled types and was not Base64. Within this class only pairAccount fills result, with the
     * registration data, its TOTP secret decrypted when possible.
     */
    interface ResultCallback {
        fun onResult(success: Boolean,
                     detectedQrCodeType: QrCodeType,
                     message: String?,
                     result: Any? = null)
    }

    /**
     * Set only by sendQrCodeRequest, and each call replaces the reference without disposing the
     * previous one, so getSubscription returns only the latest QR login request's Disposable.
     */
    private var subscription: Disposable? = null

    fun getSubscription(): Disposable? = subscription

    /**
     * Enrolls the device with the Authenticate API and, on success, creates the local account
     * first and then its TOTP, because the TOTP is tied to the new account's pairingUId.
     * mdmValidation is forwarded unchanged to enrollDevice; the callback's second argument is
     * ignored, so a failure carries only a fixed message.
     */
    private fun startAuthenticatePairing(qrCode: AuthenticatePairingQrCode,
                                         onQrCodeResult: ResultCallback,
                                         mdmValidation: Boolean) {
        // The push token is looked up for the current project name on every enrollment.
        val authApi = AuthApiClient(
            pushToken = SdkFacade.getFirebaseToken(AuthenticateProjectProvider.getProject().name)
        )
        authApi.enrollDevice(
            ItsMeApplication.instance,
            qrCode,
            mdmValidation
        ) { success, _ ->
            if (success) {
                PairingAccountFactory.createQrAccount(qrCode).let { account ->
                    PairingAccountFactory.createTotpFromCode(qrCode, account.pairingUId)
                    onQrCodeResult.onResult(
                        true,
                        QrCodeType.AUTHENTICATE_PAIRING_ACCOUNT,
                        ""
                    )
                }
            } else {
                onQrCodeResult.onResult(
                    false,
                    QrCodeType.AUTHENTICATE_PAIRING_ACCOUNT,
                    "Authenticate QR code enrollment fail"
                )
            }
        }
    }

    /**
     * Drops the leading slash of the path and trims characters up to a space from both ends.
     * Returns null if the path does not start with a slash or the result is blank.
     */
    private fun trimPath(path: String?): String? {
        if (path == null) return null
        if (path.startsWith("/")) {
            // The leading slash is dropped before trimming, so "/Example:alice " becomes
            // "Example:alice " and then "Example:alice".
            val sequence = path.substring(1)
            val length: Int = sequence.length
            var startIndex = 0
            var endIndex = length - 1
            var startFound = false
            // Two-phase scan: first startIndex moves past characters with code 32 or lower (space
            // and control characters); once a character that does not match is found, endIndex
            // walks back from the end the same way.
            while (startIndex <= endIndex) {
                val index = if (!startFound) startIndex else endIndex
                val match = sequence[index].code <= 32
                if (!startFound) {
                    if (!match) {
                        startFound = true
                    } else {
                        startIndex++
                    }
                } else {
                    if (!match) {
                        break
                    }
                    endIndex--
                }
            }
            // If every character matched, startIndex ends at endIndex + 1 and the result is empty;
            // for example "/  " gives sequence "  ", startIndex reaches 2 with endIndex 1, and
            // null is returned.
            val result = sequence.subSequence(startIndex, endIndex + 1).toString()
            return if (result.isBlank()) {
                null
            } else {
                result
            }
        }
        return null
    }

    /**
     * Stores the workstation's TOTP secret locally once the server has accepted the pairing,
     * reporting WORKSTATION success from TotpManager's save callback. The record's payload
     * identifier is the Base64 of "<workstationId>_<userId>"; for example, "ws1_u1" becomes
     * "d3MxX3Ux".
     */
    private fun pairWorkstation(itsMeAccount: ItsMeAccount,
                                workstationQrCode: WorkstationQrCode,
                                onQrCodeResult: ResultCallback) {
        // Becomes true once a save has been started or an exception has been reported. The
        // fallback below then covers the case where neither happened: the code had no totpSecret,
        // or encryption returned null.
        var workstationAdded = false
        workstationQrCode.totpSecret?.let {
            try {
                // "TOTP_AES_KEY_CBC" is the same key alias that handleTotp encrypts with and
                // findTotpSecret decrypts with.
                val secret = KeyStoreManager.encryptAes(
                    "TOTP_AES_KEY_CBC",
                    it
                )
                if (secret != null) {
                    val payload = workstationQrCode.uniqueWorkstationId +
                            "_" + workstationQrCode.uniqueUserId
                    val formatedPayload = Base64.encodeToString(payload.toByteArray(), Base64.NO_WRAP)
                    // deviceName and username are force-unwrapped, so a code missing either one
                    // throws inside the try and is reported as a WORKSTATION failure.
                    Totp(
                        formatedPayload,
                        workstationQrCode.deviceName!!,
                        workstationQrCode.username!!,
                        secret,
                        0,
                        type = TotpType.WORKSTATION,
                        operatingSystem = workstationQrCode.operatingSystem,
                        pairingUid = itsMeAccount.pairingUId
                    ).let { totp ->
                        TotpManager.saveTotp(totp){
                            onQrCodeResult.onResult(
                                true,
                                QrCodeType.WORKSTATION,
                                null
                            )
                        }
                        // Set as soon as the save is started, not when its callback fires, so the
                        // fallback below never adds a second result.
                        workstationAdded = true
                    }
                }
            } catch (ignored: Exception) {
                onQrCodeResult.onResult(
                    false,
                    QrCodeType.WORKSTATION,
                    null
                )
                workstationAdded = true
            }
        }
        if (!workstationAdded) {
            onQrCodeResult.onResult(
                true,
                QrCodeType.WORKSTATION,
                null
            )
        }
    }

    /**
     * Looks up the paired account whose email equals the TOTP's account label and whose license
     * URL host equals its title. It passes that account's pairingUId to the callback, or null when
     * no account matches. Because runBlocking returns only after the callback has run, a local
     * variable the caller sets inside it is ready on the next line.
     */
    private fun fetchPairingUid(totpTitle: String,
                                totpAccount: String,
                                resultPairingUid: (pairingUid: String?) -> Unit) {
        // Waits for the lookup, so the caller builds its Totp with the pairing UID already set.
        runBlocking(Dispatchers.Default) {
            // Get Itsme account to store in totp record
            // Get itsMe account
            val itsMeAccount =
                AccountListProvider.loadAccounts(false).firstOrNull {
                    totpAccount == it.email &&
                            totpTitle == Uri.parse(it.license.url).host
                }
            resultPairingUid(itsMeAccount?.pairingUId)
        }
    }

    /**
     * Wraps a QR login request in the container that SdkFacade.sendQrCode takes; the last argument
     * marks the secure variant. When sendItSecure is true, request.request must be an
     * AccepttoSecureJwtRequest, because it is cast and its own pairingUid, content, deviceId and
     * itsMeError are used. Otherwise an AccepttoJwtRequest is built from the fixed error, the
     * account's pairingUId and accountKey, and request.value, and its fields fill the container.
     */
    private fun buildSendQrCodeRequest(itsMeAccount: ItsMeAccount,
                                       sendItSecure: Boolean,
                                       request: SecureResult<SendQrCodeRequest>
    ): SendQrCodeRequestContainer {
        // Used only in the non-secure branch; the secure branch carries the error from its own
        // request.
        val itsMeError = ItsMeError("-0035")
        var requestContainer: SendQrCodeRequestContainer
        if (sendItSecure) {
            requestContainer = SendQrCodeRequestContainer(
                (request.request as AccepttoSecureJwtRequest).pairingUid,
                (request.request as AccepttoSecureJwtRequest).content,
                (request.request as AccepttoSecureJwtRequest).deviceId,
                (request.request as AccepttoSecureJwtRequest).itsMeError,
                true
            )
        } else {
            val accepttoRequest = AccepttoJwtRequest(
                itsMeError,
                itsMeAccount.pairingUId,
                itsMeAccount.accountKey,
                request.value
            )
            requestContainer = SendQrCodeRequestContainer(
                accepttoRequest.pairing_uid,
                accepttoRequest.content,
                accepttoRequest.deviceId,
                itsMeError,
                false
            )
        }
        return requestContainer
    }

    /**
     * Detects the type of an unlabeled scan and hands it to the same handlers that dispatchQrCode
     * uses. The raw value is tested against every QrCodeType's isMatch, and the first match in
     * enum order wins. If that match is not TOTP, WORKSTATION, AUTHENTICATE_QR_LOGIN or
     * AUTHENTICATE_PAIRING_ACCOUNT, or nothing matched, the value is Base64-decoded and the
     * decoded text is matched again.
     */
    private fun handleSmartScan(
        qrCodeValue: String,
        onQrCodeResult: ResultCallback,
        onExtraStepsNeeded: (QrCodeType, String) -> Unit
    ) {
        val qrCodeType = QrCodeType.values().firstOrNull { qrCodeType ->
            qrCodeType.isMatch(qrCodeValue)
        }
        when (qrCodeType) {
            QrCodeType.TOTP -> handleTotp(qrCodeValue, onQrCodeResult)
            QrCodeType.WORKSTATION -> handleWorkstation(
                qrCodeValue,
                onQrCodeResult,
                onExtraStepsNeeded
            )
            QrCodeType.AUTHENTICATE_QR_LOGIN -> handleAuthenticateQrLogin(
                qrCodeValue,
                onExtraStepsNeeded
            )
            QrCodeType.AUTHENTICATE_PAIRING_ACCOUNT -> {
                handleAuthenticatePairing(
                    qrCodeValue,
                    onQrCodeResult
                )
            }
            else -> {
                // Also reached when the raw value first matched another type, such as QR_LOGIN or
                // PAIRING_ACCOUNT, because only the four types above are handled directly.
                val decodedValue: String
                try {
                    decodedValue = String(Base64.decode(qrCodeValue, Base64.NO_WRAP))
                } catch (ignored: IllegalArgumentException) {
                    // if qr code value is not a base64 string this means that it is invalid
                    onQrCodeResult.onResult(
                        false,
                        QrCodeType.SMART_SCAN,
                        null
                    )
                    return
                }
                // A decoded WORKSTATION match passes the decoded text on, while PAIRING_ACCOUNT
                // and the QR login fallback pass the raw Base64 value; handleQrLogin decodes that
                // value again itself.
                val smartQrCodeType = QrCodeType.values().firstOrNull { smartQrCodeType ->
                    smartQrCodeType.isMatch(decodedValue)
                }
                when (smartQrCodeType) {
                    QrCodeType.WORKSTATION -> handleWorkstation(
                        decodedValue,
                        onQrCodeResult,
                        onExtraStepsNeeded
                    )
                    QrCodeType.PAIRING_ACCOUNT -> pairAccount(qrCodeValue, onQrCodeResult)
                    else -> handleQrLogin(qrCodeValue, onQrCodeResult, onExtraStepsNeeded)
                }
            }
        }
    }

    /**
     * No check is made here; authenticateQrLogin is where such a value is parsed and checked for
     * completeness.
     */
    private fun handleAuthenticateQrLogin(
        qrCodeValue: String,
        onExtraStepsNeeded: (QrCodeType, String) -> Unit
    ) {
        onExtraStepsNeeded(QrCodeType.AUTHENTICATE_QR_LOGIN, qrCodeValue)
    }

    /**
     * Registers this device with the server from a pairing QR code and reports PAIRING_ACCOUNT
     * through onQrCodeResult. The register stream runs on the IO scheduler and both handlers run
     * on the main thread. Each path (success, server failure or stream error) logs a "PAIR"
     * analytics event with "success <bool>" and reports exactly one result.
     */
    private fun pairAccount(
        qrCodeValue: String,
        onQrCodeResult: ResultCallback
    ) {
        // Turned on before registering and turned off again on both failure paths, so it stays on
        // only after a successful registration.
        SecurityState.isEnabled = true
        val pushConfig = ServerEnvironments.createDefaultConfig()
        SdkFacade.register(
            qrCode = qrCodeValue,
            os = "android",
            appVersion = AppVersionCode.getVersionCode().toString(),
            deviceModel = Build.MODEL,
            deviceBrand = Build.BRAND,
            osVersion = Build.VERSION.RELEASE,
            packageName = "secureauth.android.token",
            serverUrl = pushConfig.url,
            appKey = pushConfig.appKey
        ).observeOn(MainThreadSchedulers.mainThread())
            .subscribeOn(IoScheduler.io())
            .subscribe({ registerResponse ->
                val bundle = Bundle()
                bundle.putString(
                    "PAIR_TYPE",
                    "QR_CODE"
                )
                bundle.putString(
                    "DESCRIPTION",
                    "success " + registerResponse.success
                )
                Analytics.logEvent(
                    "PAIR",
                    bundle
                )
                if (registerResponse.success) {
                    Analytics.logPairSuccess()
                    Logger.log("Signup register with success")

                    // When the server sent an encrypted TOTP secret, it is RSA-decrypted with the
                    // key whose alias is the account alias. If decryption yields null, the plain
                    // totpSecret from the response is kept; either way the result is a copy of the
                    // response data with totpSecret set. Without an encrypted secret, the response
                    // data is passed on unchanged.
                    val encryptedTotpSecret = registerResponse.data.encryptedTotpSecret
                    val response = if (encryptedTotpSecret.isNullOrBlank()) {
                        registerResponse.data
                    } else {
                        // decrypt received totp with the account alias as key alias
                        val issuer = registerResponse.data.accountAlias
                        val decryptedTotp = KeyStoreManager.decryptRsa(
                            issuer ?: "",
                            encryptedTotpSecret
                        )?.let { decryptedOath ->
                            decryptedOath
                        } ?: run {
                            registerResponse.data.totpSecret
                        }
                        registerResponse.data.copy(totpSecret = decryptedTotp)
                    }

                    // success
                    onQrCodeResult.onResult(
                        true,
                        QrCodeType.PAIRING_ACCOUNT,
                        registerResponse.data.message,
                        response
                    )
                } else {
                    SecurityState.isEnabled = false
                    Logger.log("Signup register failed")
                    // ErrorType.Unknown gets the connection-check message with its fixed code
                    // prefix. Any other error shows the server's message, or the invalid-QR text
                    // when that message is null or blank.
                    val serverFailedMessage =
                        if (registerResponse.data.errorType == ErrorType.Unknown) {
                            "(-0127 -0006) " + LocalizedStrings.string(R.string.error_check_your_internet_connection)
                        } else {
                            if (registerResponse.data.message.isNullOrBlank()) {
                                LocalizedStrings.string(R.string.pair_invalid_qr_code)
                            } else {
                                registerResponse.data.message ?: ""
                            }
                        }
                    failWithMessage(
                        onQrCodeResult,
                        serverFailedMessage
                    )
                }
            }, {
                // something went wrong on itsmesdk
                SecurityState.isEnabled = false
                // A stream error never shows server text: the user always gets the invalid-QR
                // message, and it is reported before the analytics event is logged.
                Logger.log("7 - something went wrong on itsmesdk")
                val serverFailedMessage =
                    LocalizedStrings.string(R.string.pair_invalid_qr_code)
                failWithMessage(
                    onQrCodeResult,
                    serverFailedMessage
                )
                val bundle = Bundle()
                bundle.putString(
                    "PAIR_TYPE",
                    "QR_CODE"
                )
                bundle.putString(
                    "DESCRIPTION",
                    "success false"
                )
                Analytics.logEvent(
                    "PAIR",
                    bundle
                )
            })
    }

    /**
     * Always reports failure as PAIRING_ACCOUNT, so it fits only the pairAccount paths that call
     * it.
     */
    private fun failWithMessage(onQrCodeResult: ResultCallback, serverFailedMessage: String) {
        onQrCodeResult.onResult(
            false,
            QrCodeType.PAIRING_ACCOUNT,
            serverFailedMessage
        )
    }

    /**
     * Checks that a QR login code is Base64 of a JSON object with non-blank "app_uid" and
     * "channel" entries, then passes the still-encoded value to onExtraStepsNeeded as QR_LOGIN.
     * For example, Base64 of {"app_uid":"a1","channel":"c1"} passes. Base64 of {"app_uid":"a1"},
     * or a value that is not Base64, is reported as invalid.
     */
    private fun handleQrLogin(qrCodeValue: String,
                              onQrCodeResult: ResultCallback,
                              onExtraStepsNeeded: (QrCodeType, String) -> Unit) {
        // Validate
        val decodedValue: String
        try {
            decodedValue = String(Base64.decode(qrCodeValue, Base64.NO_WRAP))
        } catch (e: Exception) {
            // if qr code value is not a base64 string this means that it is invalid
            reportInvalidQrCode(onQrCodeResult)
            return
        }
        try {
            val gson = Gson()
            @Suppress("UNCHECKED_CAST")
            val qrLoginData = gson.fromJson(decodedValue, MutableMap::class.java) as Map<String, String>
            // A missing key, a blank value, a JSON array or a non-string value all end in
            // reportInvalidQrCode, either through this check or through an exception caught below.
            if (!(qrLoginData.containsKey("app_uid") &&
                qrLoginData.containsKey("channel") &&
                !qrLoginData["app_uid"].isNullOrBlank() &&
                !qrLoginData["channel"].isNullOrBlank())
            ) {
                reportInvalidQrCode(onQrCodeResult)
                return
            }
        } catch (e: Exception) {
            reportInvalidQrCode(onQrCodeResult)
            return
        }
        // Valid QR code. Continue with login.
        onExtraStepsNeeded(QrCodeType.QR_LOGIN, qrCodeValue)
    }

    /**
     * Every invalid-code report from here uses QR_LOGIN and the localized invalid-code text.
     */
    private fun reportInvalidQrCode(onQrCodeResult: ResultCallback) {
        onQrCodeResult.onResult(
            false,
            QrCodeType.QR_LOGIN,
            LocalizedStrings.string(R.string.base_qrcode_error_qr_code_invalid)
        )
    }

    /**
     * Parses a URI that carries a secret query parameter and stores the secret as a TOTP, or as a
     * workstation entry when the text contains ATType=CP. Title and account come from the URI path
     * label, and the issuer parameter overrides the title. The secret is AES-encrypted before
     * saving; success is reported from TotpManager's save callback, and any exception becomes a
     * TOTP failure.
     */
    private fun handleTotp(qrCodeValue: String, onQrCodeResult: ResultCallback) {
        if (qrCodeValue.contains("secret=")) {
            // qr code contains a secret parameter
            val uri = Uri.parse(qrCodeValue)
            val secretCode = uri.getQueryParameter("secret")
            // A path "/Example:alice" gives title "Example" and account "alice". A path without a
            // colon becomes the account with an empty title, and only the first two
            // colon-separated parts are used, so "a:b:c" gives title "a" and account "b".
            val path = trimPath(uri.path)
            var account = path ?: ""
            var title = ""
            if (path != null && path.contains(":")) {
                val paths = path.split(":")
                title = paths[0]
                account = paths[1]
            }
            // With ?issuer=Corp the title becomes "Corp", whatever the path label said.
            if (uri.getQueryParameter("issuer") != null) {
                title = uri.getQueryParameter("issuer") ?: "n/a"
            }
            // Secrets shorter than 15 characters are rejected before anything is encrypted or
            // stored.
            if (secretCode.isNullOrBlank() || secretCode.length < 15) {
                // invalid totp secret
                onQrCodeResult.onResult(
                    false,
                    QrCodeType.TOTP,
                    null
                )
                return
            }
            try {
                val secret = KeyStoreManager.encryptAes(
                    "TOTP_AES_KEY_CBC",
                    secretCode
                )
                secret?.let { totpSecret ->

                    var totpType = TotpType.TOTP

                    var pairingUID: String? = null

                    var formatedPayload : String

                    // The check runs on the whole raw text, so ATType=CP anywhere in it selects
                    // the workstation branch. That branch takes the pairing UID from
                    // CurrentPairingUidProvider and builds the payload from deviceId and userId,
                    // each "n/a" when absent, so a code with neither gives the Base64 of
                    // "n/a_n/a".
                    if (qrCodeValue.contains("ATType=CP")) {
                        // This is a Workstation QR
                        val deviceId = uri.getQueryParameter("deviceId") ?: "n/a"
                        val userId = uri.getQueryParameter("userId") ?: "n/a"
                        totpType = TotpType.WORKSTATION
                        title += " \\ Workstation"
                        account = "$account"
                        pairingUID = CurrentPairingUidProvider.getPairingUid()
                        formatedPayload = Base64.encodeToString((deviceId + "_" + userId).toByteArray(), Base64.NO_WRAP)
                    } else {
                        // Ordinary TOTPs use the Base64 of the secret's toSHA256 string as their
                        // payload identifier. Their pairing UID comes from the account match in
                        // fetchPairingUid, which finishes before the Totp is built.
                        formatedPayload = Base64.encodeToString(secretCode.toSHA256()?.toByteArray(), Base64.NO_WRAP)
                        // Links the code to the paired account its label names, if any.
                        fetchPairingUid(title, account) {
                            pairingUID = it
                        }
                    }

                    Totp(
                        formatedPayload,
                        title,
                        account,
                        totpSecret,
                        0,
                        type = totpType,
                        pairingUid = pairingUID
                    ).let { newTotp ->
                        TotpManager.saveTotp(newTotp){
                            onQrCodeResult.onResult(
                                true,
                                QrCodeType.TOTP,
                                null
                            )
                        }
                    }
                }
            } catch (ignored: Exception) {
                onQrCodeResult.onResult(
                    false,
                    QrCodeType.TOTP,
                    null
                )
            }
        } else {
            // invalid totp
            onQrCodeResult.onResult(
                false,
                QrCodeType.TOTP,
                null
            )
        }
    }

    /**
     * When the dashboard workstation setting is on, the raw value goes back to the caller as
     * WORKSTATION for further steps. When it is off, nothing is paired and success is reported
     * with an empty message.
     */
    private fun handleWorkstation(qrCodeValue: String,
                                  onQrCodeResult: ResultCallback,
                                  onExtraStepsNeeded: (QrCodeType, String) -> Unit) {
        // Validate
        if (AppPrefs.userSettings.isDashboardWorkstationsEnabled()) {
            onExtraStepsNeeded(QrCodeType.WORKSTATION, qrCodeValue)
        } else {
            onQrCodeResult.onResult(
                true,
                QrCodeType.WORKSTATION,
                ""
            )
        }
    }

    /**
     * Writes a "qr_login" audit event for the account in a new IO coroutine scope, so the call
     * returns at once and the event is written later. The status text fills the localized success
     * template with the username (empty when the account has no settings) and the issuer.
     */
    private fun logQrLogin(itsMeAccount: ItsMeAccount) {
        itsMeAccount.let {
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch {
                val userName = it.userSettings?.username ?: ""
                val pairingUid = it.pairingUId
                val eventType = LocalizedStrings.string(R.string.transaction_event_qr_login)
                val status = String.format(
                    LocalizedStrings.string(R.string.qrlogin_sucess_log_message),
                    userName,
                    it.issuer
                )
                AuditLogger.logEvent(
                    pairingUid,
                    itsMeAccount.license.licenseName,
                    "qr_login",
                    eventType,
                    status
                )
            }
        }
    }

    /**
     * Returns the decrypted secret of the first stored TOTP tied to the account's pairingUId. Null
     * means there is no such record; when decryption yields null, an empty string is returned
     * instead, and authenticateQrLogin treats that as found.
     */
    private fun findTotpSecret(itsMeAccount: ItsMeAccount): String? {
        TotpManager.totps.firstOrNull { totp ->
            totp.pairingUid == itsMeAccount.pairingUId
        }?.let { totpRecord ->
            return KeyStoreManager.decryptAes(
                "TOTP_AES_KEY_CBC",
                totpRecord.encryptedSecret
            ) ?: ""
        } ?: run {
            return null
        }
    }

    /**
     * Sends the workstation pair request and, once the server accepts it, saves the workstation
     * TOTP through pairWorkstation, which makes the final report; workstationQrCode is the parsed
     * code that parseWorkstationQr passes to its callback. A "QR_LOGIN" analytics event records
     * the outcome either way. On rejection the server's message is shown, or a fixed "already
     * taken" text when that message is blank.
     */
    fun confirmWorkstationPair(request : SecureResult<WorkstationPairRequest>,
                               account: ItsMeAccount, onQrCodeResult: ResultCallback,
                               workstationQrCode: WorkstationQrCode) {
        SdkFacade.pairWorkstation(request, account)
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribeOn(IoScheduler.io())
            .subscribe { response ->
                val bundle = Bundle()
                bundle.putString(
                    "DESCRIPTION",
                    "success " + response.success
                )
                Analytics.logEvent(
                    "QR_LOGIN",
                    bundle
                )
                if (response.success) {
                    pairWorkstation(
                        account,
                        workstationQrCode,
                        onQrCodeResult
                    )
                } else {
                    val errorMessage = if (response.data.message.isNullOrBlank()) {
                        "Unique user has already been taken"
                    } else {
                        response.data.message
                    }

                    onQrCodeResult.onResult(
                        false,
                        QrCodeType.WORKSTATION,
                        errorMessage
                    )
                    Logger.logError("WORKSTATION PAIR -No data in QR Code")
                }
            }
    }

    /**
     * Routes a scan whose type the caller already knows; only SMART_SCAN triggers type detection.
     * PAIRING_ACCOUNT, TOTP and AUTHENTICATE_PAIRING_ACCOUNT finish through onQrCodeResult, while
     * QR_LOGIN, WORKSTATION and AUTHENTICATE_QR_LOGIN can end in onExtraStepsNeeded instead.
     */
    fun dispatchQrCode(qrCodeType: QrCodeType,
                       qrCodeValue: String,
                       onQrCodeResult: ResultCallback,
                       onExtraStepsNeeded: (QrCodeType, String) -> Unit) {

        when (qrCodeType) {
            QrCodeType.AUTHENTICATE_PAIRING_ACCOUNT -> handleAuthenticatePairing(
                qrCodeValue,
                onQrCodeResult
            )
            QrCodeType.TOTP -> handleTotp(qrCodeValue, onQrCodeResult)
            QrCodeType.QR_LOGIN -> handleQrLogin(
                qrCodeValue,
                onQrCodeResult,
                onExtraStepsNeeded
            )
            QrCodeType.WORKSTATION -> handleWorkstation(
                qrCodeValue,
                onQrCodeResult,
                onExtraStepsNeeded
            )
            QrCodeType.PAIRING_ACCOUNT -> pairAccount(qrCodeValue, onQrCodeResult)
            QrCodeType.AUTHENTICATE_QR_LOGIN -> handleAuthenticateQrLogin(
                qrCodeValue,
                onExtraStepsNeeded
            )
            QrCodeType.SMART_SCAN -> handleSmartScan(
                qrCodeValue,
                onQrCodeResult,
                onExtraStepsNeeded
            )
        }
    }

    /**
     * Completes an Authenticate QR login for the chosen account by uploading that account's stored
     * TOTP secret together with the parsed code; on success it writes an audit event before
     * reporting. qrCodeType is echoed back in every result. An incomplete code fails with an empty
     * message, and a missing secret fails with "QR login failed".
     */
    fun authenticateQrLogin(qrCodeType: QrCodeType,
                            qrCodeValue: String,
                            selectedAccount: ItsMeAccount,
                            onQrCodeResult: ResultCallback) {
        val qrCode = AuthenticateLoginQrCode.parse(qrCodeValue)
        if (qrCode.isComplete()) {
            // A null from findTotpSecret means the account has no stored TOTP, and the upload is
            // skipped.
            findTotpSecret(selectedAccount)?.let { totpSecret ->
                AuthApiClient(
                    pushToken = SdkFacade.getFirebaseToken(
                        AuthenticateProjectProvider.getProject().name
                    )
                ).uploadOathSeed(qrCode, totpSecret) { success, error ->
                    if (success) {
                        logQrLogin(selectedAccount)
                        onQrCodeResult.onResult(
                            true,
                            qrCodeType,
                            "QR login success"
                        )
                    } else {
                        onQrCodeResult.onResult(
                            false,
                            qrCodeType,
                            "QR login failed"
                        )
                    }
                }
            } ?: run {
                // no totp secret found
                onQrCodeResult.onResult(
                    false,
                    qrCodeType,
                    "QR login failed"
                )
            }
        } else {
            onQrCodeResult.onResult(
                false,
                qrCodeType,
                ""
            )
        }
    }

    /**
     * Sends a QR login request, reports QR_LOGIN, and keeps the Disposable in subscription. On
     * success, the account's secureLoginQrScan setting is brought in line with the server's
     * secureKeyRequired when the two differ or the account has no settings. A biometrics-needed
     * failure turns that setting on and calls onBiometricsNeeded without reporting any result;
     * other failures report the server message.
     */
    fun sendQrCodeRequest(
        sendItSecure: Boolean,
        request : SecureResult<SendQrCodeRequest>,
        onQrCodeResult: ResultCallback,
        account: ItsMeAccount,
        onBiometricsNeeded: () -> Unit = { }) {
        // The container is built before subscribing, so a request of the wrong type for the secure
        // variant throws here, on the caller's thread.
        subscription = SdkFacade.sendQrCode(
            buildSendQrCodeRequest(account, sendItSecure, request),
            account
        ).observeOn(MainThreadSchedulers.mainThread())
            .subscribeOn(IoScheduler.io())
            .subscribe { response ->
                val bundle = Bundle()
                bundle.putString(
                    "DESCRIPTION",
                    "success " + response.success
                )
                Analytics.logEvent(
                    "QR_LOGIN",
                    bundle
                )
                if (response.success) {
                    // the user settings must be updated with server info
                    response.data.let { qrLoginResponse ->
                        if (account.userSettings == null ||
                            account.userSettings?.secureLoginQrScan != qrLoginResponse.secureKeyRequired) {
                            updateSecureLoginSetting(account,qrLoginResponse.secureKeyRequired)
                        }
                    }

                    onQrCodeResult.onResult(
                        true,
                        QrCodeType.QR_LOGIN,
                        response.data.message
                    )
                } else {
                    var qrLoginNeedsBiometrics = false
                    // A 401 alone is not enough: responseCode must also equal the
                    // ERROR_QR_LOGIN_NEEDS_BIOMETRICS code, or else the failure is reported
                    // normally.
                    if (response.data.errorCode != null &&
                        response.data.errorCode == 401 &&
                        response.data.responseCode ==
                        ItsMeError.SignatureError.ERROR_QR_LOGIN_NEEDS_BIOMETRICS.errorCode) {
                        qrLoginNeedsBiometrics = true
                    }
                    if (qrLoginNeedsBiometrics) {
                        updateSecureLoginSetting(account,true)
                        // notify needs of biometrics and continue with QR Login
                        onBiometricsNeeded()
                    }
                    else {
                        onQrCodeResult.onResult(
                            false,
                            QrCodeType.QR_LOGIN,
                            response.data.message
                        )
                        Logger.logError("No data in QR Code")
                    }
                }
            }
    }

    /**
     * Turns a workstation QR code holding JSON into a WorkstationPairRequest for the given
     * organization and passes both to onWorkstationPairRequestBuilt; it sends nothing itself. A
     * JSON error, failed field validation or failed conversion each reports a WORKSTATION failure
     * with a null message and logs the cause.
     */
    fun parseWorkstationQr(organizationId: Int,
                           qrCodeValue: String,
                           onQrCodeResult: ResultCallback,
                           onWorkstationPairRequestBuilt : (WorkstationPairRequest, WorkstationQrCode) -> Unit) {
        val workstationQrCode: WorkstationQrCode = try {
            Gson().fromJson(qrCodeValue, WorkstationQrCode::class.java)
        } catch (e: Exception) {
            onQrCodeResult.onResult(
                false,
                QrCodeType.WORKSTATION,
                null
            )
            val failureMessage = e.message ?: "no message"
            Logger.logError(
                "WORKSTATION PAIR - Exception during json deserialization. Exception message: $failureMessage"
            )
            return
        }
        // A PEM-style RSA public key, recognised by its BEGIN header, is replaced by the Base64 of
        // the whole PEM text, so validateFields and the conversion read it in encoded form.
        workstationQrCode.publicKey?.let {
            if (it.contains("-----BEGIN RSA PUBLIC KEY-----")) {
                workstationQrCode.publicKey = Base64.encode(
                    it.toByteArray(),
                    Base64.NO_WRAP
                ).toString(
                    Charsets.UTF_8
                )
            }
        }

        // validateFields returns a flag and an optional message; only the log carries that
        // message, and the callback gets null.
        val (isValid, message) = workstationQrCode.validateFields()
        if (!isValid) {
            onQrCodeResult.onResult(
                false,
                QrCodeType.WORKSTATION,
                null
            )
            Logger.logError(
                "WORKSTATION PAIR - Workstation validation failed. Message: " + (message ?: "no message")
            )
            return
        }

        val workstationPairRequest = workstationQrCode.toWorkstationPairRequest()
        if (workstationPairRequest != null) {
            // organizationId is set on the request before the callback sees it.
            workstationPairRequest.organizationId = organizationId
            onWorkstationPairRequestBuilt(workstationPairRequest, workstationQrCode)
        } else {
            onQrCodeResult.onResult(
                false,
                QrCodeType.WORKSTATION,
                null
            )
            Logger.logError("WORKSTATION PAIR - Cannot convert QR code to Pair request")
        }
    }

    /**
     * Parses an Authenticate pairing URI and enrolls the device, first running MdmValidator when
     * the code's mdmValidation flag is set. If that validation fails, an
     * AUTHENTICATE_PAIRING_ACCOUNT failure is reported and nothing is enrolled. Enrollment
     * receives mdmValidation = true only after validation has succeeded.
     */
    fun handleAuthenticatePairing(
        qrCodeValue: String,
        onQrCodeResult: ResultCallback
    ) {
        AuthenticatePairingQrCode.parse(Uri.parse(qrCodeValue)).let { qrCode ->
            if (qrCode.mdmValidation) {
                MdmValidator(
                    restrictionManager
                ).validate { mdmValidationSuccess ->
                    if (mdmValidationSuccess)
                        startAuthenticatePairing(
                            qrCode,
                            onQrCodeResult,
                            mdmValidation = true
                        )
                    else
                        onQrCodeResult.onResult(
                            false,
                            QrCodeType.AUTHENTICATE_PAIRING_ACCOUNT,
                            "MDM validation failed on QR code enrollment"
                        )
                }
            } else {
                startAuthenticatePairing(
                    qrCode,
                    onQrCodeResult,
                    mdmValidation = false
                )
            }
        }
    }

    /**
     * Saves a copy of the account's user settings with secureLoginQrScan changed, in a
     * fire-and-forget IO coroutine; for an account without settings the call does nothing.
     */
    private fun updateSecureLoginSetting(itsMeAccount: ItsMeAccount,
                                         secureLoginQrScan : Boolean) {
        val coScope = CoroutineScope(Dispatchers.IO)
        coScope.launch {
            itsMeAccount.userSettings?.let { userSettings ->
                val updatedUserSettings = userSettings.copy(
                    secureLoginQrScan = secureLoginQrScan
                )
                SdkFacade.updateUserSettings(itsMeAccount, updatedUserSettings)
            }
        }
    }
}
