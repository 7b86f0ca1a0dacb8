/*
 * Scans QR codes and passes each one to QrCodeHandler. The handler answers in one of two ways:
 * through the single shared QrScanResultListener, or by asking for extra steps. Extra steps pick
 * an account, and for workstations an organization, in coroutines on the view lifecycle scope. The
 * internal methods below give the rest of the flow ways to send requests, report errors and leave
 * the screen. Scanning is paused as soon as a code arrives. It resumes only after a snackbar error
 * or on returning to the QR tab. Delayed returns run on a main-thread Handler that is emptied when
 * the view is destroyed.
 */
package com.soldenix.common.ui.qrcode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.pairing.model.AccountProvider
import app.payload.SecureResult
import app.qrcode2.QrCodeHandler
import app.location.LocationFetcher
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.SendQrCodeRequest
import com.bravora.android.sdk.api.models.response.UserOrganizationResponse
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.google.gson.Gson
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.tools.qr.QrCodeType
import com.soldenix.common.ui.fingerprint.authenticateFromFragment
import com.soldenix.common.ui.pair.additional_pair.PairOOBActivity
import com.soldenix.common.ui.viewbinding.viewBinding
import kotlinx.coroutines.launch
import secureauth.android.token.R

/**
 * The QR screen: each code read by the camera goes to [QrCodeHandler], which pairs accounts and
 * workstations, adds TOTPs and answers QR logins. It is the QR tab of MainActivity, the screen of
 * [SmartQRCodeActivity] (adding a TOTP or a workstation) and the scanner of the basic mode, which
 * opens it with [SmartQRCodeFragmentArgs] and reads its result with [parse].
 */
class SmartQRCodeFragment : HiltSmartQRCodeFragment(R.layout.qr_scan) {

    /**
     * It is read as soon as onViewCreated replays a pending code, so it has to be assigned before
     * the view is created.
     */
    lateinit var qrCodeManager: QrCodeHandler

    lateinit var locationProvider: LocationFetcher

    private val binding by viewBinding(ViewBinder())
    /**
     * Holds the delayed returns. onDestroyView removes all its callbacks so none of them runs
     * after the view is gone.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Created on first use and reused by every dispatch, so all results of this fragment reach the
     * same listener.
     */
    private val resultListener by lazy { QrScanResultListener(this) }

    /**
     * Decides how QrCodeHandler reads a code. It stays SMART_SCAN unless the arguments say
     * otherwise.
     */
    private var qrCodeType = QrCodeType.SMART_SCAN
    /**
     * Set only from navigation arguments. It shows the toolbar and makes returnToHost answer with
     * a fragment result.
     */
    private var isBasicModeVersion = false
    /**
     * Fragment-result key from the navigation arguments. When it is null, returnToHost in basic
     * mode only pops the back stack.
     */
    private var requestKey: String? = null
    /**
     * Read in onCreate and consumed in onViewCreated. It is cleared before dispatch, so a later
     * view of the same instance does not handle it again.
     */
    private var pendingQrCode: String? = null

    /** The account chosen for the code being handled. */
    internal var account: ItsMeAccount? = null

    /** Whether the location may be sent with a QR login; cleared when a scan is reset. */
    internal var locationAllowed = false

    /** Whether the location is used for the QR login being handled. */
    internal var useLocation = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            if (args.containsKey(ARG_REQUEST_KEY)) {
                // Navigation arguments are recognised by the request key. Bundles built by
                // newInstance never contain it.
                val navArgs = SmartQRCodeFragmentArgs.fromBundle(args)
                isBasicModeVersion = navArgs.isBasicModeVersion
                requestKey = navArgs.requestKey
                qrCodeType = navArgs.qrcodeType
                pendingQrCode = navArgs.deeplink
            } else {
                // Falls back to SMART_SCAN when the type is missing or is not a QrCodeType.
                qrCodeType = args.getSerializable(ARG_QR_CODE_TYPE) as? QrCodeType ?: QrCodeType.SMART_SCAN
                pendingQrCode = args.getString(ARG_PENDING_QR_CODE)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.root.visibility = if (isBasicModeVersion) View.VISIBLE else View.GONE
        // A code handed over by a deep link or an earlier screen is handled as if just scanned.
        pendingQrCode?.let { code ->
            pendingQrCode = null
            onQrCodeScanned(code)
        }
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onQrCodeScanned(value: String) {
        // Scanning stops and the progress bar shows before dispatch. The error and return methods
        // below undo both.
        pauseScanning(false)
        showProgressBar(true)
        // QrCodeHandler either reports through resultListener or calls onExtraStepsNeeded when an
        // account must be chosen first.
        qrCodeManager.dispatchQrCode(qrCodeType, value, resultListener, ::onExtraStepsNeeded)
    }

    /**
     * QR logins and workstation pairing need an account (and for workstations an organization)
     * chosen before the request is sent.
     */
    private fun onExtraStepsNeeded(type: QrCodeType, qrContent: String) {
        // Both account branches ask the ARCULIX provider. They differ only in who receives the
        // chosen account: AccountHandler for WORKSTATION, AccountSecureLoginHandler for every
        // other type.
        when (type) {
            QrCodeType.AUTHENTICATE_QR_LOGIN ->
                QrCodeDispatchCoroutine(this, type, resultListener, qrContent).dispatch()

            QrCodeType.WORKSTATION -> startAccountFlowOf(
                provider = AccountProvider.ARCULIX,
                type = type,
                callback = resultListener,
                onAccountReady = AccountHandler(this, qrContent, resultListener)::onAccountLoaded
            )

            else -> startAccountFlowOf(
                provider = AccountProvider.ARCULIX,
                type = type,
                callback = resultListener,
                onAccountReady = AccountSecureLoginHandler(this, qrContent, resultListener)::onAccountSecure
            )
        }
    }

    internal fun startAccountFlowOf(
        provider: AccountProvider,
        type: QrCodeType,
        callback: QrCodeHandler.ResultCallback,
        onAccountReady: (ItsMeAccount) -> Unit
    ) {
        // Because it runs on the view lifecycle scope, the selection is cancelled when the view is
        // destroyed. viewLifecycleOwner throws if the fragment has no view.
        viewLifecycleOwner.lifecycleScope.launch {
            selectAccountForQrCode(callback, type, onAccountReady, provider)
        }
    }

    internal fun selectOrganizationOf(
        account: ItsMeAccount,
        onOrganizationSelected: (UserOrganizationResponse) -> Unit
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            // The picker gets this fragment and the callback, and runs in the same view-scoped
            // coroutine, so it ends with the view.
            showOrganizationPicker(account, onOrganizationSelected, this@SmartQRCodeFragment)
        }
    }

    /** Sends a login code of an authenticate (cloud) account. */
    internal fun forwardSendQrCode(
        itsMeAccount: ItsMeAccount,
        type: QrCodeType,
        qrContent: String,
        resultCallback: QrCodeHandler.ResultCallback
    ) {
        qrCodeManager.authenticateQrLogin(type, qrContent, itsMeAccount, resultCallback)
    }

    /** The location goes with the QR login only when the app may read it. */
    internal fun checkSecureLogin(onCompleted: () -> Unit) {
        // When the fragment has no context, onCompleted is never called and useLocation keeps its
        // previous value.
        val context = context ?: return
        // Both must hold: the flag set earlier in the flow, and the fine-location permission being
        // granted right now.
        useLocation = locationAllowed && ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        onCompleted()
    }

    /**
     * Sends the channel of a QR login; with secure login on, the request is signed after the user
     * has confirmed with biometrics or passcode.
     */
    internal fun forwardSendQrCodeWithSecure(
        isSecureLoginEnabled: Boolean,
        qrContent: String,
        callback: QrCodeHandler.ResultCallback,
        account: ItsMeAccount
    ) {
        // The channel is read once, before the branch, so both paths send the same request. With
        // secure login on, the signed request travels next to it in SecureResult.
        val request = SendQrCodeRequest(channel = readChannel(qrContent))
        if (isSecureLoginEnabled) {
            // The send happens only inside onAuthenticated, after the confirmation has produced
            // the signed request.
            authenticateFromFragment(ItsMeError("-0035"), account, request, onAuthenticated = { secureRequest: AccepttoSecureJwtRequest ->
                qrCodeManager.sendQrCodeRequest(true, SecureResult(request, secureRequest), callback, account)
            })
        } else {
            qrCodeManager.sendQrCodeRequest(false, SecureResult(request, null), callback, account)
        }
    }

    private fun readChannel(qrContent: String): String {
        // qrContent must be Base64 of a JSON object. Invalid Base64 makes Base64.decode throw
        // IllegalArgumentException, and text that is not JSON makes Gson throw.
        val json = String(Base64.decode(qrContent, Base64.NO_WRAP))
        @Suppress("UNCHECKED_CAST")
        val data = Gson().fromJson(json, MutableMap::class.java) as Map<String, String>
        // For a payload that decodes to {"channel":"abc"} this returns abc. A payload with no
        // channel key gives an empty string.
        return data["channel"].orEmpty()
    }

    /** Runs [action] once the screen is resumed again, e.g. after the confirmation dialogs. */
    internal fun forwardRunPending(action: () -> Unit) {
        // If the view is already resumed, action runs at once. If the view is destroyed first, the
        // coroutine is cancelled and action never runs.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed { action() }
    }

    /** A workstation was paired: back to where the scan was opened from. */
    internal fun handleWorkstationOf() {
        showProgressBar(false)
        // Returns at once, without the delay used after logins and TOTPs.
        returnToHost(QrCodeType.WORKSTATION)
    }

    internal fun navigateToPairOobOf(userRegisterResponse: UserRegisterResponse) {
        showProgressBar(false)
        // The registration response goes to PairOOBActivity as an extra. This fragment stays, and
        // scanning is not resumed here.
        startActivity(Intent(requireContext(), PairOOBActivity::class.java).apply {
            putExtra("ARG_USER_REGISTER_RESPONSE", userRegisterResponse)
        })
    }

    internal fun postReturnToDashboardOf(delayMillis: Long = RETURN_DELAY_MILLIS) {
        showProgressBar(false)
        // The isAdded check skips the return if the fragment was removed during the delay. With
        // the default delay, the screen leaves one second after the progress bar hides.
        handler.postDelayed({ if (isAdded) returnToHost(QrCodeType.QR_LOGIN) }, delayMillis)
    }

    internal fun postReturnToTotpOf() {
        showProgressBar(false)
        // Same as the dashboard return, but always with the fixed delay and TOTP as the handled
        // type.
        handler.postDelayed({ if (isAdded) returnToHost(QrCodeType.TOTP) }, RETURN_DELAY_MILLIS)
    }

    internal fun showErrorOf(message: String?) {
        showProgressBar(false)
        // Falls back to the localized invalid-QR text. Unlike showSnackbarErrorOf, scanning stays
        // paused.
        showCustomMessage(message ?: LocalizedStrings.string(getString(R.string.pair_invalid_qr_code)))
    }

    /** Shows the error without a dialog, so scanning can go on after a short pause. */
    internal fun showSnackbarErrorOf(message: String?) {
        showProgressBar(
            isLoading = false,
            message = message ?: LocalizedStrings.string(getString(R.string.pair_invalid_qr_code)),
            useSnackbar = true
        )
        shakeViewfinder()
        // Resuming right away lets the next code be read without leaving the screen.
        resumeScanning(true)
    }

    /**
     * The basic mode gets the reload as a fragment result; SmartQRCodeActivity returns the type
     * that was handled; the QR tab goes back to the dashboard.
     */
    private fun returnToHost(handledType: QrCodeType) {
        // A fragment with no activity has nowhere to return to.
        val activity = activity ?: return
        when {
            // This branch is checked first, so basic mode wins even when the host is
            // SmartQRCodeActivity.
            isBasicModeVersion -> {
                requestKey?.let {
                    // The result always asks for LoadData, whatever type was handled. parse reads
                    // it back under the same key.
                    activity.supportFragmentManager.setFragmentResult(
                        it, bundleOf(RESULT_KEY to BasicDashboardIntent.LoadData)
                    )
                }
                findNavController().popBackStack()
            }

            activity is SmartQRCodeActivity -> {
                // The caller receives the enum ordinal, so reading it back depends on the
                // declaration order of QrCodeType's constants.
                activity.setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(RESULT_QRCODE_TYPE, handledType.ordinal)
                )
                activity.finish()
            }

            else -> {
                // Scanning is resumed before the back press so the QR tab works again if it stays
                // on screen.
                resumeScanning(false)
                activity.onBackPressed()
            }
        }
    }

    companion object {
        const val ARG_QR_CODE_TYPE = "ARG_QR_CODE_TYPE"
        const val RESULT_QRCODE_TYPE = "RESULT_QRCODE_TYPE"
        private const val ARG_PENDING_QR_CODE = "ARG_PENDING_QR_CODE"
        /**
         * Must match the navigation argument's name, because onCreate uses it to tell navigation
         * arguments from newInstance ones.
         */
        private const val ARG_REQUEST_KEY = "requestKey"
        /**
         * Bundle key of the fragment result, written in returnToHost and read by parse.
         */
        private const val RESULT_KEY = "SmartQRCodeFragment.Result"
        /**
         * Delay used by postReturnToTotpOf and by default in postReturnToDashboardOf.
         */
        private const val RETURN_DELAY_MILLIS = 1000L

        fun newInstance(
            pendingQrCode: String? = null,
            qrCodeType: QrCodeType = QrCodeType.SMART_SCAN
        ): SmartQRCodeFragment = SmartQRCodeFragment().apply {
            // A null pendingQrCode is stored as null, so onCreate's getString gives null and
            // nothing is replayed.
            arguments = bundleOf(ARG_PENDING_QR_CODE to pendingQrCode, ARG_QR_CODE_TYPE to qrCodeType)
        }

        /** Reads what the scanner asks of the basic dashboard; a reload when nothing else. */
        fun parse(result: Bundle): BasicDashboardIntent =
            result.getSerializable(RESULT_KEY) as? BasicDashboardIntent ?: BasicDashboardIntent.LoadData
    }
}
