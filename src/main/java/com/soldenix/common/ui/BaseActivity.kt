/*
 * Serves as the abstract parent of the app's screens, wiring shared behaviour into the activity
 * lifecycle. attachBaseContext fixes the default locale first, and onCreate blocks screenshots,
 * starts location fetching and collects auth events that register the device and store a TOTP. Rx
 * subscriptions live in three buckets: the subscriptions list and onPauseDisposables are disposed
 * in onPause, and onStopDisposables is cleared in onStop, where account polling also stops after
 * starting in onStart. Each onResume subscribes to the SDK error subject and routes every error
 * type to an overridable handler. Most handlers show text through one reused AlertDialog whose
 * show and dismiss events are published on activityMessageDialogState.
 */
package com.soldenix.common.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.account.pairing.AccountUnpairer
import app.account.pairing.AppVersionCode
import app.account.pairing.DashboardPoller
import app.account.pairing.PendingTfaNotifier
import io.reactivex.schedulers.Schedulers
import app.util.collectWhenStarted
import com.bravora.android.sdk.api.errors.ErrorType
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.soldenix.common.AuthEventBus
import com.soldenix.common.DialogFactory
import com.soldenix.common.MessageDisplay
import com.soldenix.common.ServerEnvironments
import com.soldenix.common.SessionState
import com.soldenix.common.isDemoModeEnabled
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.Totp
import com.soldenix.common.ui.views.ItsMeProgressBar
import com.soldenix.style.ItsMeTextView
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.analytics.FirebaseAnalytics
import app.ui.listeners.DialogClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import app.account.SdkFacade
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.logging.Logger
import app.audit2.toSHA256
import app.totp.convert.TotpType
import prefs.AppPrefs
import prefs.PrefsStore
import crypto.KeyStoreManager
import secureauth.android.token.R
import navigation.ActivityNavigator
import app.watermark.WatermarkOverlay
import app.totp2.TotpManager
import java.util.Locale

abstract class BaseActivity : BaseActivity2(), MessageDisplay {

    companion object {

        private val TAG = BaseActivity::class.java.name
    }

    /**
     * The single message dialog. showCustomMessage reuses it while it is showing, and
     * createCustomMessageDialog replaces it otherwise, so at most one message dialog is open at a
     * time.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Disposed in onPause by disposeAll. Entries are never removed, so the list keeps growing with
     * each onResume.
     */
    private var subscriptions = mutableListOf<Disposable>()

    protected var layoutRoot: ViewGroup? = null

    protected var progressLoading: ItsMeProgressBar? = null

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * clear() disposes the contained disposables but leaves the container reusable, so the same
     * instances serve every stop and pause cycle.
     */
    private val onStopDisposables: CompositeDisposable = CompositeDisposable()
    private val onPauseDisposables: CompositeDisposable = CompositeDisposable()


    val pollingUseCase = DashboardPoller()

    /**
     * Read in onCreate, so a subclass must already hold its value when super.onCreate runs, for
     * example through an overriding initializer.
     */
    protected open var preventFetchingLocationFromBase = false

    /**
     * Once set by restrictDeviceUnpairFromBase it is never reset, and DeviceUnpaired errors are
     * then ignored for the life of this activity.
     */
    private var restrictDeviceUnpair = false

    /**
     * Adds the watermark over layoutRoot, so it only has a target after initViews has stored a
     * root.
     */
    private fun createFlavorTag() {
        // The click listener toggles between the environments and recreates the activity only when
        // switching is allowed; otherwise it is an empty lambda, so the watermark still accepts
        // clicks but does nothing.
        val onClickCallback = if (AppPrefs.instance.localPrefs.canSwitchEnvironment()) {
            {
                AppPrefs.instance.localPrefs.setAlternateEnvironment(!AppPrefs.instance.localPrefs.isAlternateEnvironment())
                recreate()
            }
        } else {
            {}
        }
        WatermarkOverlay.addWatermark(
            context = this,
            layoutRoot = layoutRoot,
            clickListener = onClickCallback
        )
    }

    /**
     * Runs on the IO dispatcher inside lifecycleScope, so the work is cancelled if the activity is
     * destroyed before it finishes.
     */
    private fun createTotp(userRegisterResponse: UserRegisterResponse) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // An encrypted secret is decrypted with the RSA key stored under the account
                // alias. If decryption yields null, the plain totpSecret from the response is
                // kept.
                val data =
                    if (userRegisterResponse.encryptedTotpSecret.isNullOrBlank()) {
                        userRegisterResponse
                    } else {
                        val decryptedTotpSecret = KeyStoreManager.decryptRsa(
                            userRegisterResponse.accountAlias.orEmpty(),
                            userRegisterResponse.encryptedTotpSecret.orEmpty()
                        )
                        userRegisterResponse.copy(totpSecret = decryptedTotpSecret ?: userRegisterResponse.totpSecret)
                    }

                // Both a title and a secret are required; when either is missing, nothing is
                // stored and no error is logged.
                if (data.totpTitle.isNullOrBlank()) return@launch

                if (data.totpSecret.isNullOrBlank()) return@launch

                // The title is split on ':' into issuer and account, so "Issuer:alice" gives title
                // "Issuer" and account "alice". A title without ':' makes splittedTitle[1] throw,
                // which the catch logs, and no TOTP is saved.
                val splittedTitle = data.totpTitle!!.split(":")
                KeyStoreManager.createKey("TOTP_AES_KEY_CBC", false)
                val encryptSecret: String? = KeyStoreManager.encryptAes(
                    keyAlias = "TOTP_AES_KEY_CBC",
                    initialText = data.totpSecret!!
                )
                // The secret is stored only in AES-encrypted form. If encryption returns null, the
                // method stops without saving.
                val encryptedSecretCodeFinal = encryptSecret ?: return@launch
                val plainTextDecrypted: String? = data.totpSecret
                // The id is the Base64 of the SHA-256 string of the plain secret, so the same
                // secret always produces the same id.
                val sdid = plainTextDecrypted?.toSHA256()?.toByteArray()
                val unique_id = Base64.encodeToString(sdid, Base64.NO_WRAP)
                val totp = Totp(
                    id = unique_id,
                    title = splittedTitle[0],
                    account = splittedTitle[1],
                    encryptedSecret = encryptedSecretCodeFinal,
                    sequence = 0,
                    type = TotpType.TOTP,
                    pairingUid = data.pairingUid
                )

                TotpManager.instance.saveTotp(totp) {
                    Logger.info(message = "Totp added for new paired user")
                }
            } catch (ex: Exception) {
                Logger.error(ex, "SecurityUtil.Key.TOTP_AES_KEY_CBC")
            }
        }
    }

    /**
     * Registers with the SDK using the invitation code from AuthEventBus.tokenFlow and device
     * details from Build. A TOTP is created only when the response reports success.
     */
    private fun doUserSilentRegistration(invitationCode: String) {
        val serverEnvironment = ServerEnvironments.createDefaultConfig()
        val subscription = SdkFacade.register(
            qrCode = invitationCode,
            os = "android",
            appVersion = AppVersionCode.getVersionCode().toString(),
            deviceModel = Build.MODEL,
            deviceBrand = Build.BRAND,
            osVersion = Build.VERSION.RELEASE,
            packageName = "secureauth.android.token",
            appKey = serverEnvironment.appKey,
            serverUrl = serverEnvironment.url
        )
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.newThread())
            .subscribe { apiResponse ->
                if (apiResponse.success) {
                    createTotp(apiResponse.data)
                }
            }
        // Disposed in onStop, so a response that arrives after the activity stops is dropped and
        // no TOTP is created.
        subscription.manageUntilStopped()
    }

    /**
     * Disposes without removing entries; disposing an already disposed Disposable is skipped by
     * the isDisposed check.
     */
    protected fun disposeAll() {
        for (disposable in subscriptions) {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    /**
     * Add a subscription to BaseActivity's [subscriptions], which are all disposed inside of the onPause() method.
     */
    open fun addDisposable(disposable: Disposable?) {
        if (disposable != null) {
            subscriptions.add(disposable)
        }
    }

    /**
     * A rendezvous channel, so each send suspends until a collector receives it. Sends run in
     * lifecycleScope and are therefore abandoned when the activity is destroyed.
     */
    private val activityMessageDialogStateChannel = Channel<MessageDialogState>()

    private fun setMessageDialogState(messageDialogState: MessageDialogState) {
        lifecycleScope.launch { activityMessageDialogStateChannel.send(messageDialogState) }
    }

    /**
     * Decides whether initViews adds the watermark.
     */
    protected abstract var showFlavorTag: Boolean

    /**
     * A flow that notifies its subscribers when a dialog shown by this activity is shown or dismissed.
     */
    val activityMessageDialogState: Flow<MessageDialogState> = activityMessageDialogStateChannel.receiveAsFlow()

    /**
     * Subclasses call this after inflating their layout. Both values are later used by the
     * watermark, the progress handling and onSDKAlwaysError.
     */
    fun initViews(layoutRoot: ViewGroup? = null, progressLoading: ItsMeProgressBar? = null) {
        this.layoutRoot = layoutRoot
        this.progressLoading = progressLoading

        if (showFlavorTag) {
            createFlavorTag()
        }
    }

    /**
     * Disposed by the clear() in onPause.
     */
    fun Disposable.manageUntilPaused() = onPauseDisposables.add(this)

    /**
     * Disposed by the clear() in onStop.
     */
    fun Disposable.manageUntilStopped() = onStopDisposables.add(this)

    private val viewModel: BaseActivityViewModel by viewModels()

    /**
     * Init Firebase analytics instance, prevent screenshots and set up location updating.
     *
     * If [preventFetchingLocationFromBase] is true, this activity's location will not be updated when it's created
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // FLAG_SECURE stops screenshots and screen recording of every subclass screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        // Fetch location unless [preventFetchingLocationFromBase] is true
        if (!preventFetchingLocationFromBase) {
            // Location is fetched only while permission is granted. Continuous updates start only
            // if the first fetched location was reported acceptable.
            collectWhenStarted(viewModel.locationProvider.permissionState) { hasLocationPermissionGranted ->
                if (hasLocationPermissionGranted) {
                    viewModel.locationProvider.fetchLocationAndBroadcast { locationWasAcceptable ->
                        // Begin subscribing to location updates if possible
                        if (locationWasAcceptable) {
                            viewModel.locationProvider.subscribeToLocationUpdates(lifecycleScope)
                        }
                    }
                }
            }
        }

        // Each emitted token triggers a separate registration.
        collectWhenStarted(AuthEventBus.tokenFlow) {
            doUserSilentRegistration(it)
        }
        // Every emission shows the update-required message, and its button closes all activities
        // of the task through finishAffinity.
        collectWhenStarted(AuthEventBus.boolFlow) {
            showCustomMessage(LocalizedStrings.string(getString(R.string.start_system_requirements_a_new_version_of_it_sme_is_available_please_update_the_application))) {
                this.finishAffinity()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismissing here keeps the dialog from outliving its window.
        alertDialog?.dismiss()
    }

    /**
     * Does nothing by default.
     */
    open fun onErrorUnknown(itsMeError: ItsMeError) {
    }

    /**
     * Unlike the other handlers, this one shows the SDK's own message after the code instead of a
     * localized string.
     */
    open fun onErrorTimeout(itsMeError: ItsMeError) {
        Logger.warn("$itsMeError")
        showCustomMessage("${itsMeError.getCode()}${itsMeError.getMessage()}")
    }

    open fun onErrorNoInternet(itsMeError: ItsMeError) {
        Logger.warn("$itsMeError")
        showCustomMessage("${itsMeError.getCode()}${LocalizedStrings.string(getString(R.string.error_check_your_internet_connection))}")
    }

    open fun onErrorHttpException(itsMeError: ItsMeError) {
        Logger.warn("$itsMeError")
        showCustomMessage("${itsMeError.getCode()}${LocalizedStrings.string(getString(R.string.error_http_exception))}")
    }

    open fun onErrorDateTime(itsMeError: ItsMeError) {
        Logger.warn("$itsMeError")
        showCustomMessage("${itsMeError.getCode()}${LocalizedStrings.string(getString(R.string.error_date_time))}")
    }

    open fun onErrorUsingSdk(itsMeError: ItsMeError) {
        Logger.warn("$itsMeError")
        showCustomMessage("${itsMeError.getCode()}${LocalizedStrings.string(getString(R.string.error_using_sdk))}")
    }

    open fun onResponse418(itsMeError: ItsMeError) {
        Logger.warn("$itsMeError")
        showCustomMessage("${itsMeError.getCode()}${LocalizedStrings.string(getString(R.string.error_http_418))}")
    }

    /**
     * Shows the same localized text as onResponse500.
     */
    open fun onResponseUnknown(itsMeError: ItsMeError) {
        Logger.warn("$itsMeError")
        showCustomMessage("${itsMeError.getCode()}${LocalizedStrings.string(getString(R.string.error_http_500))}")
    }

    open fun onResponse404(itsMeError: ItsMeError) {
        Logger.warn("$itsMeError")
        showCustomMessage("${itsMeError.getCode()}${LocalizedStrings.string(getString(R.string.error_http_404))}")
    }

    open fun onResponse500(itsMeError: ItsMeError) {
        Logger.warn("$itsMeError")
        showCustomMessage("${itsMeError.getCode()}${LocalizedStrings.string(getString(R.string.error_http_500))}")
    }

    open fun onResponse401(itsMeError: ItsMeError) {
        Logger.warn("$itsMeError")
        showCustomMessage("${itsMeError.getCode()}${LocalizedStrings.string(getString(R.string.error_http_401))}")
    }

    /**
     * Removes the account only locally, then navigates according to how many accounts remain.
     */
    open fun onUnpairedDevice(deviceUnpaired: ErrorType.DeviceUnpaired) {
        Logger.warn("${deviceUnpaired.responseCode}")
        lifecycleScope.launch {
            AccountUnpairer.unpairAccount(
                onlyLocal = true,
                account = deviceUnpaired.itsMeAccount
            ) {
                openScreenAfterUnpair()
            }
        }
    }

    /**
     * Opens the home screen while accounts remain, otherwise the pairing screen.
     */
    internal fun openScreenAfterUnpair() {
        // Launched in lifecycleScope so the account count can be read without blocking the main
        // thread.
        lifecycleScope.launch {
            if (SdkFacade.countAccounts() > 0) {
                val intent = ActivityNavigator.homeIntent(this@BaseActivity)
                // These flags clear the current task, so the home screen becomes its only activity
                // and Back cannot return here.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            } else {
                if (Build.VERSION.SDK_INT >= 33) {
                    // When no accounts remain on API 33 or higher, a flag is saved for the
                    // notification permission before the pairing screen opens.
                    PrefsStore.setPermissionFlag("android.permission.POST_NOTIFICATIONS", true)
                }
                ActivityNavigator.openPairingScreen(this@BaseActivity)
            }
        }
    }

    /**
     * Called after most specific handlers so that any error hides the loading indicator. Unknown
     * errors skip it, and DeviceUnpaired errors skip it as well.
     */
    open fun onSDKAlwaysError(itsMeError: ItsMeError) {
        progressLoading?.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // This disposes the SDK error subscription made in onResume, so each resume creates
        // exactly one live error subscription.
        disposeAll()
        onPauseDisposables.clear()
    }

    /**
     * Init a [Disposable] inside of onResume that represents API errors to SDK calls.
     * This uses [SdkFacade.errorSubject] to handle API errors the same way for every activity.
     *
     * BaseActivity handles SDK errors by listening to a subject in SDK and showing a message.
     * Activities override `fun onResponse###()` when there's a unique response code.
     *
     * To do something where the error is handled and in the child activity also do something:
     * ```
     * override fun onResponseUnknown(itsMeError : ItsMeError) {
     *     super.onResponseUnknown(itsMeError)
     *     // Do something here
     * }
     * ```
     *
     * Errors are observed on AndroidSchedulers.mainThread().
     */
    override fun onResume() {
        super.onResume()

        // The error type is matched case by case. Unknown only calls onErrorUnknown, which does
        // nothing by default, Generic only hides the progress bar, and unlisted types are ignored.
        SdkFacade.errorSubject.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe { itsMeError ->
                when (itsMeError.errorType) {
                    ErrorType.NoInternet -> {
                        onErrorNoInternet(itsMeError)
                        onSDKAlwaysError(itsMeError)
                    }
                    ErrorType.Timeout -> {
                        onErrorTimeout(itsMeError)
                        onSDKAlwaysError(itsMeError)
                    }
                    ErrorType.HttpException -> {
                        onErrorHttpException(itsMeError)
                        onSDKAlwaysError(itsMeError)
                    }
                    ErrorType.Unknown -> {
                        onErrorUnknown(itsMeError)
                    }
                    ErrorType.UsingSdk -> {
                        onErrorUsingSdk(itsMeError)
                        onSDKAlwaysError(itsMeError)
                    }
                    ErrorType.Generic -> {
                        onSDKAlwaysError(itsMeError)
                    }
                    ErrorType.Http401 -> {
                        onResponse401(itsMeError)
                        onSDKAlwaysError(itsMeError)
                    }
                    is ErrorType.DeviceUnpaired -> {
                        // The cast repeats the `is` check above it and cannot fail here.
                        if(!restrictDeviceUnpair) {
                            onUnpairedDevice(itsMeError.errorType as ErrorType.DeviceUnpaired)
                        }
                    }
                    ErrorType.Http404 -> {
                        onResponse404(itsMeError)
                        onSDKAlwaysError(itsMeError)
                    }
                    ErrorType.Http418 -> {
                        onResponse418(itsMeError)
                        onSDKAlwaysError(itsMeError)
                    }
                    ErrorType.Http500 -> {
                        onResponse500(itsMeError)
                        onSDKAlwaysError(itsMeError)
                    }
                    ErrorType.HttpUnknown -> {
                        onResponseUnknown(itsMeError)
                        onSDKAlwaysError(itsMeError)
                    }
                    ErrorType.DateTime -> {
                        onErrorDateTime(itsMeError)
                        onSDKAlwaysError(itsMeError)
                    }
                    else -> {
                    }
                }
            }.also(::addDisposable)

        // Runs on every resume, so the lock status is refreshed each time the screen comes back.
        viewModel.fetchDeviceLockStatus()
    }

    /**
     * Signals the location switch when demo mode is off and starts account polling.
     */
    override fun onStart() {
        super.onStart()
        // The location switch signal is skipped in demo mode, while polling starts in both modes.
        if (!isDemoModeEnabled()) {
            SessionState.locationSwitchSubject.onNext(true)
        }
        // Paired with stopPolling in onStop, so polling runs only while the activity is visible.
        pollingUseCase.startAccountPolling()
    }

    override fun onStop() {
        super.onStop()

        onStopDisposables.clear()

        pollingUseCase.stopPolling()
    }

    fun restrictDeviceUnpairFromBase() {
        restrictDeviceUnpair = true
    }

    /**
     * Must be called by a subclass. repeatOnLifecycle runs the block again each time the activity
     * starts, and manageUntilStopped disposes the subscription in onStop, so one subscription
     * exists per started period.
     */
    protected fun observeAuditLogs() {
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                pollingUseCase.auditLogResults
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Each polling result shows its pending items through PendingTfaNotifier.
                        PendingTfaNotifier.showPendingTfa(this@BaseActivity, it.items)
                    }.manageUntilStopped()
            }

        }
    }

    /**
     * Show a dialog with given [message] text and an optional [actionButtonText]. If [actionButtonText] is null, a default button text is used.
     * You can optionally give an [actionCallback] that's called when the action button is pressed.
     */
    override fun showCustomMessage(
        message: String?,
        actionButtonText: String?,
        actionCallback: (() -> Unit)?
    ) {
        // Returns quietly for a destroyed activity or a null or blank message, so callers may pass
        // unchecked text.
        if (isDestroyed) return
        if (message.isNullOrBlank()) return
        val actionButton = actionButtonText ?: LocalizedStrings.string(R.string.app_main_dialog_default_button_text)
        try {
            // A showing dialog keeps its window and gets the new message and button. SHOWING is
            // emitted again even though the dialog was already visible.
            if (alertDialog?.isShowing == true) {
                setMessageDialogState(MessageDialogState.SHOWING)
                alertDialog?.setMessage(message)
                alertDialog?.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    actionButton
                ) { _, which ->
                    if (which == -1) {
                        actionCallback?.invoke()
                        setMessageDialogState(MessageDialogState.DISMISSED)
                        alertDialog?.dismiss()
                    }
                }
            } else {
                createCustomMessageDialog(this, message, actionButton, actionCallback)
            }
        } catch (e: Exception) {
            createCustomMessageDialog(this, message, actionButton, actionCallback)
        }
    }

    private fun createCustomMessageDialog(
        context: BaseActivity,
        message: String?,
        actionButton: String?,
        actionCallback: (() -> Unit)?
    ) {
        // Dismisses any previous dialog first so that two message dialogs never stack.
        alertDialog?.dismiss()
        context.setMessageDialogState(MessageDialogState.SHOWING)
        // Not cancelable, so only the OK button, which runs the callback, closes it; the cancel
        // listener does nothing.
        alertDialog = DialogFactory.buildDialog(
            context = context,
            message = message,
            positiveText = actionButton,
            isCancelable = false,
            listener = object : DialogClickListener {
                override fun clickOk() {
                    actionCallback?.invoke()
                    context.setMessageDialogState(MessageDialogState.DISMISSED)
                    alertDialog?.dismiss()
                }

                override fun clickCancel() {
                }
            },
            positiveColor = ContextCompat.getColor(context, R.color.color_primary_accent))
        alertDialog?.show()
    }

    /**
     * Toggle [progressLoading] visibility on or off. Show a dialog with given [message] if it's provided.
     */
    override fun showProgressBar(
        isLoading: Boolean,
        message: String?,
        duration: Int?,
        maxLines: Int?,
        useSnackbar: Boolean
    ) {
        if (isDestroyed) return
        // The visibility is toggled only when initViews supplied a progress bar.
        progressLoading?.visibility = if (isLoading) View.VISIBLE else View.GONE
        // A non-null message is shown as a dialog. A blank message is dropped by
        // showCustomMessage.
        if (message != null) {
            showCustomMessage(message)
        }
    }

    /**
     * LocalizedStrings must be initialised before its language list is searched. The stored
     * languageId is compared with the lowercase country of each locale, so a locale with country
     * "BE" matches "be". With no match, the first language becomes the process-wide default.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        LocalizedStrings.init(newBase)
        val selectedLanguage = LocalizedStrings.languages.find { lang ->
            lang.locale.country.lowercase() == AppPrefs.instance.languageId
        } ?: LocalizedStrings.languages.first()
        Locale.setDefault(selectedLanguage.locale)
    }

    fun setupToolbar(
        showBackButton: Boolean,
        title: String,
        showToolbar: Boolean
    ) {
        // Passes an empty subtitle, which the full overload hides.
        setupToolbar(showBackButton, SpannableStringBuilder(title), showToolbar, "")
    }

    fun setupToolbar(
        showBackButton: Boolean,
        title: SpannableStringBuilder,
        showToolbar: Boolean,
        subtitle: String?
    ) {
        // The layout must contain toolbar, toolbarTitle and toolbarSubtitle. Non-null typed
        // lookups of missing views would fail here.
        val toolbar: MaterialToolbar = findViewById(R.id.toolbar)
        val tvToolbarTitle = findViewById<ItsMeTextView>(R.id.toolbarTitle)
        val tvToolbarSubtitle = findViewById<ItsMeTextView>(R.id.toolbarSubtitle)
        if(!showToolbar) {
            toolbar.visibility = View.GONE
        } else{
            toolbar.visibility = View.VISIBLE
            setSupportActionBar(toolbar)
            // The built-in title is turned off because the title and subtitle are shown in the
            // custom text views.
            supportActionBar?.setDisplayShowTitleEnabled(false)
            if (showBackButton) {
                toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material))
                toolbar.setNavigationContentDescription(LocalizedStrings.string(R.string.main_toolbar_back_content_description))
                // Back in the toolbar finishes only this activity.
                toolbar.setNavigationOnClickListener {
                    finish()
                }
            }
            if (!title.isBlank()) {
                tvToolbarTitle.visibility = View.VISIBLE
                tvToolbarTitle.text = title
            } else {
                tvToolbarTitle.visibility = View.GONE
            }
            if (!subtitle.isNullOrBlank()) {
                tvToolbarSubtitle.visibility = View.VISIBLE
                tvToolbarSubtitle.text = subtitle
            } else {
                tvToolbarSubtitle.visibility = View.GONE
            }
        }
    }
}
