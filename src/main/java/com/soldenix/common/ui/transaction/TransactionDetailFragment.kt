/*
 * Shows one authentication request (a transaction) and lets the user approve or decline it.
 * onViewCreated either restores the saved response, account and passcode flag, or loads the
 * account for the pairing and then the audit log; setupUI and bindTransaction then turn the
 * response into a TransactionLogModel that drives the status styling, policy tags, countdown and
 * visible buttons. Taps go through acceptAction or declineAction, which either send an SA reply
 * through submitSaDecision or run the MFA path, where FIDO, biometric or passcode gates come
 * first. requestLocation then stores the final send as pendingAction, and useLocation runs it once
 * location is settled. A successful send writes the new status into auditLogResponse and rebinds,
 * which stops the countdown and plays the result animation.
 */
package com.soldenix.common.ui.transaction

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import app.totp.showMfaPrompt
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.ForegroundLocation
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.AuthInfo
import com.bravora.android.sdk.api.models.request.MfaApproveRequest
import com.bravora.android.sdk.api.models.request.MfaDeclineRequest
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogType
import com.soldenix.common.DialogFactory
import com.soldenix.common.FlavorPolicy
import app.ui.binding.ApproveRequestBinding
import app.ui.binding.TransactionFlagBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.EmptyActivity
import com.soldenix.common.ui.fido.showEnableFidoDialog
import com.soldenix.common.ui.fingerprint.authenticateWithBiometrics
import com.soldenix.common.ui.fingerprint.authenticateFromFragment
import com.soldenix.common.ui.lock.PasscodeActivity
import com.soldenix.common.ui.notification.NotificationActivity
import com.soldenix.common.ui.viewbinding.viewBinding
import app.ui.listeners.DialogClickListener
import app.utils.FidoAuthHelper
import formatting.formatMillis
import app.account.pairing.AccountNameFormatter
import com.soldenix.common.isLocationTrackingEnabled
import app.account.pairing.CurrentPairingUidProvider
import app.account.pairing.PasscodePolicy
import app.account.pairing.PasscodeKeyguardChecker
import pairing.LocalNotifications
import app.account.pairing.ApprovalReplies
import app.account.pairing.SessionCleanup
import app.idle.CallCounter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.location.LocationFetcher
import app.logging.Logger
import app.totp.convert.AuditLogRequests
import app.totp.convert.FragmentId
import app.totp.convert.StatusLocalizer
import app.totp.convert.TransactionStatus
import app.totp.convert.parseOrDefault
import navigation.openAppSettings
import navigation.openSecuritySettings
import prefs.AppPrefs
import app.payload.SecureResult
import app.account.AuthMethod
import app.account.AuthMethod2
import app.account.DataResult
import app.account.SdkFacade
import secureauth.android.token.R
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

/**
 * The fields are declared after the methods. auditLogResponse and the loaded account are the
 * shared state that every flow reads, and that the flows update in place before rebinding.
 */
class TransactionDetailFragment : TransactionFragmentBase(R.layout.fragment_transaction_detail) {

    /**
     * Listener for the passcode set-up dialog: OK opens the quick access screen, cancel re-enables the buttons.
     */
    private fun createPasscodeListener() = object : DialogClickListener {
        // Both button groups are re-enabled here because the accept and decline flows disable them
        // before this dialog can appear.
        override fun clickCancel() {
            setButtonsEnabled(true)
            setSymbolButtonsEnabled(true)
        }

        override fun clickOk() {
            // The screen is started with request code 1536, so its result reaches the fallback
            // branch of onActivityResult, which re-enables accept/decline and passes the result to
            // the superclass.
            val intent = Intent(requireActivity(), EmptyActivity::class.java)
            intent.putExtra("param_fragment", FragmentId.FRAG_QUICK_ACCESS)
            intent.putExtra("show_back_button", true)
            intent.putExtra("param_toolbar", true)
            startActivityForResult(intent, 1536)
        }
    }

    /**
     * Accept entry point. SecureAuth transactions reply directly, other transactions go through
     * the MFA approve flow.
     *
     * @param symbol the selected symbol, or null when the transaction does not use one.
     */
    private fun acceptAction(symbol: String? = null) {
        // Only an SA log type takes the direct reply path; any other result of AuditLogType.from
        // goes through the MFA flow.
        if (AuditLogType.from(auditLogResponse?.logType) == AuditLogType.SA) {
            sendAcceptReply(symbol)
        } else {
            dispatchAccept(symbol)
        }
    }

    /**
     * MFA accept flow: checks the FIDO, location and passcode requirements before approving.
     */
    private fun dispatchAccept(symbol: String?) {
        // The buttons stay disabled until a branch re-enables them on cancel or failure. A
        // successful send leaves them disabled, and the rebind that follows hides their layout.
        setButtonsEnabled(false)
        // When the account requires FIDO for MFA, the shared response is rewritten in place as a
        // FIDO push, so the checks below and later rebinds treat it as FIDO. The !! throws if the
        // response has no tfa part.
        if (itsMeAccount_?.userSettings?.isFidoRequiredToMfa == true) {
            auditLogResponse?.tfa!!.notificationType = AuthMethod.FIDO_PUSH
        }
        val passcodeRequired = itsMeAccount_?.userSettings?.isPasscodeRequiredToMfa == true
        val isFidoPush = auditLogResponse?.tfa!!.notificationType == AuthMethod.FIDO_PUSH
        val fidoEnabled = AppPrefs.isFidoActivated
        // A missing push kind falls back to REGULAR.
        val pushKind = auditLogResponse?.tfa?.pushKind ?: AuthMethod2.REGULAR
        // The order of the branches sets the precedence: a FIDO push beats ignorePasscode, and
        // ignorePasscode skips the passcode requirement completely.
        if (isFidoPush && fidoEnabled) {
            showBiometricPrompt()
        } else if (isFidoPush && !fidoEnabled) {
            // If FIDO is needed but not activated, only accept/decline are re-enabled after the
            // enable-FIDO dialog, and nothing is sent.
            showEnableFidoDialog(requireContext()) { setButtonsEnabled(true) }
        } else if (ignorePasscode) {
            // A symbol handed in from a tapped symbol button switches the method to SYMBOL;
            // without one the push kind from the response is used.
            requestLocation { if (symbol.isNullOrBlank()) sendApprove(pushKind) else sendApprove(AuthMethod2.SYMBOL, symbol) }
        } else if (passcodeRequired) {
            val account = itsMeAccount_
            if (account != null) {
                // On a secure account with fingerprint turned on, biometric success approves and
                // sends chosenSymbol only for SYMBOL pushes. Failure re-enables both button
                // groups.
                if (account.isSecure() && AppPrefs.isUserFingerprint) {
                    authenticateWithBiometrics(requireActivity(), {
                        requestLocation {
                            sendApprove(pushKind, if (pushKind == AuthMethod2.SYMBOL) chosenSymbol else null)
                        }
                    }, { _ ->
                        setButtonsEnabled(true)
                        setSymbolButtonsEnabled(true)
                    })
                } else if (account.isSecure()) {
                    // On a secure account without fingerprint, the MFA prompt is shown only when
                    // FlavorPolicy.isNotAuthenticateFlavor is true; this branch takes no other
                    // action.
                    if (FlavorPolicy.isNotAuthenticateFlavor) {
                        showMfaPrompt(true)
                    }
                } else {
                    // A non-secure account falls back to the passcode gate, which records ACCEPT
                    // so that onActivityResult knows what to send after unlock.
                    openPasscodeGate(TransactionDecision.ACCEPT)
                }
            } else {
                // The passcode gate is also used when no account has been loaded.
                openPasscodeGate(TransactionDecision.ACCEPT)
            }
        } else if (!symbol.isNullOrBlank()) {
            requestLocation { sendApprove(AuthMethod2.SYMBOL, symbol) }
        } else {
            requestLocation { sendApprove(pushKind) }
        }
    }

    /**
     * Decline entry point. SecureAuth transactions may ask "was not me" first, other transactions
     * go through the MFA decline flow.
     */
    private fun declineAction(pushKind: AuthMethod2 = AuthMethod2.REGULAR) {
        // pushKind matters only on the MFA path; an SA decline always sends the reply "denied",
        // whatever was passed in.
        if (AuditLogType.from(auditLogResponse?.logType) == AuditLogType.SA) {
            showWasNotMeDialog()
        } else {
            dispatchDecline(pushKind)
        }
    }

    private fun setUIStrings() {
        binding.tvMfaTitle.text = LocalizedStrings.string(getString(R.string.mfa_authenticate_to))
    }

    /**
     * The dialog can't be cancelled, so the user has to choose between OK (quick access screen)
     * and cancel (buttons re-enabled) through createPasscodeListener.
     */
    private fun showMfaSetupDialog() {
        DialogFactory.buildDialog(
            requireContext(),
            LocalizedStrings.string(R.string.mfa_dialog_title),
            LocalizedStrings.string(R.string.mfa_dialog_description),
            LocalizedStrings.string(R.string.mfa_dialog_btn_open_app_lock),
            LocalizedStrings.string(R.string.mfa_dialog_btn_set_up_later),
            isCancelable = false,
            listener = createPasscodeListener()
        ).show()
    }

    /**
     * MFA decline flow: checks the FIDO, location and passcode requirements before declining.
     */
    private fun dispatchDecline(pushMethod: AuthMethod2) {
        // Follows the same precedence as dispatchAccept, but a FIDO decline runs through
        // showFidoDialog instead of the biometric prompt.
        setButtonsEnabled(false)
        if (itsMeAccount_?.userSettings?.isFidoRequiredToMfa == true) {
            auditLogResponse?.tfa!!.notificationType = AuthMethod.FIDO_PUSH
        }
        val passcodeRequired = itsMeAccount_?.userSettings?.isPasscodeRequiredToMfa == true
        val isFidoPush = auditLogResponse?.tfa!!.notificationType == AuthMethod.FIDO_PUSH
        val fidoEnabled = AppPrefs.isFidoActivated
        if (isFidoPush && fidoEnabled) {
            showFidoDialog()
        } else if (isFidoPush && !fidoEnabled) {
            showEnableFidoDialog(requireContext()) { setButtonsEnabled(true) }
        } else if (ignorePasscode) {
            requestLocation { sendDecline(pushMethod) }
        } else if (passcodeRequired) {
            val account = itsMeAccount_
            if (account != null) {
                if (account.isSecure() && AppPrefs.isUserFingerprint) {
                    // This branch declines with the response's push kind instead of pushMethod, so
                    // a deny from the symbol buttons sends the transaction's own kind here.
                    val pushKind = auditLogResponse?.tfa?.pushKind ?: AuthMethod2.REGULAR
                    authenticateWithBiometrics(requireActivity(), {
                        requestLocation { sendDecline(pushKind) }
                    }, { _ ->
                        setButtonsEnabled(true)
                        setSymbolButtonsEnabled(true)
                    })
                } else if (account.isSecure()) {
                    if (FlavorPolicy.isNotAuthenticateFlavor) {
                        showMfaPrompt(true)
                    }
                } else {
                    openPasscodeGate(TransactionDecision.DECLINE)
                }
            } else {
                openPasscodeGate(TransactionDecision.DECLINE)
            }
        } else {
            // With no passcode requirement, the decline waits only for location to be settled.
            requestLocation { sendDecline(pushMethod) }
        }
    }

    /**
     * Builds the decline request, which consumes the location flag through createAuthInfo, and
     * lets authenticateFromFragment produce the signed request. It then calls the SDK and observes
     * the result on the main thread. Success marks the TFA status rejected, hides the symbol
     * buttons and rebinds. An SDK failure re-enables accept/decline, and a failed signing step
     * re-enables both button groups.
     */
    internal fun sendDecline(pushMethod: AuthMethod2) {
        val mfaDeclineRequest = MfaDeclineRequest(
            auditLogResponse?.logUuid, auditLogResponse?.logId, pushMethod,
            createAuthInfo()
        )
        authenticateFromFragment(ItsMeError("-0024"), itsMeAccount_, mfaDeclineRequest, { secureRequest: AccepttoSecureJwtRequest ->
            setSymbolButtonsEnabled(true)
            showProgressBar(true)
            // The counter is raised before the call and lowered in the result callback, so it
            // stays raised for as long as the call is in flight.
            CallCounter.increment()
            // The subscription is registered through addDisposable instead of being dropped.
            addDisposable(
                SdkFacade.declineMfa(SecureResult(mfaDeclineRequest, secureRequest), itsMeAccount_)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        showProgressBar(false)
                        CallCounter.decrement()
                        if (result.success) {
                            updateStatus(AuditLogType.TFA, "rejected")
                            hideSymbolButtons()
                            bindTransaction()
                        } else {
                            setButtonsEnabled(true)
                        }
                    }
            )
        }, {
            setButtonsEnabled(true)
            setSymbolButtonsEnabled(true)
        })
    }

    /**
     * Auth info is only generated when a location has been obtained for the current operation.
     */
    private fun createAuthInfo(): AuthInfo? {
        // getAndSet clears the flag, so one useLocation(true) lets at most one request carry
        // generated auth info; any later request without a new location sends null.
        val useLocation = useLocationFlag.getAndSet(false)
        return if (useLocation) {
            AuthInfo.generate()
        } else {
            null
        }
    }

    internal fun setButtonsEnabled(enabled: Boolean) {
        binding.btnAccept.isEnabled = enabled
        binding.btnDecline.isEnabled = enabled
    }

    /**
     * Opens the Lock Activity that is used to validate user entered or fingerprint input.
     */
    private fun openPasscodeActivity(acceptOrDecline: TransactionDecision) {
        // The decision is stored before launch because the 1280 branch of onActivityResult reads
        // it to choose approve or decline. onSaveInstanceState also saves it, so it survives
        // recreation.
        this.acceptMfaAction = acceptOrDecline
        val passcodeIntent = Intent(activity, PasscodeActivity::class.java)
        passcodeIntent.putExtra("ARG_UNLOCK_PASSCODE", true)
        startActivityForResult(passcodeIntent, 1280)
    }

    /**
     * FIDO approval. On success the push kind is read at callback time and the request is
     * approved; on failure the returned message is shown and only accept/decline are re-enabled.
     */
    private fun showBiometricPrompt() {
        activity?.let { act ->
            FidoAuthHelper.authenticateFido(act) { authenticated: Boolean, message: String ->
                if (authenticated) {
                    requestLocation {
                        val pushKind = auditLogResponse?.tfa?.pushKind ?: AuthMethod2.REGULAR
                        sendApprove(pushKind, if (pushKind == AuthMethod2.SYMBOL) chosenSymbol else null)
                    }
                } else {
                    showCustomMessage(message)
                    setButtonsEnabled(true)
                }
            }
        }
    }

    /**
     * FIDO decline, the counterpart of showBiometricPrompt. Nothing runs when the fragment has no
     * activity.
     */
    private fun showFidoDialog() {
        activity?.let { act ->
            FidoAuthHelper.authenticateFido(act) { authenticated: Boolean, message: String ->
                if (authenticated) {
                    requestLocation { sendDecline(auditLogResponse?.tfa?.pushKind ?: AuthMethod2.REGULAR) }
                } else {
                    setButtonsEnabled(true)
                    showCustomMessage(message)
                }
            }
        }
    }

    // Location
    private fun requestLocation(onAcceptFunction: () -> Unit) {
        // Only one pending action is held, so a second call before useLocation replaces the first.
        // When foreground location is DISABLED the action runs at once with no auth info.
        // Otherwise the provider calls back, and ready=true starts fetchLocation; ready=false
        // leaves the action stored without running it here.
        pendingAction = onAcceptFunction

        if (itsMeAccount_?.userSettings?.mobileForegroundLocation != ForegroundLocation.DISABLED) {
            locationProvider.requestLocation(fragment = this, account = itsMeAccount_) { ready: Boolean ->
                if (ready) {
                    fetchLocation()
                }
            }
        } else {
            useLocation(false)
        }
    }

    /**
     * firstAttempt only feeds the last argument of the retry dialog: the first failure passes
     * false, and every retry started from that dialog passes true.
     */
    private fun fetchLocation(firstAttempt: Boolean = true) {
        showProgressBar(true)

        locationProvider.locate(viewLifecycleOwner.lifecycleScope, itsMeAccount_, { _: Location ->
            showProgressBar(false)
            useLocation(true)
        }, { error: LocationFetcher.LocationError ->
            showProgressBar(false)
            // A failure has three outcomes. If location tracking is on and the error is not a
            // disabled GPS provider, the user may retry or continue without location, even under
            // MANDATORY. Otherwise any setting other than MANDATORY continues without location.
            // MANDATORY stops the send, re-enables the buttons and explains the error.
            if (isLocationTrackingEnabled() && error != LocationFetcher.LocationError.GPS_PROVIDER_NOT_ENABLED) {
                DialogFactory.showLocationRetryDialog(
                    requireContext(),
                    { fetchLocation(false) },
                    { useLocation(false) },
                    !firstAttempt
                )
            } else if (itsMeAccount_?.userSettings?.mobileForegroundLocation != ForegroundLocation.MANDATORY) {
                useLocation(false)
            } else {
                setSymbolButtonsEnabled(true)
                setButtonsEnabled(true)
                when (error) {
                    // For example, MANDATORY with GPS turned off lands here and offers the system
                    // location settings.
                    LocationFetcher.LocationError.GPS_PROVIDER_NOT_ENABLED -> {
                        showMessageDialog(
                            LocalizedStrings.string(R.string.foreground_location_enable_gps_message),
                            LocalizedStrings.string(R.string.foreground_location_go_to_settings)
                        ) { startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                    }
                    LocationFetcher.LocationError.LOCATION_FETCH_TIMEOUT -> {
                        showMessageDialog(LocalizedStrings.string(R.string.foreground_location_timeout_message))
                    }
                    LocationFetcher.LocationError.LOCATION_MOCKED -> {
                        showMessageDialog(LocalizedStrings.string(R.string.foreground_location_mocked_message))
                    }
                    else -> {
                        // Other errors are only logged, and the pending action stays unsent.
                        Logger.error(this.javaClass.simpleName + " getLocation unhandled error: " + error.name)
                    }
                }
            }
        })
    }

    /**
     * Runs the pending action, telling [createAuthInfo] whether a location was obtained.
     */
    internal fun useLocation(useLocation: Boolean) {
        // The flag is set before the action runs so that createAuthInfo inside it sees the value.
        // The action is then replaced by a no-op, so a later call to useLocation does not resend.
        useLocationFlag.set(useLocation)
        pendingAction.invoke()
        pendingAction = {}
    }

    /**
     * Opens the passcode screen when a passcode can be used, otherwise asks the user to set one up.
     */
    private fun openPasscodeGate(state: TransactionDecision) {
        // The gate works only in the non-authenticate flavor; elsewhere it just logs, and the
        // buttons stay as they are.
        val isNotAuthenticateFlavor: Boolean = FlavorPolicy.isNotAuthenticateFlavor
        if (!isNotAuthenticateFlavor) {
            Logger.error("Passcode system cannot be opened: Trying to open the passcode system on a non-passcode app.")
        } else if (PasscodePolicy.isEightDigitRequired()) {
            openPasscodeActivity(state)
        } else {
            val passcode: CharSequence? = AppPrefs.passcode
            if (passcode.isNullOrEmpty()) {
                showMfaSetupDialog()
            } else if (PasscodePolicy.isPasscodeLengthMismatch()) {
                PasscodePolicy.showEightDigitDialog(this.requireActivity(), createPasscodeListener())
            } else {
                openPasscodeActivity(state)
            }
        }
    }

    private fun sendAcceptReply(reply: String?) {
        // A null reply defaults to "accepted". A symbol tapped on an SA transaction arrives here
        // and is sent as the reply text.
        submitSaDecision(reply ?: "accepted", false)
    }

    /**
     * Sends the reply for a SecureAuth transaction. Biometric (BPAN) transactions ask for the
     * fingerprint first.
     */
    private fun submitSaDecision(reply: String, wasNotMe: Boolean = false) {
        showProgressBar(true)
        val sa = auditLogResponse?.sa ?: return

        // BPAN transactions need device biometrics. Success sends the chosen reply and failure
        // sends "denied" instead. Without the fingerprint setting the settings dialog appears and
        // nothing is sent.
        if (sa.pushType == AuthMethod2.BPAN) {
            if (AppPrefs.isUserFingerprint) {
                authenticateWithBiometrics(requireActivity(), { submitDecision(reply, wasNotMe) },
                    { _ ->
                        submitDecision("denied", wasNotMe)
                    }
                )
            } else {
                showSettingsDialog()
            }
        } else {
            submitDecision(reply, wasNotMe)
        }
    }

    private fun showSettingsDialog() {
        // The progress bar is hidden first because submitSaDecision showed it before branching. OK
        // opens the app settings and cancel does nothing.
        showProgressBar(false)
        val dialog = DialogFactory.createBiometricsForceDialog(requireContext(), true, object : DialogClickListener {
            override fun clickCancel() {
            }

            override fun clickOk() {
                activity?.openAppSettings()
            }
        })
        dialog.show()
    }

    /**
     * The View parameter is there only so the function matches the click-listener signature used
     * through ::onAcceptClicked.
     */
    private fun onAcceptClicked(view: View) {
        acceptAction()
    }

    private fun onDenyClicked(view: View) {
        declineAction()
    }

    private fun showWasNotMeDialog() {
        // The "was not me" sheet is shown only when the SA features enable it. Its callback still
        // sends "denied" and passes along the user's choice; without the feature, false is sent.
        if (auditLogResponse?.sa?.info?.features?.wasNotMe?.enable == true) {
            val dialogFragment = WasNotMeBottomSheetDialogFragment.newInstance { wasNotMe: Boolean -> submitSaDecision("denied", wasNotMe) }
            // commitAllowingStateLoss lets the sheet be added even after the state has been saved,
            // at the cost of the sheet not being restored.
            childFragmentManager.beginTransaction().add(dialogFragment, WasNotMeBottomSheetDialogFragment.tag).commitAllowingStateLoss()
        } else {
            submitSaDecision("denied", false)
        }
    }

    /**
     * Runs on the main dispatcher. Only the success result is handled: the returned status name
     * becomes the SA status, so bindTransaction shows it. On failure only the progress bar is
     * cleared.
     */
    private fun submitDecision(reply: String, wasNotMe: Boolean) {
        lifecycleScope.launch(Dispatchers.Main) {
            showProgressBar(true)
            val result = ApprovalReplies.sendApprovalReply(auditLogResponse, reply, wasNotMe)
            result.onSuccess { status: TransactionStatus ->
                auditLogResponse?.sa?.status = status.name
                bindTransaction()
            }
            showProgressBar(false)
        }
    }

    /**
     * The approve counterpart of sendDecline. symbol is non-null only for SYMBOL sends. Success
     * marks the TFA status approved, hides the symbol buttons and rebinds, and failures re-enable
     * the buttons in the same way.
     */
    private fun sendApprove(pushMethod: AuthMethod2, symbol: String? = null) {
        val approveRequest = MfaApproveRequest(
            auditLogResponse?.logUuid,
            auditLogResponse?.logId,
            pushMethod,
            symbol,
            createAuthInfo()
        )

        authenticateFromFragment(ItsMeError("-0023"), itsMeAccount_, approveRequest, { secureRequest: AccepttoSecureJwtRequest ->
            setSymbolButtonsEnabled(true)
            showProgressBar(true)
            CallCounter.increment()
            addDisposable(
                SdkFacade.approveMfa(SecureResult(approveRequest, secureRequest), itsMeAccount_)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        showProgressBar(false)
                        CallCounter.decrement()
                        if (result.success) {
                            updateStatus(AuditLogType.TFA, "approved")
                            hideSymbolButtons()
                            bindTransaction()
                        } else {
                            setButtonsEnabled(true)
                        }
                    }
            )
        }, {
            setButtonsEnabled(true)
            setSymbolButtonsEnabled(true)
        })
    }

    /**
     * Covers only the four symbol buttons; the symbol deny button is not toggled here.
     */
    internal fun setSymbolButtonsEnabled(enabled: Boolean) {
        for (tv in listOf(
            binding.btnSymbol1,
            binding.btnSymbol2,
            binding.btnSymbol3,
            binding.btnSymbol4
        )) {
            tv.isEnabled = enabled
        }
    }

    internal fun hideSymbolButtons() {
        binding.layoutSymbolButtons.visibility = View.GONE
    }

    /**
     * The dialog can't be cancelled. positiveText may be null, and the default clickOkAction does
     * nothing.
     */
    private fun showMessageDialog(
        message: String,
        positiveText: String? = null,
        clickOkAction: () -> Unit = {},
    ) {
        val dialog = DialogFactory.buildDialog(
            requireActivity(),
            message = message,
            positiveText = positiveText,
            negativeText = LocalizedStrings.string(R.string.foreground_location_close),
            isCancelable = false,
            listener = CallbackDialogListener(clickOkAction)
        )

        dialog.show()
    }

    private fun setupUI() {
        // Returns early when detached, because it is also called after asynchronous loading or
        // restore.
        if (!this.isAdded) {
            return
        }

        // The new-request announcement is delayed by 500 ms and runs independently of the binding
        // below.
        lifecycleScope.launch {
            delay(500)
            binding.root.announceForAccessibility(LocalizedStrings.string(R.string.mfa_new_request))
        }

        bindTransaction()
        setUIStrings()

        // The accept/decline listeners are set once here; bindTransaction only changes visibility
        // afterwards.
        binding.btnAccept.run {
            contentDescription = LocalizedStrings.string(R.string.mfa_accept)
            setOnClickListener(::onAcceptClicked)
        }

        binding.btnDecline.run {
            contentDescription = LocalizedStrings.string(R.string.mfa_deny)
            setOnClickListener(::onDenyClicked)
        }
    }

    /**
     * Announces the given text and closes the notification screen shortly after.
     */
    internal fun announceAndClose(messageRes: Int) {
        // Only a NotificationActivity host is closed, 2000 ms after the announcement and so 2500
        // ms after the call; in any other host the screen stays open.
        lifecycleScope.launch {
            delay(500)
            binding.root.announceForAccessibility(LocalizedStrings.string(messageRes))
            val notificationActivity = activity as? NotificationActivity
            if (notificationActivity != null) {
                delay(2000)
                notificationActivity.finish()
            }
        }
    }

    /**
     * Ticks every 1000 ms and writes the remaining milliseconds into pbTimer, whose max of 120000
     * comes from bindNotificationState. For example, 45000 ms left fills 37.5% of the bar. When
     * the timer finishes, the status becomes "expired" and the rebind shows the finished state.
     */
    class MfaCountdownTimer(
        millisInFuture: Long,
        private val parent: TransactionDetailFragment,
        context: Context,
        private val logModel: TransactionLogModel
    ) : CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            parent.binding.pbTimer.progress = millisUntilFinished.toInt()
        }

        override fun onFinish() {
            parent.updateStatus(logModel.logType, "expired")
            parent.bindTransaction()
        }
    }

    /**
     * The view binding, usable only while the view exists.
     */
    internal val binding: ApproveRequestBinding by viewBinding(ApproveRequestBinding::bind)

    /**
     * Injected, so it must be set before any location, pause or permission callback runs.
     */
    @Inject
    lateinit var locationProvider: LocationFetcher

    /**
     * Navigation arguments, read only when newInstance has not already set the ids.
     */
    private val viewModelsHandler: TransactionDetailFragmentArgs by navArgs()

    companion object {

        // The !! on the nullable flags throws only if null is passed explicitly; both default to
        // false. pairingUid defaults to the current pairing at call time.
        fun newInstance(
            auditLogUuid: String,
            auditLogId: String,
            openedFromFidoPushAction: Boolean? = false,
            forceAcceptDeny: Boolean? = false,
            pairingUid: String = CurrentPairingUidProvider.getPairingUid()
        ): TransactionDetailFragment =
            TransactionDetailFragment().apply {
                this.auditLogUuid = auditLogUuid
                this.auditLogId = auditLogId
                this.openedFromFidoPush = openedFromFidoPushAction!!
                this.forceAcceptDeny = forceAcceptDeny!!
                this.pairingUid = pairingUid
            }
    }

    /**
     * Whether auditLogUuid is initialized tells onViewCreated whether newInstance has already
     * supplied the ids.
     */
    private lateinit var auditLogUuid: String
    private lateinit var auditLogId: String
    private lateinit var pairingUid: String

    private var openedFromFidoPush: Boolean = false
    private var forceAcceptDeny: Boolean = false

    /**
     * The current transaction. Flows change its status and notificationType in place, and
     * bindTransaction renders from it again. It is saved and restored across recreation.
     */
    internal var auditLogResponse: AuditLogResponse? = null
    /**
     * Set when a symbol button is tapped and read by the biometric, FIDO and passcode approve
     * paths for SYMBOL pushes. Reading it before any tap throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chosenSymbol: String

    internal var countdownAnimator: Animator? = null
    private var countDownTimer: CountDownTimer? = null

    private var fingerprintCompromised: Boolean = false

    /**
     * Defaults to DECLINE; openPasscodeActivity overwrites it before the passcode screen opens.
     */
    private var acceptMfaAction: TransactionDecision = TransactionDecision.DECLINE

    /**
     * Defaults to true. loadTransactionDetails sets it for the pairing, and it is saved with the
     * state. When it is true, the MFA flows skip the passcode gate but not FIDO.
     */
    private var ignorePasscode: Boolean = true

    /**
     * Filled only once. Because bindPolicyList rebuilds only while the list is empty, the tags
     * keep their first computed values on later rebinds.
     */
    private val policyLabels = mutableListOf<String>()

    /**
     * The send waiting for location; replaced on each requestLocation and reset to a no-op after
     * it runs.
     */
    internal var pendingAction: () -> Unit = {}

    /**
     * Carries "location obtained" from useLocation to the next createAuthInfo call.
     */
    private var useLocationFlag = AtomicBoolean(false)

    private var itsMeAccount_: ItsMeAccount? = null

    /**
     * Set on each load; a value above 1 makes bindAccountLabel show an account label.
     */
    private var accountCount = 0

    @SuppressLint("SetTextI18n", "DefaultLocale")
    internal fun bindTransaction() {
        val context = context ?: return
        val response = auditLogResponse ?: return
        showProgressBar(false)
        CallCounter.increment()
        val logModel = when (AuditLogType.from(response.logType)) {
            AuditLogType.SA, AuditLogType.SA_MSG -> response.toSaTransactionLog(context)
            AuditLogType.TFA -> response.toTfaTransactionLog(context)
            else -> return
        } ?: return
        bindTransactionLog(context, logModel)
        CallCounter.decrement()
    }

    private fun bindTransactionLog(context: Context, logModel: TransactionLogModel) {

        // Order matters: applyStatusStyle must run before the branch below, which needs the parsed
        // status and its color.
        bindAccountLabel(logModel)

        bindPolicyList(logModel)

        val (transactionStatus: TransactionStatus, statusColor) = applyStatusStyle(context, logModel.status, logModel.logDrawable)

        val message: String = logModel.message ?: ""
        val sb = SpannableStringBuilder(message)

        // "acceptto" is shown in bold inside the message
        val termIndex = message.lowercase(Locale.ROOT).indexOf("acceptto")
        // Example: "Approve acceptto login" lowercases and finds the term at index 8, so
        // characters 8 up to 16 (the eight letters) are set bold.
        if (termIndex > -1) {
            sb.setSpan(
                StyleSpan(Typeface.BOLD),
                termIndex,
                termIndex + 8,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            binding.tvMfaDescription.text = sb
        } else {
            binding.tvMfaDescription.text = message
        }

        // Spanish and French use the 24-hour pattern and every other language the 12-hour one; for
        // example, "de" shows "h:mm:ss a".
        val language = Locale.getDefault().language
        logModel.createdAt?.let {
            binding.tvTimestamp.text = formatMillis(
                it.toEpochMillis(),
                if (language != "es" && language != "fr") "dd MMM yyyy h:mm:ss a" else "dd MMM yyyy HH:mm:ss"
            )
        }

        binding.tvMfaType.text = logModel.type
        // The timestamp is hidden by default, and bindNotificationState shows it again for pending
        // transactions.
        binding.tvTimestamp.visibility = View.INVISIBLE

        // Both button layouts are hidden first, and the pending branch shows again only the one
        // that fits.
        binding.layoutActionButtons.visibility = View.GONE
        binding.layoutSymbolButtons.visibility = View.GONE

        if (logModel.wasNotMe) {
            binding.clWnmTag.visibility = View.VISIBLE
            binding.tvWnmTag.text = LocalizedStrings.string(R.string.mfa_was_not_me_text)
        } else {
            binding.clWnmTag.visibility = View.GONE
        }

        // For a pending transaction, SA goes to bindSymbolActions and TFA to bindActionButtons.
        // Any other type, SA_MSG included, returns here and skips the countdown, account name and
        // location binding below.
        if (transactionStatus == TransactionStatus.PENDING) {
            when (logModel.logType) {
                AuditLogType.SA -> bindSymbolActions(logModel)
                AuditLogType.TFA -> bindActionButtons(logModel)
                else -> return
            }
            bindNotificationState(context, logModel)
        } else {
            // In a finished state the timer and the animator are cancelled, and the full bar is
            // tinted with the status color.
            binding.layoutActionButtons.visibility = View.GONE
            binding.layoutSymbolButtons.visibility = View.GONE

            binding.tvTimestamp.visibility = View.INVISIBLE
            binding.tvStatus.text = StatusLocalizer.getTransactionStatusText(logModel.status)
            countDownTimer?.cancel()
            countdownAnimator?.cancel()
            binding.pbTimer.progress = binding.pbTimer.max
            binding.pbTimer.progressTintList = ColorStateList.valueOf(statusColor)
        }

        binding.tvAuthenticateTo.text = logModel.logAccountName
        // A blank location hides the row, and this method never makes it visible again.
        if (logModel.location.isNotBlank()) {
            binding.tvLocation.text = logModel.location
        } else {
            binding.tvLocation.visibility = View.GONE
        }
    }

    /**
     * For TFA: a SYMBOL push with choices shows the symbol buttons, and any other push shows
     * accept/decline unless the tfa part is a password type.
     */
    private fun bindActionButtons(logModel: TransactionLogModel) {
        if (logModel.pushKind == AuthMethod2.SYMBOL) {
            logModel.symbolPushChoices?.let {
                bindSymbolButtons(it)
            }
        } else {
            binding.layoutActionButtons.visibility = if (auditLogResponse?.tfa?.isPasswordType == true) View.GONE else View.VISIBLE
        }
    }

    /**
     * For SA: SPAN shows the symbol buttons, PCODE shows the passcode row, and any other kind
     * shows accept/decline under the same password-type rule.
     */
    private fun bindSymbolActions(logModel: TransactionLogModel) {
        when (logModel.pushKind) {
            AuthMethod2.SPAN -> {
                logModel.symbolPushChoices?.let {
                    bindSymbolButtons(it)
                }
            }
            AuthMethod2.PCODE -> {
                bindPasscodeRow(logModel.passcode)
            }
            else -> {
                binding.layoutActionButtons.visibility = if (auditLogResponse?.tfa?.isPasswordType == true) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Example: expiresAt 45 s from now starts a 45000 ms timer after cancelling any earlier one. A
     * past expiresAt marks the status expired and rebinds, which lands in the finished branch. A
     * null expiresAt leaves the timestamp and bar visible with no timer.
     */
    private fun bindNotificationState(context: Context, logModel: TransactionLogModel) {
        binding.tvTimestamp.visibility = View.VISIBLE
        binding.pbTimer.visibility = View.VISIBLE
        val dateNow = Date()
        logModel.expiresAt?.let { dateExpires ->
            val diffTime: Long = dateExpires.toEpochMillis() - dateNow.time
            binding.pbTimer.max = 120000
            if (diffTime > 0) {
                countDownTimer?.cancel()
                countDownTimer = MfaCountdownTimer(diffTime, this, context, logModel).start()
            } else {
                updateStatus(logModel.logType, "expired")
                bindTransaction()
            }
        }
    }

    /**
     * Update the status of internal approve request audit log response model
     */
    internal fun updateStatus(logType: AuditLogType?, status: String) {
        // Only SA and TFA carry a status here; any other type, SA_MSG included, is ignored.
        when (logType) {
            AuditLogType.SA -> {
                auditLogResponse?.sa?.status = status
            }
            AuditLogType.TFA -> {
                auditLogResponse?.tfa?.status = status
            }
            else -> return
        }
    }

    private fun bindAccountLabel(logModel: TransactionLogModel) {
        // This reads as (not SA and not SA_MSG) or hideActions. A matching transaction gets a
        // label only when there is more than one account; otherwise the label is cleared.
        if (logModel.logType != AuditLogType.SA && logModel.logType != AuditLogType.SA_MSG || logModel.hideActions) {
            var label = ""
            itsMeAccount_?.let { account ->
                val accountLabel: String? = if (accountCount > 1) {
                    val labelBase = AccountNameFormatter.formatLabel(account, AccountNameFormatter.DisplayNameStyles.DisplayNameStyle.SHORT, true)
                    when {
                        // Example: with two accounts and a blank display name, the label becomes
                        // the email followed by the short label in parentheses.
                        SdkFacade.getDisplayName(account.accountKey).isBlank() -> "${itsMeAccount_?.email} ($labelBase)"
                        labelBase.isBlank() && logModel.logType == AuditLogType.SA -> logModel.logAccountName
                        else -> labelBase
                    }
                } else {
                    ""
                }
                // accountLabel is null only when the SA case takes logAccountName and that value
                // is null, which leaves the empty label in place.
                if (accountLabel != null) {
                    label = accountLabel
                }
            }
            binding.tvAccountName.text = label
            return
        }
        binding.tvAccountName.text = ""
    }

    /**
     * Labels are added in a fixed order: FIDO, symbol, then either biometric or passcode
     * (biometric wins), and location only when it is MANDATORY.
     */
    private fun bindPolicyList(logModel: TransactionLogModel) {
        if (policyLabels.isEmpty()) {
            binding.linearTags.removeAllViews()
            val inflater = LayoutInflater.from(requireContext())
            if (logModel.notificationType == AuthMethod.FIDO_PUSH || logModel.pushKind == AuthMethod2.FIDO) {
                policyLabels.add(LocalizedStrings.string(R.string.settings_list_account_policies_fido))
            }
            if (logModel.pushKind == AuthMethod2.SYMBOL || logModel.pushKind == AuthMethod2.SPAN) {
                policyLabels.add(LocalizedStrings.string(R.string.settings_list_account_policies_symbol))
            }
            val isModernSecurityEnabled: Boolean = itsMeAccount_?.isSecure() ?: false
            val isModernSecurityAccount: Boolean = logModel.type == AuthMethod2.BPAN.value || logModel.pushKind == AuthMethod2.BPAN
            when {
                isModernSecurityEnabled || isModernSecurityAccount -> {
                    policyLabels.add(LocalizedStrings.string(R.string.settings_list_account_policies_biometric))
                }
                itsMeAccount_?.userSettings?.isPasscodeRequiredToMfa ?: false -> {
                    policyLabels.add(LocalizedStrings.string(R.string.settings_list_account_policies_passcode))
                }
            }

            if (itsMeAccount_?.userSettings?.mobileForegroundLocation == ForegroundLocation.MANDATORY) {
                policyLabels.add(LocalizedStrings.string(R.string.settings_list_account_policies_location))
            }

            policyLabels.forEach {
                // Each label gets its own inflated tag row, added without a parent at inflate
                // time.
                val accountSettingsRowBinding = TransactionFlagBinding.inflate(inflater, null, false)
                accountSettingsRowBinding.textViewTag.text = it
                binding.linearTags.addView(accountSettingsRowBinding.root)
            }
        }
    }

    /**
     * Needs at least four symbols, since indices 0 to 3 are read and fewer throws
     * IndexOutOfBoundsException. Each button's tag holds its symbol for onSymbolClicked.
     */
    private fun bindSymbolButtons(symbols: List<String>) {
        binding.run {
            layoutSymbolButtons.visibility = if (auditLogResponse?.tfa?.isPasswordType == true) View.GONE else View.VISIBLE
            listOf(btnSymbol1, btnSymbol2, btnSymbol3, btnSymbol4).forEachIndexed { indx, tv ->
                tv.text = symbols[indx]
                tv.tag = symbols[indx]
                tv.setOnClickListener(::onSymbolClicked)
            }
            btnSymbolDeny.apply {
                text = "DENY THIS REQUEST"
                setOnClickListener(::onDenyTapped)
            }
        }
    }

    private fun onSymbolClicked(view: View) {
        // The symbol buttons are disabled first to block further taps, and the symbol is stored
        // before acceptAction because the asynchronous approve paths read chosenSymbol later.
        setSymbolButtonsEnabled(false)
        chosenSymbol = view.tag as String
        acceptAction(view.tag as String)
    }

    private fun bindPasscodeRow(passcode: String?) {
        binding.passcodePickerView.visibility = View.VISIBLE
        binding.passcodeText.text = passcode
    }

    private fun onDenyTapped(view: View) {
        // A deny from the symbol row passes SYMBOL as the decline method.
        declineAction(AuthMethod2.SYMBOL)
    }

    /**
     * Applies the theme based on transaction status
     */
    private fun applyStatusStyle(context: Context, logStatus: String?, logDrawable: Drawable?): Pair<TransactionStatus, Int> {

        val transactionStatus = logStatus.parseOrDefault()

        // a pending status may have left the animation repeating
        binding.ivLottieAnimation.repeatCount = 0

        // The accent color stays in use for any status not listed below.
        var statusColor = ContextCompat.getColor(context, R.color.color_primary_accent)

        when (transactionStatus) {
            TransactionStatus.APPROVED -> {
                statusColor = ContextCompat.getColor(context, R.color.color_secondary_green)
                binding.ivLottieAnimation.setAnimation(R.raw.accept_pulse_animation)
            }
            TransactionStatus.REJECTED -> {
                statusColor = ContextCompat.getColor(context, R.color.color_red)
                binding.ivLottieAnimation.setAnimation(R.raw.deny_pulse_animation)
            }
            TransactionStatus.EXPIRED -> {
                statusColor = ContextCompat.getColor(context, R.color.color_status_expired)
                binding.ivLottieAnimation.setAnimation(R.raw.expired_pulse_animation)
            }
            TransactionStatus.PENDING -> {
                statusColor = ContextCompat.getColor(context, R.color.transaction_details_status_pending_color)
                binding.ivLottieAnimation.setAnimation(R.raw.pending_pulse_animation)
                binding.ivLottieAnimation.repeatCount = ValueAnimator.INFINITE
            }
            TransactionStatus.AUDIT_LOG -> {
                statusColor = ContextCompat.getColor(context, R.color.color_status_audit_log)
            }
            else -> {}
        }

        // Listeners are cleared before one is added, so repeated binds don't stack announcements.
        // At the end, APPROVED and REJECTED announce and may close the screen; PENDING repeats
        // without end, so its animation doesn't reach an end by itself.
        binding.ivLottieAnimation.apply {
            removeAllAnimatorListeners()
            addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    when (transactionStatus) {
                        TransactionStatus.APPROVED -> announceAndClose(R.string.mfa_accept)
                        TransactionStatus.REJECTED -> announceAndClose(R.string.mfa_deny)
                        else -> {}
                    }
                }
            })
            playAnimation()
        }

        // From API 29 the blend-mode filter is used, and older versions use the deprecated
        // PorterDuff call; both tint with SRC_ATOP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            logDrawable?.colorFilter = BlendModeColorFilter(statusColor, BlendMode.SRC_ATOP)
        } else {
            @Suppress("DEPRECATION")
            logDrawable?.setColorFilter(statusColor, PorterDuff.Mode.SRC_ATOP)
        }

        binding.ivMfaIcon.setImageDrawable(logDrawable)
        // The status text comes from the raw status string, not from the parsed enum.
        val statusText: String = StatusLocalizer.getTransactionStatusText(logStatus)
        binding.tvStatus.run {
            text = statusText
            setTextColor(statusColor)
        }

        return Pair(transactionStatus, statusColor)
    }

    /**
     * Handles the results of the symbol, decline and passcode screens.
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        // The accept/decline buttons are disabled and the symbol buttons re-enabled before
        // dispatch; each branch re-enables accept/decline on a non-OK result.
        setButtonsEnabled(false)
        val pushMethod: AuthMethod2 = auditLogResponse?.tfa?.pushKind ?: AuthMethod2.REGULAR
        setSymbolButtonsEnabled(true)

        when (requestCode) {
            256 -> {
                if (resultCode == Activity.RESULT_OK) {
                    requestLocation {
                        sendApprove(pushMethod, if (pushMethod == AuthMethod2.SYMBOL) chosenSymbol else null)
                    }
                } else {
                    setButtonsEnabled(true)
                }
            }
            257 -> {
                if (resultCode == Activity.RESULT_OK) {
                    requestLocation { sendDecline(pushMethod) }
                } else {
                    setButtonsEnabled(true)
                }
            }
            // 1280 is the code used by openPasscodeActivity. An OK result sends the stored
            // decision after location is settled.
            1280 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (acceptMfaAction == TransactionDecision.ACCEPT) {
                        requestLocation {
                            sendApprove(pushMethod, if (pushMethod == AuthMethod2.SYMBOL) chosenSymbol else null)
                        }
                    } else {
                        requestLocation { sendDecline(pushMethod) }
                    }
                } else if (data != null) {
                    // A compromised fingerprint unpairs and cleans up, then opens the security
                    // settings. The second argument is false only when the user settings require
                    // secure storage.
                    if (data.getBooleanExtra("fingerprintCompromised", false)) {
                        this.fingerprintCompromised = true
                        SessionCleanup.unpairAndCleanup(
                            requireContext(),
                            !(SdkFacade.getUserSettings()?.requireSecureStorage == true),
                            false
                        ) {
                            requireActivity().openSecuritySettings()
                        }
                    } else {
                        Logger.debug("Fingerprint authorization failed")
                        setButtonsEnabled(true)
                    }
                } else {
                    setButtonsEnabled(true)
                }
            }
            else -> {
                // Any other code, 1536 from the quick access screen included, re-enables the
                // buttons and goes to the superclass.
                setButtonsEnabled(true)
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onErrorDateTime(error: ItsMeError) {
        // A date/time error closes the whole host activity.
        requireActivity().finish()
    }

    override fun onPause() {
        // GPS updates and the countdown stop on pause; the rebind in onResume starts the countdown
        // again for pending transactions.
        locationProvider.stopGpsUpdates()
        countDownTimer?.cancel()
        setSymbolButtonsEnabled(true)
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 99 goes to the location provider. A grant starts fetchLocation. A
        // denial re-enables the buttons and then either shows the settings dialog when location is
        // MANDATORY or continues without location.
        if (requestCode == 99) {
            locationProvider.onPermissionResult(
                grantResults,
                {
                    fetchLocation()
                },
                {
                    // Location permissions denied
                    setSymbolButtonsEnabled(true)
                    setButtonsEnabled(true)
                    if (itsMeAccount_?.userSettings?.mobileForegroundLocation == ForegroundLocation.MANDATORY) {
                        DialogFactory.buildDialog(
                            this.requireActivity(),
                            message = LocalizedStrings.string(R.string.foreground_location_accept_permissions_message),
                            positiveText = LocalizedStrings.string(R.string.foreground_location_go_to_settings),
                            negativeText = LocalizedStrings.string(R.string.foreground_location_close),
                            isCancelable = false,
                            listener = object : DialogClickListener {
                                override fun clickCancel() {}

                                override fun clickOk() {
                                    requireActivity().openAppSettings()
                                }
                            }
                        ).show()
                    } else {
                        useLocation(false)
                    }
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume renders again from the current response, which restarts the timer or shows
        // the final state.
        bindTransaction()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val response = auditLogResponse
        // State is saved only once a response exists; when it is restored without the response or
        // the account, the activity finishes.
        if (response != null) {
            outState.putParcelable("STATE_CURRENT_TRANSACTION", response)
            outState.putInt("STATE_ACCEPT_MFA_ACTION", acceptMfaAction.ordinal)
            outState.putParcelable("STATE_ITSME_ACCOUNT", itsMeAccount_)
            outState.putBoolean("STATE_IGNORE_PASSCODE", ignorePasscode)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            // The decision is restored by ordinal; a missing key reads 0, which gives the first
            // TransactionDecision constant.
            this.acceptMfaAction = TransactionDecision.values()[savedInstanceState.getInt("STATE_ACCEPT_MFA_ACTION")]
            val account = savedInstanceState.getParcelable<ItsMeAccount>("STATE_ITSME_ACCOUNT")
            if (account != null) {
                itsMeAccount_ = account
            } else {
                requireActivity().finish()
            }
            ignorePasscode = savedInstanceState.getBoolean("STATE_IGNORE_PASSCODE", true)

            val response = savedInstanceState.getParcelable<AuditLogResponse>("STATE_CURRENT_TRANSACTION")
            if (response != null) {
                auditLogResponse = response
                setupUI()
            } else {
                requireActivity().finish()
            }
        } else {
            // The ids come from the navigation arguments only when newInstance did not set them.
            if (!::auditLogUuid.isInitialized) {
                auditLogUuid = viewModelsHandler.auditUuid
                auditLogId = viewModelsHandler.auditId
                pairingUid = viewModelsHandler.pairingUid
            }

            loadTransactionDetails(auditLogUuid, auditLogId) { setupUI() }
            // All local notifications are cancelled, not only the one for this transaction.
            dismissNotification()
        }
    }

    private fun dismissNotification() {
        if (::auditLogUuid.isInitialized) {
            LocalNotifications.cancelAllLocalNotifications(requireContext())
        }
    }

    /**
     * Loads the account for the pairing when needed, then the transaction itself.
     *
     * @param auditLogUuid the audit log uuid
     * @param auditLogId the audit log id
     * @param refreshUi called once the transaction has been loaded
     */
    internal fun loadTransactionDetails(
        auditLogUuid: String, auditLogId: String, refreshUi: () -> Unit
    ) {

        showProgressBar(true)

        // The block waits until the view lifecycle is STARTED. The account count is refreshed on
        // every load, but the account and the passcode flag are looked up only when no account has
        // been restored or loaded.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            accountCount = SdkFacade.countAccounts()
            if (itsMeAccount_ != null) {
                fetchAuditLog(auditLogUuid, auditLogId, this@TransactionDetailFragment, refreshUi)
                return@launchWhenStarted
            }
            itsMeAccount_ = SdkFacade.getAccountByPairingUid(pairingUid)
            ignorePasscode = PasscodeKeyguardChecker.isPasscodeIgnored(requireContext(), pairingUid)
            fetchAuditLog(auditLogUuid, auditLogId, this@TransactionDetailFragment, refreshUi)
        }
    }

    private fun fetchAuditLog(auditLogUuid: String, auditLogId: String, parent: TransactionDetailFragment, function: () -> Unit) {
        // Subscribes on the IO scheduler and delivers on the main thread. On success it hides the
        // progress bar, finishes the activity if validation fails, stores the response and runs
        // the callback; on failure it finishes the activity.
        SdkFacade.getAuditLog(AuditLogRequests.createAuditLogRequest(auditLogUuid, auditLogId), parent.itsMeAccount_)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { response: DataResult<AuditLogResponse> ->
                if (response.success) {
                    parent.showProgressBar(false)
                    if (!AuditLogRequests.isValidAuditLog(response.data)) {
                        parent.activity?.finish()
                    }
                    parent.auditLogResponse = response.data
                    function()
                } else {
                    parent.activity?.finish()
                }
            }
    }

    /** Runs the given action when the dialog's OK button is clicked. */
    private class CallbackDialogListener(private val clickOkAction: () -> Unit) : DialogClickListener {
        override fun clickCancel() {}
        override fun clickOk() {
            clickOkAction.invoke()
        }
    }
}
