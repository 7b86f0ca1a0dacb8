/*
 * Decides where the app goes at launch or when a link arrives: into pairing, through a login check
 * of each paired account, or on to the main screen. handleIntent stores link data in fields.
 * onResume then calls routeAfterSignIn for a device integrity check, which leads to
 * loadAccountsAndProceed. That step picks a pairing screen or calls checkDeviceSafety and
 * checkAccounts, which end in openMain, offline mode or an error dialog. The flags
 * offlineFallback, loadingAccounts, deviceCheckSkipped and pendingResumeCheck carry state between
 * these asynchronous callbacks, so the order in which they are set and cleared matters.
 */
package com.soldenix.common.ui.start

import app.utils.Analytics
import mainthread.MainThreadSchedulers
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.errors.ErrorType
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.soldenix.common.BuildConfig
import com.soldenix.common.DialogFactory
import crypto.KeyStoreManager
import com.soldenix.common.ServerEnvironments
import com.soldenix.common.SessionManager
import com.soldenix.common.isDemoModeEnabled
import com.soldenix.common.isLocationTrackingEnabled
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseActivity
import com.soldenix.common.ui.EmptyActivity
import com.soldenix.common.ui.pair.PairFragment
import com.soldenix.common.ui.pair.PairInviteFragment
import com.soldenix.common.ui.pair.PairNavigator
import com.soldenix.common.ui.pair.PairUrlFragment
import com.soldenix.common.ui.pair.additional_pair.PairOOBActivity
import com.soldenix.common.ui.pair.parseInvitationCode
import app.totp.convert.FragmentId
import app.totp.convert.RootDetector
import app.ui.binding.StartBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.listeners.DialogClickListener
import app.location.LocationFetcher
import logcat.LogcatWriter
import navigation.ActivityNavigator
import account.migration.LegacyOtpUri
import app.account.pairing.AppVersionCode
import app.account.pairing.CurrentEmailProvider
import app.account.pairing.CurrentPairingUidProvider
import app.account.pairing.AppVersionName
import app.account.pairing.LinkDataStore
import reporting.CrashReporting
import restrictions.RestrictionManager
import app.account.SdkFacade
import secureauth.android.token.R
import server.ServerErrorCode
import startup.StartupTasks
import app.ui.dialog.ViewState
import prefs.UserSettings
import tracing.PairingTrace
import app.util.isLaunchedFromHistory
import com.soldenix.common.ui.viewbinding.viewBinding

class StartActivity : BaseActivity(), PairNavigator {
    override var showFlavorTag = true

    override var preventFetchingLocationFromBase = true

    private val binding by viewBinding(StartBinding::inflate)
    private val viewModel: StartViewModel by viewModels()
    /**
     * Set only after a failed result from the activity with request code 4097. onResume reads it
     * once with getAndSet(false), so only the next resume waits before routing again.
     */
    private val pendingResumeCheck = AtomicBoolean(false)

    /**
     * Once set, checkLocationRequirement returns at once without calling its onContinue callback.
     */
    private var deviceCheckSkipped = false

    /**
     * Posts to the main thread first, then lets the view model's startup gate run the action when
     * the gate is ready. The action therefore never runs synchronously inside the caller.
     */
    private fun runWhenViewModelReady(action: () -> Unit) {
        MainThreadSchedulers.post {
            viewModel.startupGate.runWhenReady(action)
        }
    }

    private fun onTryConnectClicked(v: View) {
        // Clears the offline flag so that a failure in the retried account check can show its
        // error dialog again.
        offlineFallback = false
        checkDeviceSafety()
    }

    override fun showProgressBar(
        showMessage: Boolean,
        message: String?,
        duration: Int?,
        maxLines: Int?,
        showAsSnackbar: Boolean
    ) {
        // With no fragment in the container, the activity's own loading overlay is used, and
        // message, duration, maxLines and snackbar mode are ignored. The small spinner shows only
        // when showMessage is true. Once a fragment is shown, the base class handles progress.
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
            binding.layoutLoading.visibility = View.VISIBLE
            binding.progressLoadingSmall.visibility =
                if (showMessage) View.VISIBLE else View.GONE
        } else {
            super.showProgressBar(showMessage, message, duration, maxLines, showAsSnackbar)
        }
    }

    override fun onSDKAlwaysError(error: ItsMeError) {
        // Ignore superclass behavior in Start screen
    }

    override fun onErrorNoInternet(error: ItsMeError) {
        // Ignore superclass behavior in Start screen
    }

    override fun onErrorDateTime(error: ItsMeError) {
        // Ignore superclass behavior in Start screen
    }

    private var dialog: AlertDialog? = null
    /**
     * True while checkAccounts is still looking for an account that passes the login check. Once
     * it is false, the remaining accounts in that loop are skipped.
     */
    private var loadingAccounts = false
    /**
     * Set when the server is reported unavailable, so that later failures in the same check do not
     * open the error dialog.
     */
    private var offlineFallback = false

    private fun showPairErrorMessage() {
        LogcatWriter.e(TAG, "7 - something went wrong on itsmesdk")
        // Dropping the pending code stops onResume from starting the invitation flow again for the
        // same link.
        pendingInvitationCode = null
        val message = LocalizedStrings.string(getString(R.string.pair_invalid_qr_code))
        showCustomMessage(message)
        Analytics.track(
            "PAIR",
            Bundle().apply {
                putString("PAIR_TYPE", "DEEP_LINKING")
                putString("DESCRIPTION", "success false")
            }
        )
    }

    private fun replaceFragment(fragment: Fragment) {
        // Each fragment is tagged with its class name. The progress overlay is then cleared in
        // both forms: through the override, and directly by hiding layoutLoading.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragmentContainer,
                fragment,
                fragment::class.java.name
            )
            .commit()
        showProgressBar(false)
        binding.layoutLoading.visibility = View.GONE
    }

    private fun bindLabels() {
        binding.btnTryConnect.text = LocalizedStrings.string(getString(R.string.start_try_again))

        if (isDemoModeEnabled()) {
            binding.textCopyright.text = getString(R.string.jpmc_copyright_text)
            binding.textViewVersion.text = getString(R.string.jpmc_version_text, "25.1.21")
        } else {
            binding.textCopyright.text = LocalizedStrings.string(getString(R.string.start_copyright))
        }
    }

    private fun showErrorDialog(message: String, title: String? = null) {
        // The loading layout is restored with the retry button visible and the small spinner
        // hidden, even when a dialog is already open.
        showLoadingState()
        // At most one error dialog exists at a time. Repeated failures while it is open only
        // refresh the loading layout. onDismiss clears the field, so a later failure can show a
        // new one.
        if (dialog != null) return
        dialog = DialogFactory.createNoInternetDialog(
            this,
            message,
            title,
            onclickListener = object : DialogClickListener {
                // Cancel retries the whole device and account check.
                override fun clickCancel() {
                    dialog = null
                    offlineFallback = false
                    checkDeviceSafety()
                }

                // OK opens the offline code screen instead.
                override fun clickOk() {
                    offlineFallback = false
                    openOfflineMode()
                }
            },
            onDismiss = { dialog = null }
        )
        dialog?.show()
    }

    override fun onRegistered(userRegisterResponse: UserRegisterResponse) {
        // PairOOBActivity receives the registration response, with the secret already decrypted
        // where possible by registerInvitationCode.
        startActivity(Intent(this, PairOOBActivity::class.java).apply {
            putExtra("ARG_USER_REGISTER_RESPONSE", userRegisterResponse)
        })
    }

    private fun showServerUrlNotAllowed(callback: () -> Unit = {}) {
        // The dialog cannot be cancelled, so the callback runs only through the OK button.
        DialogFactory.buildDialog(
            this,
            message = LocalizedStrings.string(R.string.pair_server_url_not_allowed),
            positiveText = LocalizedStrings.string(R.string.pair_invalid_qr_code_btn_ok),
            isCancelable = false,
            listener = object : DialogClickListener {
                override fun clickCancel() = Unit

                override fun clickOk() {
                    callback.invoke()
                }
            },
        ).show()
    }

    private fun showFingerprintChanged() {
        showProgressBar(false)
        // Non-cancelable, and neither button runs any extra code. The dialog only informs; the
        // restriction on unpairing is applied before it, in onResume.
        DialogFactory.buildDialog(
            this,
            message = LocalizedStrings.string(R.string.start_fingerprint_dialog_changed_or_reset),
            positiveText = LocalizedStrings.string(R.string.start_fingerprint_dialog_btn_ok),
            isCancelable = false,
            listener = object : DialogClickListener {
                override fun clickCancel() = Unit

                override fun clickOk() = Unit

            },
        ).show()
    }

    private fun showIntegrityError(result: RootDetector.TamperCheckResult) {
        showProgressBar(false)
        // The invalid-app fragment takes over the container. Since the container is then occupied,
        // later progress calls go to the base class.
        replaceFragment(InvalidAppFragment.newInstance(result))
    }

    private fun showLoadingState() {
        binding.layoutLoading.visibility = View.VISIBLE
        binding.btnTryConnect.visibility = View.VISIBLE
        binding.progressLoadingSmall.visibility = View.GONE
    }

    /**
     * Runs once integrity has passed, or when an invitation code is pending. It records crash
     * keys, then waits for the view model gate and picks the first matching route.
     */
    private fun loadAccountsAndProceed() {
        StartupTasks.run(this)
        CrashReporting.setCustomKey("Device-ID", CurrentPairingUidProvider.getPairingUid())
        CrashReporting.setCustomKey("Email", CurrentEmailProvider.getCurrentEmail())
        showProgressBar(true)
        runWhenViewModelReady {
            // A pending invitation code takes priority over every other route. It is verified, and
            // nothing else in this block runs.
            pendingInvitationCode?.let {
                verifyInvitationCode(it)
                return@runWhenViewModelReady
            }
            // A workstation link with no paired account cannot be used. The user is told so, and
            // the stored link is cleared so the message does not repeat, but routing continues
            // below.
            if (!SdkFacade.isRegistered() && !LinkDataStore.pendingQuery.isNullOrEmpty()) {
                // A workstation QR code was opened while no account is paired
                DialogFactory.buildDialog(
                    this,
                    message = LocalizedStrings.string(R.string.pair_invalid_qr_code_workstation_qrcode),
                    positiveText = LocalizedStrings.string(R.string.pair_invalid_qr_code_btn_ok),
                    isCancelable = true
                ).show()
                LinkDataStore.clear()
            }
            // A legacy OTP URI from handleIntent opens the URL pairing screen, prefilled with its
            // OTP URL and account name.
            saUri?.let { uri ->
                showPairUrlScreen(uri.otpUrl, uri.accountName)
                return@runWhenViewModelReady
            }
            // A server URL from the restriction manager also sends an unpaired device to URL
            // pairing.
            val savedServer = RestrictionManager(this).getServerUrl()
            if (!SdkFacade.isRegistered() && !savedServer.isNullOrBlank()) {
                showPairUrlScreen(savedServer)
                return@runWhenViewModelReady
            }
            // If a fragment is already shown, for example after returning to the activity, it is
            // kept and only the spinner is hidden. Otherwise the account check starts.
            if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) != null) {
                showProgressBar(false)
            } else {
                checkDeviceSafety()
            }
        }
    }

    /**
     * Filled by handleIntent from the query of a link whose path contains "invitation". For a link
     * such as .../invitation?abc, the value is "abc". It is cleared after registration, on a
     * pairing error, and on a failed pairing result.
     */
    private var pendingInvitationCode: String? = null
    /**
     * Set by handleIntent for a legacy OTP URI, or null when parsing throws
     * UnsupportedOperationException.
     */
    private var saUri: LegacyOtpUri? = null

    fun verifyInvitationCode(invitationCode: String) {
        showProgressBar(true)
        PairingTrace.start()
        // A code that parses successfully goes to the pairing screen with the environment it
        // resolved to. One that does not parse is sent to SDK registration as a QR code. A parse
        // error shows the invalid QR message.
        parseInvitationCode(
            invitationCode,
            onResult = { success, environment ->
                if (success) {
                    ActivityNavigator.openPairing(this, invitationCode, environment)
                } else {
                    registerInvitationCode(invitationCode)
                }
            },
            onError = { showPairErrorMessage() }
        )
    }

    private fun registerInvitationCode(invitationCode: String) {
        // Registration always uses the default server environment's URL and app key.
        val config = ServerEnvironments.createDefaultConfig()
        // The request runs on the io scheduler and its result is delivered on the main thread. The
        // disposable is kept by the base class through addDisposable.
        val d = SdkFacade.register(
            qrCode = invitationCode,
            os = "android",
            appVersion = AppVersionCode.getVersionCode().toString(),
            deviceModel = Build.MODEL,
            deviceBrand = Build.BRAND,
            osVersion = Build.VERSION.RELEASE,
            packageName = "secureauth.android.token",
            serverUrl = config.url,
            appKey = config.appKey
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                PairingTrace.stop()
                // Both outcomes clear the pending code and link data, so onResume will not
                // register the same link twice.
                pendingInvitationCode = null
                LinkDataStore.clear()
                Analytics.track(
                    "PAIR",
                    Bundle().apply {
                        putString("PAIR_TYPE", "DEEP_LINKING")
                        // The analytics flag combines both success fields. It reads "success true"
                        // only when the outer result and the inner data both report success.
                        putString("DESCRIPTION", "success " + (result.success && result.data.success))
                    }
                )
                if (result.success) {
                    Analytics.onPaired()
                    LogcatWriter.e(TAG, "Signup register with success")
                    val encryptedTotpSecret = result.data.encryptedTotpSecret
                    // The secret is decrypted with RSA under the account alias, or an empty alias
                    // when none is given. If decryption returns null, the plain totpSecret from
                    // the response is kept.
                    val response = if (encryptedTotpSecret.isNullOrBlank()) {
                        result.data
                    } else {
                        val decryptedSecret = KeyStoreManager.decryptRsa(
                            result.data.accountAlias ?: "",
                            encryptedTotpSecret
                        )
                        result.data.copy(totpSecret = decryptedSecret ?: result.data.totpSecret)
                    }
                    onRegistered(response)
                } else {
                    pendingInvitationCode = null
                    LinkDataStore.clear()
                    // Messages are chosen in order: the internet message for NoInternet, then the
                    // server's own message, then the generic invalid QR text. For example,
                    // NoInternet together with a server message still shows the internet text.
                    val message = if (result.data.errorType != null && result.data.errorType == ErrorType.NoInternet) {
                        "" + LocalizedStrings.string(R.string.error_check_your_internet_connection)
                    } else if (!result.data.message.isNullOrBlank()) {
                        result.data.message ?: ""
                    } else {
                        LocalizedStrings.string(R.string.pair_invalid_qr_code)
                    }
                    LogcatWriter.e(TAG, "Signup register failed")
                    // The server URL message is compared by enum name. It gets a blocking dialog,
                    // and routing continues only after OK.
                    if (result.data.message == ServerErrorCode.SERVER_URL_NOT_ALLOWED.name) {
                        showServerUrlNotAllowed { showHomeOrPairing() }
                    } else {
                        showCustomMessage(message)
                        // Other failures show the message and route after 3000 ms, leaving the
                        // user time to read it.
                        lifecycleScope.launch {
                            delay(3000L)
                            showHomeOrPairing()
                        }
                    }
                }
            }, {
                showPairErrorMessage()
            })
        addDisposable(d)
    }

    /**
     * An existing fragment with the same tag is reused instead of being recreated, and then put
     * into the container again. The same pattern is used by showPairUrlScreen and onSkip.
     */
    fun showPairFragment() {
        (supportFragmentManager
            .findFragmentByTag(PairInviteFragment.className)
            ?.let { it as PairInviteFragment }
            ?: run { PairInviteFragment.newInstance() })
            .also {
                replaceFragment(it)
            }
    }

    /**
     * The URL and name reach only a newly created fragment. A reused one keeps the arguments it
     * was created with.
     */
    override fun showPairUrlScreen(url: String?, name: String?) {
        (supportFragmentManager
            .findFragmentByTag(PairUrlFragment.getTag())
            ?.let { it as PairUrlFragment }
            ?: run {
                PairUrlFragment.newInstance(
                    url,
                    name
                )
            })
            .also {
                replaceFragment(it)
            }
    }

    override fun onSkip() {
        (supportFragmentManager
            .findFragmentByTag(PairFragment.TAG)
            ?.let { it as PairFragment }
            ?: run { PairFragment.newInstance() })
            .also {
                replaceFragment(it)
            }
    }

    /**
     * Cancelling pairing returns to URL pairing when location tracking is enabled, otherwise to
     * invite pairing.
     */
    override fun onCancel() {
        when {
            isLocationTrackingEnabled() -> {
                showPairUrlScreen()
            }
            else -> {
                showPairFragment()
            }
        }
    }

    private fun routeAfterSignIn() {
        showProgressBar(true)
        // Test builds skip the integrity check and go straight to loading accounts.
        if (BuildConfig.TEST) {
            loadAccountsAndProceed()
            return
        }
        // Any result other than DEVICE_OK is reported with its enum name and blocks the app with
        // the invalid-app screen.
        RootDetector.checkDeviceIntegrity(this) { result ->
            when (result) {
                RootDetector.TamperCheckResult.DEVICE_OK -> loadAccountsAndProceed()
                else -> {
                    Analytics.track(
                        "DEVICE_SAFETY_STATUS",
                        Bundle().apply {
                            putString("DESCRIPTION", result.name)
                        }
                    )
                    showIntegrityError(result)
                }
            }
        }
    }

    private fun checkLocationRequirement(account: ItsMeAccount?, onContinue: () -> Unit) {
        if (deviceCheckSkipped) return
        // A location is needed only when the provider says so. A granted permission fetches a
        // location, and requestLocation then continues to the main screen itself. A refused
        // permission calls onContinue directly.
        if (viewModel.locationProvider.isLocationRequired.value) {
            viewModel.locationProvider.checkPermission(this, account = account) { granted ->
                if (granted) {
                    requestLocation()
                } else {
                    onContinue.invoke()
                }
            }
        } else {
            onContinue.invoke()
        }
    }

    private fun checkDeviceSafety() {
        binding.btnTryConnect.visibility = View.GONE
        showProgressBar(true)
        if (SdkFacade.isRegistered()) {
            checkAccounts()
        } else {
            onSkip()
        }
    }

    private fun checkAccounts() {
        lifecycleScope.launch {
            // The active account is checked first. The union removes duplicates, and the other
            // accounts exclude the active one by pairing UID, so each account is checked once.
            val currentAccounts = listOfNotNull(SdkFacade.getActiveAccount())
            val otherAccounts = SdkFacade.loadAllAccounts().filter { it.pairingUId != SdkFacade.getActiveAccount()?.pairingUId }
            val accounts = currentAccounts.union(otherAccounts).toMutableList()
            loadingAccounts = true
            // Each checkLoginFlow collection suspends, so accounts are checked in order. The first
            // success, or a ServerUnavailable error, sets loadingAccounts to false, and the rest
            // are skipped. With accounts A, B and C: if A fails, B is tried; if B succeeds, C is
            // never checked.
            accounts.forEachIndexed { index, account ->
                if (loadingAccounts) {
                    SdkFacade.checkLoginFlow(
                        "android",
                        AppVersionName.getVersionName(),
                        Build.MODEL,
                        Build.BRAND,
                        Build.VERSION.RELEASE,
                        "secureauth.android.token",
                        AppVersionCode.getVersionCode().toString(),
                        account = account,
                        onException = { error ->
                            if (error.errorType is ErrorType.ServerUnavailable) {
                                loadingAccounts = false
                                offlineFallback = true
                                showProgressBar(false)
                                currentAccount = account
                                checkLocationRequirement(currentAccount) { clearPairingAndLaunch() }
                            } else if (index == accounts.lastIndex) {
                                loadingAccounts = false
                                if (!offlineFallback) {
                                    when (error.errorType) {
                                        ErrorType.Timeout, ErrorType.NoInternet -> {
                                            currentAccount = account
                                            checkLocationRequirement(currentAccount) { clearPairingAndLaunch() }
                                        }

                                        else -> showErrorDialog(
                                            LocalizedStrings.string(R.string.mfa_error_an_unexpected_error_occurred_try_again)
                                        )
                                    }
                                }
                            }
                        }
                    ).collect { result ->
                        if (!result.success) {
                            // A failed check matters only for the last account. Its server message
                            // is shown if it is not blank, otherwise the generic error.
                            if (index == accounts.lastIndex) {
                                loadingAccounts = false
                                if (!offlineFallback) {
                                    result.data.message?.takeIf { it.isNotBlank() }?.let { showErrorDialog(it) }
                                        ?: showErrorDialog(
                                            LocalizedStrings.string(R.string.mfa_error_an_unexpected_error_occurred_try_again)
                                        )
                                }
                            }
                        } else {
                            showProgressBar(false)
                            loadingAccounts = false
                            // A mandatory update shows a message that closes every activity in the
                            // task when dismissed.
                            if (result.data.updateMandatory) {
                                showCustomMessage(
                                    LocalizedStrings.string(getString(R.string.start_system_requirements_a_new_version_of_it_sme_is_available_please_update_the_application))
                                ) {
                                    finishAffinity()
                                }
                            } else {
                                // User settings are fetched in full before continuing. The account
                                // is then reloaded by pairing UID so the primary account set at
                                // launch is current.
                                SdkFacade.fetchCombineUserSettings().collect {}
                                currentAccount = SdkFacade.getAccountByPairingUid(account.pairingUId)
                                checkLocationRequirement(currentAccount) { clearPairingAndLaunch() }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun clearPairingAndLaunch() {
        // Resets the session, then makes the checked account primary when one was chosen, before
        // the main screen starts.
        SessionManager.reset()
        currentAccount?.let { SdkFacade.primaryAccount = it }
        openMain()
    }

    private fun openMain() {
        CrashReporting.setCustomKey("Device-ID", CurrentPairingUidProvider.getPairingUid())
        CrashReporting.setCustomKey("Email", CurrentEmailProvider.getCurrentEmail())
        ActivityNavigator.basicMode = UserSettings.isBasicModeEnabled()
        val intent = ActivityNavigator.mainIntent(this)
        // The new task and cleared back stack stop the user from going back to this screen from
        // the main one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        layoutRoot?.setBackgroundColor(ContextCompat.getColor(this, R.color.color_primary_dark))
        finish()
    }

    /**
     * Offline mode opens the TOTP fragment inside EmptyActivity with an offline flag. This
     * activity is not finished, so it stays below.
     */
    private fun openOfflineMode() {
        val bundle = Bundle().apply {
            putBoolean("PARAM_OFFLINE_MODE", true)
        }
        val intent = Intent(this, EmptyActivity::class.java)
        intent.putExtra("param_toolbar", false)
        intent.putExtra("param_fragment", FragmentId.FRAG_TOTP)
        intent.putExtra("param_bundle", bundle)
        startActivity(intent)
    }

    private fun requestLocation() {
        // Success and failure both continue to the main screen. A location failure does not block
        // launch.
        viewModel.locationProvider.fetchLocation(
            lifecycleScope,
            onSuccess = { clearPairingAndLaunch() },
            onError = { clearPairingAndLaunch() }
        )
    }

    private fun showHomeOrPairing() {
        if (SdkFacade.isRegistered()) {
            openMain()
        } else {
            onSkip()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only non-OK results for request code 4097 are handled here. Everything else, including a
        // failure with no error message, goes to the base class.
        if (requestCode == 4097 && resultCode != RESULT_OK) {
            showProgressBar(true)
            // Pending data is dropped and the next resume waits before routing, so the message can
            // be read first.
            pendingResumeCheck.set(true)
            pendingInvitationCode = null
            LinkDataStore.clear()
            data?.extras?.getString("ERROR_MESSAGE")?.also {
                if (it == ServerErrorCode.SERVER_URL_NOT_ALLOWED.name) {
                    showServerUrlNotAllowed()
                } else {
                    // The view model is told a dialog is showing, and told again when it is
                    // dismissed.
                    viewModel.setState(ViewState.SHOWING)
                    showCustomMessage(it) {
                        viewModel.setState(ViewState.DISMISSED)
                    }
                }
                // When a message was shown, the base class does not get this result.
                return
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        when (supportFragmentManager.findFragmentById(R.id.fragmentContainer)) {
            is PairFragment -> super.onBackPressed()
            is PairInviteFragment, is PairUrlFragment -> onSkip()
            else -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The light theme is used only in demo mode and when the resource flag allows it.
        setTheme(
            if (isDemoModeEnabled() && resources.getBoolean(R.bool.theme_light)) {
                R.style.LightTheme
            } else {
                R.style.DarkTheme
            }
        )

        setContentView(binding.root)
        initViews(binding.container, binding.progressLoading)
        showProgressBar(true)
        bindLabels()
        intent?.extras?.let {
            showFingerprintError = it.getBoolean("ARG_SHOW_FINGERPRINT_ERROR", false)
        }
        // An intent reopened from recents is not handled again, so an old link is not replayed.
        if (!intent.isLaunchedFromHistory()) {
            handleIntent(intent)
        }
        binding.btnTryConnect.setOnClickListener { v -> onTryConnectClicked(v) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // New links are parsed here. onResume then decides the route.
        handleIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // The location provider is released on every pause.
        viewModel.locationProvider.release()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 99 is handled as the location permission result. A denial sets
        // deviceCheckSkipped, so later location checks return without calling their onContinue,
        // and then launches the main screen.
        if (requestCode == 99) {
            viewModel.locationProvider.onPermissionResult(
                grantResults,
                onGranted = { requestLocation() },
                onDenied = {
                    deviceCheckSkipped = true
                    clearPairingAndLaunch()
                }
            )
        }
    }

    /**
     * Read from the launch intent extras in onCreate. It is cleared after the first resume, so the
     * dialog appears only once.
     */
    private var showFingerprintError = false

    override fun onResume() {
        super.onResume()
        if (showFingerprintError) {
            restrictDeviceUnpairFromBase()
            showFingerprintError = false
            showFingerprintChanged()
        }
        when {
            // An invitation code skips the integrity check and goes straight to loading accounts,
            // where it is verified.
            pendingInvitationCode != null -> {
                loadAccountsAndProceed()
            }

            else -> lifecycleScope.launch {
                when {
                    // After a failed pairing result, routing waits 3000 ms. Otherwise it starts at
                    // once.
                    pendingResumeCheck.getAndSet(false) -> {
                        delay(3000L)
                        routeAfterSignIn()
                    }

                    else -> routeAfterSignIn()
                }
            }
        }
    }

    private fun handleIntent(intent: Intent?) {
        // Intents without a data URI leave all state unchanged.
        val data = intent?.data ?: return

        // Legacy OTP URIs are kept only in saUri and not stored as link data.
        if (LegacyOtpUri.isOtpUri(data)) {
            saUri = try {
                LegacyOtpUri(data)
            } catch (e: UnsupportedOperationException) {
                LogcatWriter.d(e, "Unsupported operation on SA Uri")
                null
            }
            return
        }

        LinkDataStore.store(data)
        // Any exception while reading the path or query leaves no pending code. The link data is
        // still stored.
        pendingInvitationCode = try {
            data.path?.let { path ->
                if (path.contains("invitation")) data.query else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The account chosen by the login check, made primary by clearPairingAndLaunch.
     */
    private var currentAccount: ItsMeAccount? = null

    companion object {
        val TAG: String = StartActivity::class.java.name
    }

}
