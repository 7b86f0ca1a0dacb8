/*
 * Runs the QR-code pairing screen. Each scanned value is normalised, then sorted into one of four
 * paths: a rejection dialog, authenticate-pairing through the injected QrCodeHandler, hand-off to
 * the authenticate screen for lite invitations, or full registration through SdkFacade. Results go
 * to the host activity, which onAttach requires to be a PairNavigator and stores in
 * pairFlowListener. Scanning is paused while a value is handled and resumed from the success,
 * error or dialog callbacks. The view-bound texts, visibilities and terms spans are set in
 * onViewCreated, so binding is only read after the view exists.
 */
package com.soldenix.common.ui.pair

import app.account.SdkFacade
import app.account.DataResult
import app.utils.Analytics
import analytics.BleSupportHelper2
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View
import androidx.core.content.ContextCompat
import com.bravora.android.sdk.api.errors.ErrorType
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.soldenix.common.DialogFactory
import com.soldenix.common.ServerEnvironments
import app.ui.binding.RegisterBinding
import com.soldenix.common.isDemoModeEnabled
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.tools.qr.QrCodeType
import com.soldenix.common.ui.fingerprint.clearFingerprintData
import com.soldenix.common.ui.viewbinding.fragmentViewBinding
import dagger.hilt.android.AndroidEntryPoint
import server.ServerErrorCode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.listeners.DialogClickListener
import app.logging.Logger
import app.pairing.model.AccountProvider
import navigation.ActivityNavigator
import app.account.pairing.AppVersionCode
import app.account.pairing.LinkDataStore
import prefs.AppPrefs
import app.qrcode2.QrCodeHandler
import secureauth.android.token.R
import crypto.KeyStoreManager

/**
 * Hilt-injected fragment whose layout is fragment_pair_qrcode. The scanner base class calls
 * onQrCodeScanned and showNotQrCodeError.
 */
@AndroidEntryPoint
class PairFragment : HiltQRCodePairFragment(R.layout.fragment_pair_qrcode) {

    // region members

    @Inject
    lateinit var qrCodeManager: QrCodeHandler

    // endregion

    // region fields

    private var pairFlowListener: PairNavigator? = null
    /**
     * Bound lazily from the fragment's view, so it must not be touched before onViewCreated or
     * after the view is destroyed.
     */
    private val binding: RegisterBinding by fragmentViewBinding(RegisterBinding::bind)

    // endregion

    // region constructors

    companion object {
        // Fully qualified class name, usable as a unique fragment tag.
        val TAG = PairFragment::class.java.name

        fun newInstance(): PairFragment {
            return PairFragment()
        }
    }

    // endregion

    // region private methods

    @SuppressLint("CheckResult")
    private fun registerDevice(qrValue: String) {

        // Server URL and app key come from the default environment config, not from the scanned
        // code.
        val config = ServerEnvironments.createDefaultConfig()
        val versionCode = AppVersionCode.getVersionCode().toString()
        val model = Build.MODEL
        val brand = Build.BRAND
        val os = "android"
        val osVersion = Build.VERSION.RELEASE
        // Fixed string sent to the server as the package name, rather than read from the Context.
        val packageName = "secureauth.android.token"
        val serverUrl = config.url
        val appKey = config.appKey

        // Register runs on the IO scheduler and its result is delivered on the main thread, so the
        // UI calls in both callbacks are made on the main thread.
        SdkFacade.register(
            qrCode = qrValue,
            os = os,
            appVersion = versionCode,
            deviceModel = model,
            deviceBrand = brand,
            osVersion = osVersion,
            packageName = packageName,
            serverUrl = serverUrl,
            appKey = appKey
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response: DataResult<UserRegisterResponse> ->
                showProgressBar(false)

                // Called on every register response, success or failure; activity may be null if
                // the fragment has been detached by then.
                BleSupportHelper2.checkSupport(activity)

                // Logs one PAIR analytics event per response, with the outcome folded into
                // DESCRIPTION, e.g. "success true".
                Bundle().apply {
                    putString("PAIR_TYPE", "QR_CODE")
                    putString(
                        "DESCRIPTION",
                        "success " + response.success
                    )
                    Analytics.logEvent("PAIR", this)
                }

                // A false success with a returned response is handled here; errors thrown by the
                // Single fall through to showPairingError instead.
                if (response.success) {

                    Analytics.logSuccess()
                    Logger.error("Signup register with success")

                    showCustomMessage(response.data.message)

                    // Decrypt the received encrypted totp secret
                    val encryptedSecret = response.data.encryptedTotpSecret
                    // When an encrypted secret is present, it is decrypted with the key stored
                    // under the account alias, or under "" if the alias is null. If decryption
                    // returns null, the plain totpSecret from the response is kept.
                    val processedResponse =
                        if (encryptedSecret != null && encryptedSecret.isNotBlank()) {
                            val decryptedSecret =
                                KeyStoreManager.decryptRsa(
                                    response.data.accountAlias ?: "",
                                    encryptedSecret
                                )
                            // copy leaves every other field of the response data unchanged and
                            // replaces only totpSecret.
                            response.data.copy(totpSecret = decryptedSecret ?: response.data.totpSecret)
                        } else {
                            response.data // Use as-is if No encrypted field
                        }

                    pairFlowListener?.onRegistered(processedResponse)
                    // Scanning is resumed with false after success, the same flag the
                    // not-a-QR-code path uses.
                    resumeScanning(false)
                } else {

                    Logger.error("Signup register failed")
                    // An Unknown error type is treated as a connectivity problem. Otherwise the
                    // server message is shown, and a null or blank message falls back to the
                    // generic invalid-QR text.
                    var errorMessage =
                        if (response.data.errorType == ErrorType.Unknown) {
                            LocalizedStrings.string(R.string.error_check_your_internet_connection)
                        } else {
                            response.data.message.takeIf { !it.isNullOrBlank() }
                                ?: LocalizedStrings.string(R.string.pair_invalid_qr_code)
                        }
                    // Add shake effect to indicate error
                    shakeViewfinder()
                    // Show server url not allowed dialog
                    if (errorMessage == ServerErrorCode.SERVER_URL_NOT_ALLOWED.name) {
                        // The server sends this case as a message equal to the enum name, so it
                        // gets a blocking dialog instead of a plain message.
                        showServerUrlNotAllowedDialog()
                    } else
                        showCustomMessage(errorMessage) // Show the error message
                }
            }, {
                // Any error raised by the register Single ends here, with the same UI and
                // analytics as a failed parse.
                showPairingError()
            })
    }

    private fun setUIStrings() {
        binding.textPairYourDevice.text =
            LocalizedStrings.string(getString(R.string.pair_pair_your_device))
        binding.textScanYourQrCode.text =
            LocalizedStrings.string(getString(R.string.pair_scanning))

        binding.btnRegister.text = LocalizedStrings.string(getString(R.string.pair_no_code_help))

        // Demo mode hides both the terms text and the no-code help button.
        binding.linearTermsAndConditions.visibility =
            if (isDemoModeEnabled()) View.GONE else View.VISIBLE
        binding.btnRegister.visibility =
            if (isDemoModeEnabled()) View.GONE else View.VISIBLE
    }

    private fun applyTermsSpans() {
        // Returns without setting the terms text if the fragment is not attached.
        val context = context ?: return

        val fullText = LocalizedStrings.string(getString(R.string.pair_terms_full))
        var spannable: CharSequence = fullText

        try {
            // --- Terms of Service span ---
            val part1 = LocalizedStrings.string(context.getString(R.string.pair_terms_part1))
            // indexOf returns -1 when the localized part is not inside the full text. setSpan then
            // gets a negative start and throws, the catch below swallows it, and the unstyled text
            // is shown.
            val part1Start = spannable.indexOf(part1)
            val part1End = part1Start + part1.length

            // --- Privacy Policy span ---
            val part2 = LocalizedStrings.string(context.getString(R.string.pair_terms_part2))
            val part2Start = spannable.indexOf(part2)
            val part2End = part2Start + part2.length

            // Both spans are applied to a single SpannableStringBuilder
            val ssb = SpannableStringBuilder(spannable)
            // Tapping the Terms of Service part logs the click, then opens its localized URL with
            // an ACTION_VIEW intent.
            ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    trackTermsClick()
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(LocalizedStrings.string(getString(R.string.pair_terms_of_service_url)))
                        )
                    )
                }
            }, part1Start, part1End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_primary_icon)),
                part1Start, part1End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    trackTermsClick()
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(LocalizedStrings.string(getString(R.string.pair_privacy_policy_url)))
                        )
                    )
                }
            }, part2Start, part2End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_primary_accent)),
                part2Start, part2End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Reached only if all four spans were applied; otherwise spannable keeps the plain
            // full text.
            spannable = ssb
        } catch (_: Exception) {
        }

         // LinkMovementMethod is needed for the ClickableSpans to receive taps.
         binding.textTermsAndConditions.text = spannable
         binding.textTermsAndConditions.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun showPairingError() {
        // Shared failure path for register errors and parse failures. It stops the progress bar,
        // shows the invalid-QR text and logs a PAIR event with "success false".
        Logger.error("7 - something went wrong on itsmesdk")
        shakeViewfinder() // Add shake effect to indicate error
        showProgressBar(false)
        showCustomMessage(LocalizedStrings.string(getString(R.string.pair_invalid_qr_code)))
        Bundle().apply {
            putString("PAIR_TYPE", "QR_CODE")
            putString("DESCRIPTION", "success " + false)
            Analytics.logEvent("PAIR", this)
        }
    }

    private fun trackTermsClick() {
        Bundle().apply {
            putString(
                "PAIR_TYPE",
                "TERMS_CLICKED"
            )
            Analytics.logEvent("PAIR", this)
        }
    }

    /**
     * Shown when an authenticate-pairing code is scanned while the device lock policy is not
     * secured.
     */
    private fun showPermissionDialog() {
        // Add shake effect to indicate error
        shakeViewfinder()
        // Dismissing the device-lock dialog resumes scanning with true.
        DialogFactory.createDeviceLockDialog(requireContext()) {
            resumeScanning(true)
        }
            .show()
    }

    private fun showServerUrlNotAllowedDialog() {
        DialogFactory.buildDialog(
            requireContext(),
            message = LocalizedStrings.string(R.string.pair_server_url_not_allowed),
            positiveText = LocalizedStrings.string(R.string.pair_invalid_qr_code_btn_ok),
            isCancelable = false,
            listener = object : DialogClickListener {
                override fun clickCancel() {}

                // Only OK resumes scanning. The dialog is not cancelable, so cancel has no effect.
                override fun clickOk() {
                    resumeScanning(true)
                }
            }
        ).show()
    }

    private fun showInvalidQrDialog(message: String) {
        // Add shake effect to indicate error
        shakeViewfinder()
        DialogFactory.buildDialog(
            requireContext(),
            LocalizedStrings.string(R.string.pair_invalid_qr_code_title),
            message,
            LocalizedStrings.string(R.string.pair_invalid_qr_code_btn_ok),
            isCancelable = false, listener = object : DialogClickListener {
                override fun clickCancel() {}

                // OK resumes scanning and also tells the host the pair flow was cancelled.
                override fun clickOk() {
                    resumeScanning(true)
                    pairFlowListener?.onCancel()
                }
            }
        )
            .show()
    }

    // endregion

    // region overrides

    override fun showNotQrCodeError() {
        // The base class's own handling runs first; then scanning resumes with false and the
        // progress bar is hidden.
        super.showNotQrCodeError()
        super.resumeScanning(false)
        showProgressBar(false)
    }

    override fun onQrCodeScanned(value: String) {
        // Only values starting with "https" are parsed as links. If LinkDataStore finds no query
        // payload, the raw link text is used unchanged.
        val processedScanResult: String = if (value.startsWith("https")) {
            val uri = Uri.parse(value)
            LinkDataStore.queryFrom(uri) ?: value
        } else {
            value
        }

        super.onQrCodeScanned(processedScanResult)

        Logger.error("1 - qr code value received")

        // Scanning stays paused until one of the branches below resumes it or leaves the screen.
        pauseScanning(false)

        when {
            // These checks run in order on the processed value, and the first match returns. A
            // value containing "unique_workstation_id" is rejected before any other check.
            processedScanResult.contains("unique_workstation_id") -> { // The scanned qr code contains values generated from manager console.
                showInvalidQrDialog(
                    LocalizedStrings.string(getString(R.string.pair_invalid_qr_code_workstation_qrcode))
                )
                return
            }

            QrCodeType.AUTHENTICATE_PAIRING_ACCOUNT.isMatch(processedScanResult) -> {
                // Authenticate-pairing needs a secured device lock policy. Without it, only the
                // permission dialog is shown.
                if (!AppPrefs.isDeviceLockPolicySecured) {
                    showPermissionDialog()
                    return
                }

                // The handler reports back through onResult. On success, it marks the lite flag if
                // a SECUREAUTH account exists, then navigates home on the main thread. On failure,
                // it resumes scanning with true.
                qrCodeManager.handleAuthenticatePairing(processedScanResult,
                    object : QrCodeHandler.ResultCallback {
                        override fun onResult(
                            isSuccess: Boolean, detectedQrCodeType: QrCodeType, message: String?,
                            data: Any?
                        ) {
                            showCustomMessage(message)
                            if (isSuccess) {
                                // The account lookup runs on the IO dispatcher; navigation is then
                                // posted back to Main because it needs the activity.
                                CoroutineScope(Dispatchers.IO).launch {
                                    if (SdkFacade.hasAccountsOfType(AccountProvider.SECUREAUTH)) {
                                        AppPrefs.setItsMeLite(true)
                                    }

                                    CoroutineScope(Dispatchers.Main)
                                        .launch { activity?.let { ActivityNavigator.navigateToHome(it) } }
                                }
                            } else {
                                resumeScanning(true)
                            }
                        }
                    })
                // Runs right after the handler call returns, not after onResult.
                showProgressBar(false)
                return
            }
        }

        // Decode the scanned invitation.
        val decodedInvitation: ByteArray = try {
            // NO_WRAP decoding throws IllegalArgumentException on malformed input. That is treated
            // as an invalid QR code, and scanning stays paused here.
            Base64.decode(processedScanResult, Base64.NO_WRAP)
        } catch (e: Exception) { // If the invitation is invalid
            // Show invalid qr code error.
            // Add shake effect to indicate error
            shakeViewfinder()
            showProgressBar(false)
            showCustomMessage(LocalizedStrings.string(getString(R.string.pair_invalid_qr_code)))
            return
        }

        // If the scanned qr code is a login qr code.
        if (String(decodedInvitation, charset("UTF-8")).contains("channel")) {
            // The decoded bytes are read as UTF-8, and any text containing "channel" is rejected
            // as a login code, not a pairing invitation. Note that the still-encoded value is what
            // gets passed on below.
            showInvalidQrDialog(
                LocalizedStrings.string(getString(R.string.pair_invalid_qr_code_login_qrcode))
            )
            return
        }

        // Start processing the qrcode.
        showProgressBar(true)

        // Parse the qr code.
        parseInvitationCode(processedScanResult, { lite, version ->
            if (lite) {
                // A lite invitation skips registration here and goes to the authenticate screen
                // with the scanned value and parsed version.
                ActivityNavigator.navigateToAuthenticate(
                    this,
                    processedScanResult,
                    version
                )
            } else {
                // A non-lite invitation is registered from this screen; the progress bar set above
                // is cleared in the register callbacks.
                registerDevice(processedScanResult)
            }
        }, { showPairingError() })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 256 with RESULT_OK shows an invitation-sent message with an OK action.
        if (requestCode == 256 && resultCode == Activity.RESULT_OK) {
            val message = getString(R.string.pair_invite_invitation_sent)
            showCustomMessage(
                LocalizedStrings.string(message),
                LocalizedStrings.string(getString(R.string.pair_snackbar_ok))
            )
        } else if (requestCode == 4097 && resultCode != Activity.RESULT_OK) {
            // For request code 4097 with a non-OK result, an ERROR_MESSAGE extra is shown and
            // consumed. Without that extra, the result falls through to the base class.
            val bundle = data?.extras
            val errorMessage = bundle?.getString("ERROR_MESSAGE")
            if (errorMessage != null) {
                // Show server url not allowed dialog
                if (errorMessage == ServerErrorCode.SERVER_URL_NOT_ALLOWED.name) {
                    showServerUrlNotAllowedDialog()
                } else
                    showCustomMessage(errorMessage)
                // A handled error returns early, so super is not called for it.
                return
            }
        }
        // Every other result, and the 256 case, is also passed to the base class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    // endregion

    // region lifecycle callbacks

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement PairNavigator, or attach fails with a RuntimeException. This
        // guarantees pairFlowListener is non-null while the fragment is attached.
        if (context !is PairNavigator) {
            throw RuntimeException("OnPairFlow not implemented in context")
        } else {
            pairFlowListener = context
        }

    }

    override fun onResume() {
        super.onResume()
        // Fingerprint data is cleared on every resume while no account is registered.
        if (!SdkFacade.isRegistered()) {
            clearFingerprintData(requireActivity())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set localized texts and visibility
        setUIStrings()

        // Apply click spans to terms and conditions text
        applyTermsSpans()

        // The help button does not pair; it just reports a cancel to the host.
        binding.btnRegister.setOnClickListener { pairFlowListener?.onCancel() }

    }

    // endregion
}
