/*
 * Shows the basic-mode dashboard: a RecyclerView of TOTP codes, MFA transactions and workstations,
 * drawn from the view model's state flow and refreshed by swipe, resume, reconnect and
 * TotpManager.refreshFlow. Each render can carry a queue of DashboardEvent values, which
 * processActions turns into navigation, clipboard copies, dialogs or partial row updates. An MFA
 * approve or decline goes through handleMfa, which picks FIDO, biometrics, the passcode screen
 * (whose result returns through activity-result launchers) or no extra step. The chosen action
 * then runs through checkLocationThen. checkLocationThen stores the action in viewModel.onRetry,
 * and setUseLocation later sets viewModel.inFlight, runs that action and clears it, so
 * createAuthInfo only yields an AuthInfo while inFlight is true. Results from the QR scanner, TOTP
 * and workstation dialogs come back through fragment-result listeners keyed by the
 * companion-object request keys.
 */
package com.soldenix.basic.dashboard.ui

import crypto.KeyStoreManager
import account.ui.AccountBottomSheetDialogFragment
import actions.ActionCopy
import actions.ActionCopyWorkstation
import actions.ActionMfaTransaction
import actions.ActionTotpDetails
import actions.ActionWorkstation
import app.dashboard.audit.DashboardItemAdapter
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bravora.android.sdk.api.WorkstationCommand
import com.bravora.android.sdk.api.errors.ErrorType
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.ForegroundLocation
import com.bravora.android.sdk.api.models.request.AuthInfo
import com.bravora.android.sdk.api.models.request.WorkstationCommandRequest
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogSa
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.basic.dashboard.viewmodel.DashboardEvent
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardViewModel
import com.soldenix.basic.dashboard.viewmodel.DashboardState
import com.soldenix.common.DialogFactory
import com.soldenix.common.FlavorPolicy
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.fido.showEnableFidoDialog
import com.soldenix.common.ui.fingerprint.authenticateFromFragment
import com.soldenix.common.ui.qrcode.SmartQRCodeFragment
import com.soldenix.style.ItsMeTextView
import app.account.AuthMethod
import app.ui.listeners.DialogClickListener
import app.account.SdkFacade
import app.ui.binding.BasicDashboardBinding
import queue.ActionQueue
import app.util.collectWhenStarted
import app.utils.FidoAuthHelper
import app.account.AuthMethod2
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.max
import app.location.LocationFetcher
import app.logging.Logger
import app.ui.helpers.navigateSafe
import app.ui.helpers.openActivity
import app.totp.authenticateWithBiometrics
import app.totp.openPasscodeForResult
import app.totp.showMfaPrompt
import app.totp.showPrompt
import prefs.AppPrefs
import navigation.openAppSettings
import secureauth.android.token.R
import app.totp2.TotpManager
import app.account.pairing.AccountHolder
import app.account.pairing.LinkDataStore
import app.account.pairing.LockTotpState
import app.account.pairing.PasscodeKeyguardChecker
import com.soldenix.common.isLocationTrackingEnabled

class BasicDashboardFragment : BaseFragment() {

    /**
     * Set in onCreateView; requireBinding dereferences it with !!, so any view access before
     * onCreateView throws.
     */
    private var binding: BasicDashboardBinding? = null

    internal val viewModel: BasicDashboardViewModel by viewModels()

    /**
     * Built on first access, with an IntentHandler wrapping this fragment; the same instance is
     * attached to the RecyclerView and observed for insertions in onViewCreated.
     */
    private val adapter by lazy { DashboardItemAdapter(IntentHandler(this)) }

    /**
     * Holds the job of the latest block started by runInScope, not a location request; each render
     * that goes through runInScope cancels the previous one.
     */
    private var locationJob: Job? = null

    /**
     * Shows progress and asks the view model's location provider for a fix. On success,
     * setUseLocation(true) runs the pending action with location. On error, the next step depends
     * on whether tracking is enabled, on the error type and on the account's foreground-location
     * policy.
     */
    private fun fetchLocation(useLocation: Boolean = true) {
        showProgressBar(true)
        viewModel.locationProvider.requestLocation(
            lifecycleScope = viewLifecycleOwner.lifecycleScope,
            accountSettings = AccountHolder.currentAccount(),
            onSuccess = { _ ->
                showProgressBar(false)
                setUseLocation(true)
            },
            onError = { errorType ->
                showProgressBar(false)
                if (isLocationTrackingEnabled() && errorType != LocationFetcher.LocationError.GPS_PROVIDER_NOT_ENABLED) {
                    // Offered only when tracking is enabled and GPS itself is on. Retry calls
                    // fetchLocation again with the same flag, and the other button runs the
                    // pending action without location.
                    DialogFactory.showLocationRetryDialog(requireContext(),
                        {
                            fetchLocation(useLocation)
                        },
                        {
                            setUseLocation(false)
                        },
                        !useLocation
                    )
                } else {
                    // Under MANDATORY, none of the dialogs below run the action pending in
                    // viewModel.onRetry, so it stays stored until a later setUseLocation. Under
                    // any other policy, including a null account, the action runs without
                    // location. For example, WHEN_AVAILABLE with a timeout reaches
                    // setUseLocation(false).
                    when (AccountHolder.currentAccount()?.userSettings?.mobileForegroundLocation) {
                        ForegroundLocation.MANDATORY -> {
                            when (errorType) {
                                LocationFetcher.LocationError.GPS_PROVIDER_NOT_ENABLED -> {
                                    showDialog(
                                        LocalizedStrings.string(R.string.foreground_location_accept_permissions_message),
                                        LocalizedStrings.string(R.string.foreground_location_go_to_settings)
                                    ) { requireActivity().openAppSettings() }
                                }

                                LocationFetcher.LocationError.LOCATION_FETCH_TIMEOUT -> {
                                    showDialog(
                                        LocalizedStrings.string(R.string.foreground_location_timeout_message)
                                    )
                                }

                                LocationFetcher.LocationError.LOCATION_MOCKED -> {
                                    showDialog(
                                        LocalizedStrings.string(R.string.foreground_location_mocked_message)
                                    )
                                }

                                else -> {
                                    // Any other MANDATORY error is only logged, and the pending
                                    // action is not run.
                                    Logger.log("${this.javaClass.simpleName} getLocation unhandled error: ${errorType.name}")
                                }
                            }
                        }

                        else -> {
                            setUseLocation(false)
                        }
                    }
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BasicDashboardBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    private fun requireBinding(): BasicDashboardBinding = binding!!

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the fragment is created. A RESULT_OK from the passcode screen started by checkSecureStorage
     * dispatches UnlockTotps; any other result is ignored.
     */
    private val passcodeLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                lifecycleScope.launch {
                    viewModel.dispatch(BasicDashboardIntent.UnlockTotps)
                }
            }
        }

    /**
     * The passcode screen sends back the audit log and the original intent as extras. Only when
     * both are present and the intent is an Approve does the flow go on to approveMfa and its
     * location check. Otherwise the result is dropped without feedback.
     */
    private val approveLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.extras?.let { extras ->
                    val auditLog = extras.getParcelable<AuditLogResponse>("ARG_AUDIT_LOG_MFA_RESPONSE")
                    val intent = extras.getParcelable<Parcelable>("ARG_BASIC_MFA_INTENT") as? BasicDashboardIntent.Mfa.Approve
                    if (intent != null && auditLog != null) {
                        approveMfa(intent, auditLog)
                    }
                }
            }
        }

    /**
     * Reached after biometrics succeed in handleMfa. It dispatches the intent straight to the view
     * model once confirmWithBiometric passes, without going through checkLocationThen.
     */
    internal fun approveMfaAfterSa(
        intent: BasicDashboardIntent.Mfa.Approve,
        auditLog: AuditLogResponse
    ) {
        confirmWithBiometric(auditLog.sa) {
            viewModel.dispatch(intent)
        }
    }

    /**
     * Reads inFlight and resets it to false in one call. Only the first call after
     * setUseLocation(true) gets a generated AuthInfo; later calls return null until the flag is
     * set again.
     */
    internal fun createAuthInfo(): AuthInfo? {
        return if (viewModel.inFlight.getAndSet(false)) AuthInfo.generate() else null
    }

    // Asks for biometrics when the transaction is a BPAN push or requests it, otherwise runs the action directly
    private fun confirmWithBiometric(transactionSa: AuditLogSa?, invoke: () -> Unit) {
        // A null sa has a null pushType and a null tryBiometric, so it takes this early path and
        // runs the action at once. Only a BPAN push, or an explicit tryBiometric of true, reaches
        // the checks below.
        if (transactionSa?.pushType != AuthMethod2.BPAN && transactionSa?.info?.tryBiometric != true) {
            invoke()
            return
        }
        // With fingerprint enabled, the action runs after biometrics succeed. Otherwise,
        // showMfaPrompt is not given the action, and if the flavor check fails nothing is shown at
        // all.
        if (AppPrefs.isUserFingerprint) {
            authenticateWithBiometrics { invoke() }
        } else if (FlavorPolicy.isNotAuthenticateFlavor) {
            showMfaPrompt(true)
        }
    }

    /**
     * Defaults to the REGULAR method. FIDO callers pass AuthMethod2.FIDO, and every caller still
     * goes through the location gate.
     */
    internal fun approveMfa(
        intent: BasicDashboardIntent.Mfa.Approve,
        auditLog: AuditLogResponse,
        authMethod: AuthMethod2 = AuthMethod2.REGULAR
    ) {
        checkLocationThen(ApproveMfaAction(auditLog, authMethod, this, intent))
    }

    /**
     * Mirrors approveLauncher for declines: both extras must be present and the intent must be a
     * Decline before declineMfa is called.
     */
    private val declineLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.extras?.let { extras ->
                    val auditLog = extras.getParcelable<AuditLogResponse>("ARG_AUDIT_LOG_MFA_RESPONSE")
                    val intent = extras.getParcelable<Parcelable>("ARG_BASIC_MFA_INTENT") as? BasicDashboardIntent.Mfa.Decline
                    if (intent != null && auditLog != null) {
                        declineMfa(intent, auditLog)
                    }
                }
            }
        }

    /**
     * Decline counterpart of approveMfaAfterSa; it also dispatches directly, with no location
     * check.
     */
    internal fun declineMfaAfterSa(
        intent: BasicDashboardIntent.Mfa.Decline,
        auditLog: AuditLogResponse
    ) {
        confirmWithBiometric(auditLog.sa) {
            viewModel.dispatch(intent)
        }
    }

    /**
     * Wraps the decline in DeclineMfaAction so it only runs once checkLocationThen resolves the
     * location policy.
     */
    internal fun declineMfa(
        intent: BasicDashboardIntent.Mfa.Decline,
        auditLog: AuditLogResponse,
        authMethod: AuthMethod2 = AuthMethod2.REGULAR
    ) {
        checkLocationThen(DeclineMfaAction(auditLog, authMethod, this, intent))
    }

    /**
     * These request keys are passed in the navigation directions and also used to register the
     * result listeners in onViewCreated; a key that differs between the two means the result never
     * arrives.
     */
    companion object {
        private const val BASIC_QR_CODE_RESULT = "REQ_BASIC_QRCODE_SCAN"
        private const val BASIC_TOTP_RESULT = "REQ_BASIC_DASHBOARD_TOTP"
        private const val BASIC_WORKSTATION_RESULT = "REQ_BASIC_DASHBOARD_WORKSTATION"
    }

    /**
     * Does nothing when the fragment is detached. On FIDO success it calls approveMfa again with
     * AuthMethod2.FIDO, so the location gate still applies; on failure it shows the helper's
     * message.
     */
    private fun requestFidoApproval(
        intent: BasicDashboardIntent.Mfa.Approve,
        auditLog: AuditLogResponse
    ) {
        activity?.let { activity ->
            FidoAuthHelper.authenticateFido(activity) { success: Boolean, message: String ->
                if (success) {
                    approveMfa(
                        intent,
                        auditLog,
                        AuthMethod2.FIDO
                    )
                } else {
                    showCustomMessage(message)
                }
            }
        }
    }

    /**
     * Decline counterpart of requestFidoApproval, with the same detached, success and failure
     * handling.
     */
    internal fun launchFidoDecline(
        intent: BasicDashboardIntent.Mfa.Decline,
        auditLog: AuditLogResponse
    ) {
        activity?.let { activity ->
            FidoAuthHelper.authenticateFido(activity) { success: Boolean, message: String ->
                if (success) {
                    declineMfa(
                        intent,
                        auditLog,
                        AuthMethod2.FIDO
                    )
                } else {
                    showCustomMessage(message)
                }
            }
        }
    }

    /**
     * Chooses the extra step in a fixed order: a FIDO requirement first, then passcode-ignored,
     * then passcode-required, then no extra step. The checks run in a coroutine on the fragment's
     * lifecycle scope. Both !! reads throw if the audit log has no tfa.
     */
    internal fun handleMfa(intent: BasicDashboardIntent.Mfa, auditLog: AuditLogResponse) {
        lifecycleScope.launch {
            val account = AccountHolder.currentAccount()
            val isPasscodeIgnored = PasscodeKeyguardChecker.isPasscodeIgnored(
                requireContext(),
                account?.email.orEmpty()
            )
            // Changes the shared audit log object in place. Later code holding the same object,
            // including the launchers' extras, sees FIDO_PUSH.
            if (account?.userSettings?.isFidoRequiredToMfa == true) {
                auditLog.tfa!!.notificationType = AuthMethod.FIDO_PUSH
            }
            val isPasscodeRequiredToMfa = account?.userSettings?.isPasscodeRequiredToMfa == true
            val isFidoRequired = auditLog.tfa!!.notificationType == AuthMethod.FIDO_PUSH
            val isFidoActivated = AppPrefs.isFidoActivated
            // If FIDO is required but not activated, only the enable dialog appears and its
            // callback is empty. For example, isFidoRequiredToMfa true with isFidoActivated false
            // dispatches nothing.
            if (isFidoRequired && isFidoActivated) {
                if (intent is BasicDashboardIntent.Mfa.Approve) {
                    requestFidoApproval(intent, auditLog)
                } else if (intent is BasicDashboardIntent.Mfa.Decline) {
                    launchFidoDecline(intent, auditLog)
                }
            } else if (isFidoRequired && !isFidoActivated) {
                showEnableFidoDialog(requireContext()) {}
            } else if (isPasscodeIgnored) {
                if (intent is BasicDashboardIntent.Mfa.Approve) {
                    approveMfa(intent, auditLog)
                } else if (intent is BasicDashboardIntent.Mfa.Decline) {
                    declineMfa(intent, auditLog)
                }
            } else if (isPasscodeRequiredToMfa) {
                // isPasscodeRequiredToMfa can only be true when account is non-null, so this check
                // always passes here.
                if (account != null) {
                    val fragment = this@BasicDashboardFragment
                    // Secure account with fingerprint: biometrics, then the AfterSa path, which
                    // may ask for biometrics again through confirmWithBiometric. Secure account
                    // without fingerprint: the passcode screen opens only for the matching flavor,
                    // otherwise nothing happens. Non-secure account: always the passcode screen,
                    // whose result returns through approveLauncher or declineLauncher and then
                    // passes the location gate.
                    if (account.isSecure() && AppPrefs.isUserFingerprint) {
                        fragment.authenticateWithBiometrics {
                            if (intent is BasicDashboardIntent.Mfa.Approve) {
                                approveMfaAfterSa(intent, auditLog)
                            } else if (intent is BasicDashboardIntent.Mfa.Decline) {
                                declineMfaAfterSa(intent, auditLog)
                            }
                        }
                    } else if (account.isSecure()) {
                        if (FlavorPolicy.isNotAuthenticateFlavor) {
                            if (intent is BasicDashboardIntent.Mfa.Approve) {
                                fragment.openPasscodeForResult(approveLauncher, auditLog, intent)
                            } else if (intent is BasicDashboardIntent.Mfa.Decline) {
                                fragment.openPasscodeForResult(declineLauncher, auditLog, intent)
                            }
                        }
                    } else {
                        if (intent is BasicDashboardIntent.Mfa.Approve) {
                            fragment.openPasscodeForResult(approveLauncher, auditLog, intent)
                        } else if (intent is BasicDashboardIntent.Mfa.Decline) {
                            fragment.openPasscodeForResult(declineLauncher, auditLog, intent)
                        }
                    }
                }
            } else {
                // No FIDO or passcode requirement applies, so the intent goes directly to the
                // location gate.
                if (intent is BasicDashboardIntent.Mfa.Approve) {
                    approveMfa(intent, auditLog)
                } else if (intent is BasicDashboardIntent.Mfa.Decline) {
                    declineMfa(intent, auditLog)
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. The positive button runs action, which
     * defaults to a no-op, and the close button does nothing else.
     */
    private fun showDialog(message: String, okButtonText: String? = null, action: () -> Unit = {}) {
        DialogFactory.buildDialog(
            context = requireActivity(),
            message = message,
            positiveText = okButtonText,
            negativeText = LocalizedStrings.string(R.string.foreground_location_close),
            isCancelable = false,
            listener = object : DialogClickListener {
                override fun clickOk() = action()
                override fun clickCancel() {}
            }).show()
    }

    private fun handleDeeplink() {
        // Get the link from LinkDataStore
        val dataLink = LinkDataStore.pendingQuery
        // Opens the scanner only when a pending query exists; a null query leaves the dashboard as
        // is.
        dataLink?.let { openQrScanner(it) }
    }

    private fun openQrScanner(deeplink: String? = null) {
        // The request key lets the scanner's result come back to the BASIC_QR_CODE_RESULT listener
        // set in onViewCreated.
        val action = DashboardDirections.actionDashboardToQrscan(
            requestKey = BASIC_QR_CODE_RESULT,
            isBasicModeVersion = true,
            deeplink = deeplink,
        )
        findNavController().navigateSafe(action)
    }

    private fun openSettings() {
        findNavController().navigateSafe(DashboardDirections.actionDashboardToSettings(true))
    }

    private fun openWorkstation(action: ActionWorkstation) {
        val directions = DashboardDirections.actionDashboardToWorkstationDialog(
            BASIC_WORKSTATION_RESULT,
            action.workstation
        )
        findNavController().navigateSafe(directions)
    }

    private fun navigateToAuditLog(intent: ActionMfaTransaction) {
        // Passes the log's uuid and id, a false flag, and the active account's email, or an empty
        // string when no account is active.
        val item = intent.item.auditLog
        val action =
            DashboardDirections.actionDashboardToMfa(
                item.logUuid,
                item.logId,
                false,
                SdkFacade.getActiveAccount()?.email ?: ""
            )

        findNavController().navigateSafe(action)
    }

    private fun handleMfaTransactionCompleted(action: DashboardEvent.OperationResult) {
        // Only failures produce a message; successful results stay silent.
        if (!action.success) {
            showCustomMessage(
                message = action.message
            )
        }
    }

    internal fun hideRefreshing() {
        requireBinding().swipeRefresh.isRefreshing = false
    }

    private fun copyTotpAction(action: ActionCopy) {
        // While TOTPs are locked, a dialog is shown instead of copying.
        if (LockTotpState.isLockTotp()) {
            DialogFactory.buildLockedDialog(requireContext()).show()
        } else {
            val code = action.item.totp?.code
            // The code is used as both the clip label and the clip text.
            val data = ClipData.newPlainText(code, code)
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(data)
            Toast.makeText(
                context,
                LocalizedStrings.string(getString(R.string.totp_code_copied)),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Same copy as copyTotpAction, but for workstation items and without the TOTP lock check.
     */
    private fun copyTotpAction2(action: ActionCopyWorkstation) {
        val code = action.item.totp?.code
        val data = ClipData.newPlainText(code, code)
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(data)
        Toast.makeText(
            context,
            LocalizedStrings.string(getString(R.string.totp_code_copied)),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun openTotpDetails(action: ActionTotpDetails) {
        findNavController().navigateSafe(
            DashboardDirections.actionDashboardToTotpDialog(BASIC_TOTP_RESULT, action.totp)
        )
    }

    /**
     * Cancels the previous job before launching the new one, so at most one job started here is
     * tracked. The block itself does not suspend.
     */
    private fun runInScope(block: () -> Unit) {
        locationJob?.cancel()
        locationJob = lifecycleScope.launch {
            block()
        }
    }

    /**
     * Refresh state follows state.isLoading. The item list is submitted before queued events run,
     * so the events act on the new list.
     */
    internal fun renderLoaded(state: DashboardState.Loaded) = runInScope {
        // Update loading state
        requireBinding().swipeRefresh.isRefreshing = state.isLoading

        // Show items
        adapter.submitList(state.items)

        // Handle action events
        processActions(state.actions)
    }

    internal fun renderLoading(state: DashboardState.Loading) = runInScope {

        // Show loading UI
        requireBinding().swipeRefresh.isRefreshing = true

        // Show items
        adapter.submitList(state.items)
    }

    /**
     * Not wrapped in runInScope, so it leaves any job started there running. It only stops the
     * refresh indicator and handles queued events.
     */
    internal fun renderRefreshed(state: DashboardState.UserSettingLoaded) {

        // Hide refresh UI
        requireBinding().swipeRefresh.isRefreshing = false

        // Handle action events
        processActions(state.actions)
    }

    /**
     * Used for the TotpsUnlocked state. It calls setEnabled(false) on the adapter before stopping
     * refresh, submitting items and handling queued events.
     */
    internal fun renderError(state: DashboardState.TotpsUnlocked) = runInScope {

        adapter.setEnabled(false)

        // Hide loading UI
        requireBinding().swipeRefresh.isRefreshing = false

        // Show items
        adapter.submitList(state.items)

        // Handle action events
        processActions(state.actions)
    }

    /**
     * Online/offline handling is delegated to updateNetworkStatus.
     */
    internal fun renderNetworkState(state: DashboardState.NetworkState) {
        updateNetworkStatus(state.isOnline)
    }

    /**
     * Goes through each queued event and maps it to one UI effect. The string payloads passed to
     * the range updates let the adapter rebind only part of a row.
     */
    private fun processActions(actions: ActionQueue<DashboardEvent>) {
        actions.forEach { intent ->
            when (intent) {
                DashboardEvent.OpenQrScan -> openQrScanner()
                is DashboardEvent.Success -> handleMfaTransactionCompleted(intent)
                // The Idle event opens settings.
                DashboardEvent.Idle -> openSettings()
                is DashboardEvent.MfaTimeChange -> {
                    adapter.notifyItemRangeChanged(
                        intent.startMfaItemIndex,
                        intent.endMfaItemIndex,
                        "MFA_TIME_MODE"
                    )
                }

                is DashboardEvent.SecondElapsed -> {
                    adapter.notifyItemRangeChanged(
                        intent.startTotpItemIndex,
                        intent.endTotpItemIndex,
                        "TIME_MODE"
                    )
                }

                is DashboardEvent.TotpGenerated -> {
                    adapter.notifyItemRangeChanged(
                        intent.startTotpItemIndex,
                        intent.endTotpItemIndex,
                        "CODE_MODE"
                    )
                }

                is DashboardEvent.UnlockTotps -> {
                    // The adapter is given setEnabled(false) before the TOTP rows are rebound with
                    // the code payload.
                    adapter.setEnabled(false)
                    adapter.notifyItemRangeChanged(
                        intent.startTotpItemIndex,
                        intent.endTotpItemIndex,
                        "CODE_MODE"
                    )
                }

                is ActionCopy -> copyTotpAction(action = intent)
                is ActionTotpDetails -> openTotpDetails(action = intent)
                is ActionCopyWorkstation -> copyTotpAction2(action = intent)
                is ActionWorkstation -> openWorkstation(action = intent)
                is ActionMfaTransaction -> navigateToAuditLog(intent)
                // Opens an activity through openActivity, and only while the fragment is attached.
                DashboardEvent.Retry -> {
                    activity?.let { openActivity(it) }
                }

                is DashboardEvent.Dismiss,
                is DashboardEvent.Failure -> {
                    // Dismiss and Failure are both handled as OperationResult, so only a failed
                    // result shows its message.
                    handleMfaTransactionCompleted(intent as DashboardEvent.OperationResult)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 99 goes to the location provider; other codes get just the base-class
        // handling.
        if (requestCode == 99) {
            // On grant, fetchLocation runs and the pending action follows the fetch result. On
            // denial under MANDATORY, the settings dialog appears and the action stays pending.
            // Under any other policy, the action runs without location.
            viewModel.locationProvider.onPermissionResult(
                grantResults = grantResults,
                onGranted = {
                    fetchLocation()
                },
                onDenied = {
                    if (AccountHolder.currentAccount()?.userSettings?.mobileForegroundLocation == ForegroundLocation.MANDATORY) {
                        showDialog(
                            LocalizedStrings.string(R.string.foreground_location_accept_permissions_message),
                            LocalizedStrings.string(R.string.foreground_location_go_to_settings)
                        ) { requireActivity().openAppSettings() }
                    } else {
                        setUseLocation(false)
                    }
                }
            )
        }
    }

    /**
     * The flag is set before the pending action runs, so a createAuthInfo call made during that
     * action sees it. onRetry is then reset to a no-op, so a second success or error callback
     * cannot run the same action twice.
     */
    internal fun setUseLocation(useLocation: Boolean) {
        viewModel.inFlight.set(useLocation)
        viewModel.onRetry()
        viewModel.onRetry = {}
    }

    override fun onUnpairedDevice(errorType: ErrorType.DeviceUnpaired) {
        // do nothing
    }

    /**
     * Makes the adapter interactive again and clears the persisted TOTP lock flag.
     */
    private fun unlockTotps() {
        adapter.setEnabled(true)
        LockTotpState.setLockTotp(false)
    }

    private fun updateNetworkStatus(networkOnline: Boolean) {
        val view = requireBinding().noInternetView
        // Three cases: offline view visible and network back, so hide it and reload; network down,
        // so show the offline message; online and view already hidden, so do nothing.
        if (view.isVisible && networkOnline) {
            // Reload everything
            view.hide()
            viewModel.dispatch(BasicDashboardIntent.LoadData)
            return
        }
        if (!networkOnline) {
            view.showOffline(offlineText = LocalizedStrings.string(R.string.offline_view_no_network))
        }
    }

    /**
     * Hides the offline view and disposes the TOTP code and update subscriptions when the fragment
     * pauses; onResume reloads the data.
     */
    override fun onPause() {
        super.onPause()
        requireBinding().noInternetView.hide()
        TotpManager.disposeTotpSubscriptions()
        TotpManager.disposeUpdateSubscriptions()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //  0) Toolbar: menu + QR navigation icon    ────────────────────
        val toolbar = requireBinding().toolbar.toolbar
        toolbar.inflateMenu(R.menu.basic_dashboard)
        toolbar.navigationIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_qrcode)
        toolbar.setNavigationOnClickListener(::onQrScanClick)
        toolbar.setOnMenuItemClickListener(::onMenuItemSelected)
        requireBinding().toolbar.toolbarTitle.text = LocalizedStrings.string(R.string.dashboard_screen_title)

        // Observe BasicDashboardState
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Collection suspends whenever the view lifecycle drops below STARTED. An Error state
            // only stops the refresh indicator, and Empty only handles its queued events.
            viewModel.stateFlow.collect { state ->
                when (state) {
                    is DashboardState.Loaded -> renderLoaded(state)
                    is DashboardState.Loading -> renderLoading(state)
                    is DashboardState.NetworkState -> renderNetworkState(state)
                    is DashboardState.TotpsUnlocked -> renderError(state)
                    is DashboardState.UserSettingLoaded -> renderRefreshed(state)
                    is DashboardState.Error -> hideRefreshing()
                    is DashboardState.Empty -> processActions(state.actions)
                }
            }
        }

        // 1) QR-code FragmentResult
        requireActivity().supportFragmentManager.setFragmentResultListener(
            BASIC_QR_CODE_RESULT,
            this
        ) { _, result ->
            SmartQRCodeFragment.parse(result).apply(viewModel::dispatch)
        }
        // The listeners are on the activity's fragment manager with this fragment as owner. They
        // are removed when the fragment is destroyed and deliver results only while it is started.
        requireActivity().supportFragmentManager.setFragmentResultListener(
            BASIC_TOTP_RESULT,
            this
        ) { _, result ->
            val action =
                BasicTotpBottomSheetDialogFragment.readDeleteResult(result)
            viewModel.dispatch(action)
        }

        // The result is parsed into a workstation intent, which is authenticated in
        // onWorkstationResult before any command is dispatched.
        requireActivity().supportFragmentManager.setFragmentResultListener(
            BASIC_WORKSTATION_RESULT,
            this
        ) { _, result ->
            val action =
                BasicWorkstationBottomSheetDialogFragment.readResult(result)
            onWorkstationResult(action)
        }

        // 2) RecyclerView
        requireBinding().recyclerView.apply {
            // Without an item animator, the frequent payload rebinds from processActions update
            // rows without change animations.
            itemAnimator = null
            adapter = this@BasicDashboardFragment.adapter
        }

        //  AdapterDataObserver
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {

            // Scrolls only when the first inserted row is an MFA, workstation, selectable or
            // section item. For an insert at position 5 it scrolls to 4; for an insert at 0, max
            // keeps it at 0.
            override fun onItemRangeInserted(position: Int, itemCount: Int) {

                // inspect the top-most inserted item of the adapter list
                val head = adapter.currentList.getOrNull(position)
                if (head !is BasicDashboardItem.Mfa &&
                    head !is BasicDashboardItem.Workstation &&
                    head !is BasicDashboardItem.Selectable &&
                    head !is BasicDashboardItem.Section
                ) return

                // Scroll one item *above* the inserted range (if it exists)
                val target = max(position - 1, 0)
                requireBinding().recyclerView.scrollToPosition(target)
            }
        })
        //  4) Pull-to-refresh
        requireBinding().swipeRefresh.setOnRefreshListener {
            viewModel.dispatch(BasicDashboardIntent.LoadData)
        }

        // Deferred through the view's message queue, because observeToolbarSubtitle looks the
        // subtitle up in the activity's view hierarchy.
        requireBinding().root.post {
            observeToolbarSubtitle()
        }
        // 5) Handle deeplink if present
        handleDeeplink()

        // Reload when a refresh is signalled
        collectWhenStarted(TotpManager.refreshFlow) { shouldRefresh ->
            if (shouldRefresh) {
                viewModel.dispatch(BasicDashboardIntent.LoadData)
            }
        }
    }

    /**
     * Each command builds a request from the workstation id and asks for authentication first.
     * Only after that succeeds is the intent dispatched, copied with the request and the secure
     * request. Lock hands that step to WorkstationCommandLambda, while Logout and Unpair dispatch
     * inline. Any other workstation intent is ignored.
     */
    private fun onWorkstationResult(action: BasicDashboardIntent.Workstation) {
        when (action) {
            is BasicDashboardIntent.Workstation.Lock -> {
                val request = WorkstationCommandRequest(
                    action.workstation.workstation.id,
                    WorkstationCommand.LOCK
                )
                authenticateFromFragment(
                    ItsMeError("-0072"),
                    preRequestContent = request,
                    onAuthenticated = WorkstationCommandLambda(this, action, request)
                )
            }

            is BasicDashboardIntent.Workstation.Logout -> {
                val request = WorkstationCommandRequest(
                    action.workstation.workstation.id,
                    WorkstationCommand.LOGOUT
                )
                authenticateFromFragment(
                    ItsMeError("-0072"),
                    preRequestContent = request,
                    onAuthenticated = {
                        viewModel.dispatch(action.copy(request = request, secureRequest = it))
                    }
                )
            }

            is BasicDashboardIntent.Workstation.Unpair -> {
                val request = WorkstationCommandRequest(
                    action.workstation.workstation.id,
                    WorkstationCommand.UNPAIR
                )
                authenticateFromFragment(
                    ItsMeError("-0072"),
                    preRequestContent = request,
                    onAuthenticated = {
                        viewModel.dispatch(action.copy(request = request, secureRequest = it))
                    }
                )
            }

            else -> {}
        }
    }

    private fun observeToolbarSubtitle() {
        requireActivity().findViewById<ItsMeTextView>(R.id.toolbarSubtitle)
            .apply {
                viewLifecycleOwner.lifecycleScope.launch {
                }

                // The subtitle shows the number emitted by getTotpCount(true), updated for as long
                // as the view lifecycle is at least CREATED.
                viewLifecycleOwner.lifecycleScope.launchWhenCreated {
                    viewModel.getTotpCount(true).collect {
                        text = it.toString()
                    }
                }
            }
    }

    override fun onErrorNoInternet(error: ItsMeError) {
        super.onErrorNoInternet(error)
        // Treats a no-internet error as going offline, which shows the offline view.
        updateNetworkStatus(false)
    }

    /* -------------------- click handlers -------------------- */
    private fun onQrScanClick(@Suppress("UNUSED_PARAMETER") v: View) {
        viewModel.dispatch(BasicDashboardIntent.OpenQrScan)
    }

    /**
     * Only the settings item is handled here; any other item falls back to the base options
     * handling.
     */
    private fun onMenuItemSelected(mi: MenuItem): Boolean {
        return when (mi.itemId) {
            R.id.action_settings -> {
                viewModel.dispatch(BasicDashboardIntent.OpenSettings)
                true
            }
            else -> super.onOptionsItemSelected(mi)
        }
    }

    override fun onResume() {
        super.onResume()
        // A lock left over from an earlier session is cleared each time the fragment resumes.
        if (LockTotpState.isLockTotp()) unlockTotps()
        // As on the codes screen, the codes' key exists before any code is stored or read.
        KeyStoreManager.createKey("TOTP_AES_KEY_CBC", false)
        viewModel.dispatch(BasicDashboardIntent.LoadData)
    }

    internal fun showChildFragment() {
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val fragWithDealy = AccountBottomSheetDialogFragment.create()
        fragmentTransaction.add(fragWithDealy, AccountBottomSheetDialogFragment::class.java.name)
        // commitAllowingStateLoss lets the sheet be added even after state is saved, at the cost
        // of losing the transaction if the activity is then restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onSDKAlwaysError(error: ItsMeError) {
        super.onSDKAlwaysError(error)
        // Unknown and Timeout errors pick the server-offline or no-network message depending on
        // autoRefresh. Any other error shows a network-unavailable message and the server-offline
        // view.
        when (error.errorType) {
            is ErrorType.Unknown, ErrorType.Timeout -> {
                if (viewModel.autoRefresh) {
                    requireBinding().noInternetView.showOffline(
                        LocalizedStrings.string(R.string.offline_view_server_offline)
                    )
                } else {
                    requireBinding().noInternetView.showOffline(
                        offlineText = LocalizedStrings.string(R.string.offline_view_no_network)
                    )
                }
            }

            else -> {
                showCustomMessage(
                    message = LocalizedStrings.string(R.string.offline_view_network_unavailable)
                )
                requireBinding().noInternetView.showOffline(
                    offlineText = LocalizedStrings.string(R.string.offline_view_server_offline),
                )
            }
        }
    }

    /**
     * The action is stored before anything else, so whichever callback later calls setUseLocation
     * runs it. With DISABLED it runs at once without location. If permission is denied under
     * WHEN_AVAILABLE it also runs without location. Under any other policy, including a null
     * account, a denial leaves it pending.
     */
    internal fun checkLocationThen(block: () -> Unit) {
        viewModel.onRetry = block
        if (AccountHolder.currentAccount()?.userSettings?.mobileForegroundLocation != ForegroundLocation.DISABLED) {
            viewModel.locationProvider.requestLocationPermission(
                context = this,
                account = AccountHolder.currentAccount(),
                onResult = {
                    if (it) {
                        fetchLocation()
                    } else {
                        if (AccountHolder.currentAccount()?.userSettings?.mobileForegroundLocation == ForegroundLocation.WHEN_AVAILABLE) {
                            setUseLocation(false)
                        }
                    }
                }
            )
        } else {
            setUseLocation(false)
        }
    }

    /**
     * If secure storage is required and fingerprint is enabled, biometrics unlock the TOTPs. If it
     * is required without fingerprint, the prompt appears only for the matching flavor. Otherwise,
     * the passcode screen opens and its OK result unlocks the TOTPs through passcodeLauncher.
     */
    internal fun checkSecureStorage() {
        if (SdkFacade.getUserSettings()?.requireSecureStorage == true
            && AppPrefs.isUserFingerprint
        ) {
            authenticateWithBiometrics {
                viewModel.dispatch(BasicDashboardIntent.UnlockTotps)
            }
        } else if (SdkFacade.getUserSettings()?.requireSecureStorage == true) {
            if (FlavorPolicy.isNotAuthenticateFlavor) {
                showPrompt(false)
            }
        } else {
            openPasscodeForResult(passcodeLauncher)
        }
    }
}
