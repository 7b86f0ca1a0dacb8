/*
 * Shows the FIDO screen. When AppPrefs marks FIDO as activated, the screen loads FIDO push
 * transactions and lists them in a RecyclerView, split into pending and recent groups; otherwise
 * it shows an enable panel. Enabling either opens an authenticators screen (UAF 1.0) or runs
 * registerFido2, which registers with AccepttoFIDO and then authenticates and submits an enroll
 * request through fidoEnroll. Disabling runs disableFido, then fidoUnEnroll, then deregisterFido2.
 * The mutable expandableItems list is given to the adapter once, so each later change to it is
 * followed by notifyDataSetChanged, and network calls run on the IO scheduler with results handled
 * on the main thread.
 */
package com.soldenix.common.ui.fido

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import app.accountlist.ExpandableItemAdapter
import app.account.SdkFacade
import app.account.AuthMethod
import app.account.AuthMethod2
import app.ui.binding.EnableFidoBinding as FragmentFidoHomeBinding
import app.idle.IdleTimer
import app.ui.listeners.AuthenticateListener
import app.ui.listeners.DialogClickListener
import app.payload.SecureResult
import prefs.AppPrefs
import app.totp.convert.TransactionStatus
import fido.protocol.FidoVersion
import secureauth.android.token.R

import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.FidoEnrollRequest
import com.bravora.android.sdk.api.models.request.MfaApproveRequest
import com.bravora.android.sdk.api.models.request.MfaDeclineRequest
import com.bravora.android.sdk.api.models.response.TransactionResponse
import com.bravora.fidoandroidclient.core.AccepttoFIDO
import com.soldenix.common.DialogFactory
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.ExpandableHeader
import com.soldenix.common.model.ExpandableItem
import com.soldenix.common.model.ExpandableLoading
import com.soldenix.common.ui.BaseActivity
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.fingerprint.authenticateFromFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import com.google.android.material.appbar.MaterialToolbar

import app.ui.helpers.navController

import app.logging.Logger

import app.utils.Analytics
import app.utils.FidoAuthHelper

import app.ui.helpers.navigate

/**
 * Works in two kinds of host. Inside FidoActivity it moves between screens with the nav
 * controller. Inside any other activity it starts FidoActivity with a boolean extra instead.
 */
class FidoHomeFragment : BaseFragment(R.layout.fragment_fido_home) {

    /**
     * Holds the last successful fetch result, replaced wholesale by fetchData and read by
     * displayFidoHistory and displayNoDataView. It starts empty, so the panel rule in
     * displayNoDataView sees no transactions until a fetch succeeds.
     */
    private var transactions = listOf<TransactionResponse>()

    private val binding: FragmentFidoHomeBinding by viewBinding(FragmentFidoHomeBinding::bind)
    /**
     * Backs the adapter and holds header rows, transaction rows or one loading row. The same
     * instance is passed to ExpandableItemAdapter, so it is only mutated in place and never
     * reassigned.
     */
    private val expandableItems = mutableListOf<ExpandableItem<*>>()

    /**
     * Builds an approve request for one audit log entry and passes it through
     * authenticateFromFragment. The approval is submitted only after that yields a secure request,
     * sent paired with the original request as a SecureResult.
     */
    private fun acceptMfa(auditLogUuid: String, auditLogId: String) {
        val request = MfaApproveRequest(
            auditLogUuid,
            auditLogId,
            AuthMethod2.REGULAR
        )
        authenticateFromFragment(
            ItsMeError("-0023"),
            preRequestContent = request,
            onAuthenticated = { secureRequest ->
                addDisposable(
                    SdkFacade.approveMfa(SecureResult(request, secureRequest))
                        .observeOn(MainThreadSchedulers.mainThread())
                        .subscribeOn(IoScheduler.io())
                        .subscribe { data ->
                            IdleTimer.setIdle(true)
                            // A successful response triggers a refetch and logs MFA_TYPE as
                            // "APPROVED successful"; a failed one logs "APPROVED failed" and
                            // leaves the list as it is.
                            val result = if (data.success) {
                                fetchData()
                                "successful"
                            } else {
                                "failed"
                            }
                            // Add new analytic event for Mfa Accepted result
                            val bundle = Bundle().apply {
                                putString("MFA_TYPE", "APPROVED $result")
                                putString("DESCRIPTION", data.data.message)
                            }
                            Analytics.logEvent("MFA", bundle)
                        }
                )
            }
        )
    }

    /**
     * Runs the helper's FIDO check against the host activity and reports the outcome to callback,
     * showing the helper's error text on failure. If the fragment has no activity, callback is
     * never invoked.
     */
    private fun acceptWithFido(callback: (Boolean) -> Unit) {
        activity?.let {
            FidoAuthHelper.authenticateFido(it) { isAuthenticated, errorMessage ->
                if (isAuthenticated) {
                    callback.invoke(true)
                } else {
                    showCustomMessage(errorMessage)
                    callback.invoke(false)
                }
            }
        }
    }

    /**
     * Undoes setupLightStatusBar. With the dark theme it sets the dark background colour on the
     * status bar; otherwise it clears the light status bar flag.
     */
    private fun clearLightStatusBar(activity: Activity) {
        if (resources.getBoolean(R.bool.theme_dark)) {
            activity.window.statusBarColor =
                ContextCompat.getColor(activity, R.color.color_background_dark)
        } else {
            var flags: Int = activity.window.decorView.systemUiVisibility
            // Masks out only the light status bar bit, so every other system UI flag keeps its
            // value.
            flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            activity.window.decorView.systemUiVisibility = flags
        }
    }

    /**
     * Mirrors acceptMfa with a decline request and its own error code. Analytics records "REJECTED
     * successful" or "REJECTED failed" along with the server message.
     */
    private fun declineMfa(auditLogUuid: String, auditLogId: String) {
        val request = MfaDeclineRequest(
            auditLogUuid,
            auditLogId,
            AuthMethod2.REGULAR
        )
        authenticateFromFragment(
            ItsMeError("-0024"),
            preRequestContent = request,
            onAuthenticated = { secureRequest ->
                addDisposable(
                    SdkFacade.declineMfa(SecureResult(request, secureRequest))
                        .observeOn(MainThreadSchedulers.mainThread())
                        .subscribeOn(IoScheduler.io())
                        .subscribe { data ->
                            IdleTimer.setIdle(true)
                            val result = if (data.success) {
                                fetchData()
                                "successful"
                            } else {
                                "failed"
                            }
                            // Add new analytic event for Mfa Rejected result
                            val bundle = Bundle().apply {
                                putString("MFA_TYPE", "REJECTED $result")
                                putString("DESCRIPTION", data.data.message)
                            }
                            Analytics.logEvent("MFA", bundle)
                        }
                )
            }
        )
    }

    /**
     * Removes the device FIDO registration for the user id built by FidoAuthHelper. It is reached
     * after a successful server unenroll in fidoUnEnroll and after a failed enroll submission in
     * fidoEnroll.
     */
    private fun deregisterFido2() {

        activity?.let { activity ->
            AccepttoFIDO.deregister(activity, FidoAuthHelper.buildFidoUserId(), object : UAFCallback<String?> {
                override fun onError(errorResponse: ErrorResponse) {

                    // Matches the SDK error code by its enum name. Only NETWORK_ERROR opens the
                    // unenroll no-internet dialog and stops the spinner; any other code shows a
                    // message.
                    if (errorResponse.errorCode.name == "NETWORK_ERROR") {
                        showNoInternetDialogOnUnenroll()
                        showProgressBar(false)
                    } else {
                        showCustomMessage(
                            LocalizedStrings.string(R.string.fido_dialog_internet_unenroll_title),
                            LocalizedStrings.string(getString(R.string.fido_disable_snackbar_btn))
                        )
                    }
                    Logger.info("Error on deregister [${errorResponse.errorDescription}]")
                }

                override fun onResponse(response: String?) {
                    val message = "Deregister response [$response]"

                    // Save that disable accetpto fido
                    AppPrefs.setFidoActivated(false)
                    showCustomMessage(
                        message = LocalizedStrings.string(getString(R.string.fido_disabled)),
                        actionButtonText = LocalizedStrings.string(getString(R.string.fido_disable_snackbar_btn))
                    ) {
                        // Empties the list and refreshes the adapter, then recreates the host
                        // activity so the screen is built again with the flag now false.
                        expandableItems.clear()
                        binding.rvFido.adapter?.notifyDataSetChanged()
                        this@FidoHomeFragment.activity?.recreate()
                        Logger.info(message)
                    }
                }
            })
        }
    }

    /**
     * Asks for confirmation in a non-cancelable dialog with a red positive button. Only the
     * positive button continues to fidoUnEnroll, and cancel does nothing.
     */
    private fun disableFido() {
        context?.let { context ->
            val title = LocalizedStrings.string(R.string.fido_disable_fido_title)
            val description = LocalizedStrings.string(R.string.fido_disable_fido_description)
            val disableButton = LocalizedStrings.string(R.string.fido_disable_btn_disable)
            val cancelButton = LocalizedStrings.string(R.string.fido_disable_btn_cancel)
            DialogFactory.buildDialog(
                context,
                title,
                description,
                disableButton,
                cancelButton,
                isCancelable = false,
                listener = object : DialogClickListener {
                    override fun clickOk() {
                        fidoUnEnroll()
                    }

                    override fun clickCancel() {}
                },
                positiveColor = ContextCompat.getColor(context, R.color.color_red)
            ).show()
        }
    }

    /**
     * Rebuilds expandableItems from transactions, adding each group's header only when that group
     * is non-empty. Example: three transactions, two pending and one not, give five rows: pending
     * header, two pending rows, recent header, one row. Nothing is touched when the fragment is
     * not visible.
     */
    private fun displayFidoHistory() {
        if (!isVisible) return
        // Runs before the list is rebuilt so the enable panel matches the new transactions even
        // when both groups turn out empty.
        displayNoDataView()

        expandableItems.clear()

        // A missing or blank status counts as pending
        fun TransactionResponse.isPendingFido(): Boolean {
            // Copying status to a local lets the compiler treat it as non-null after the blank
            // check. A non-blank status must equal a TransactionStatus constant name once
            // uppercased, so "pending" becomes PENDING; Enum.valueOf throws
            // IllegalArgumentException for any other name.
            val currentStatus = status
            return currentStatus.isNullOrBlank() ||
                TransactionStatus.valueOf(currentStatus.uppercase()) == TransactionStatus.PENDING
        }

        if (transactions.any { it.isPendingFido() }) {
            expandableItems.add(
                ExpandableItem(ExpandableHeader(LocalizedStrings.string(getString(R.string.fido_header_pending_fido_transactions))))
            )
            transactions
                .filter { it.isPendingFido() }
                .forEach { expandableItems.add(ExpandableItem(it)) }
        }

        if (transactions.any { !it.isPendingFido() }) {
            expandableItems.add(
                ExpandableItem(ExpandableHeader(LocalizedStrings.string(getString(R.string.fido_header_recent_fido_transactions))))
            )
            transactions
                .filter { !it.isPendingFido() }
                .forEach { expandableItems.add(ExpandableItem(it)) }
        }

        // The whole list was replaced, so the adapter is told everything changed rather than given
        // item ranges.
        binding.rvFido.adapter?.notifyDataSetChanged()
        showProgressBar(false)
    }

    private fun displayNoDataView() {
        // The panel shows only when there are no transactions and FIDO is not activated locally.
        // An activated user with an empty history sees an empty list instead.
        binding.clEnableFido.isVisible = transactions.isEmpty() && !AppPrefs.isFidoActivated
    }

    /**
     * Starts the refresh spinner, and adds a single loading row when the list is empty so the
     * RecyclerView is not blank. If rows already exist they stay on screen until new data replaces
     * them.
     */
    private fun fetchData() {
        showProgressBar(true)
        if (expandableItems.isEmpty()) {
            expandableItems.add(ExpandableItem(ExpandableLoading()))
        }
        addDisposable(SdkFacade.fetchTransactions(
            lastTransactionId = "0",
            size = "30",
            authProvider = AuthMethod.FIDO_PUSH
        ).observeOn(MainThreadSchedulers.mainThread()).subscribeOn(IoScheduler.io()).subscribe {
            if (it.success) {
                // The new list replaces the old one. Any loading row goes away because
                // displayFidoHistory clears expandableItems before refilling it.
                transactions = it.items
                displayFidoHistory()
            } else {
                // On failure, transactions keep their previous value, the spinner stops and a
                // message is shown.
                showProgressBar(false)
                showCustomMessage("")
            }
        })
    }

    /**
     * Submits the enroll request authenticated in registerFido2. Success sets the activated flag
     * and opens the success screen; failure removes the device registration through
     * deregisterFido2.
     */
    private fun fidoEnroll(request: SecureResult<Unit>) {
        showProgressBar(true)
        addDisposable(
            SdkFacade.submitUnitRequest(request)
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(IoScheduler.io())
                .subscribe { data ->
                    if (data.success) {
                        // The flag is set before any navigation, so the next screen and this one's
                        // later resume read FIDO as active.
                        AppPrefs.setFidoActivated(true)

                        activity?.let { activity ->
                            if (activity is FidoActivity) {
                                navigate(
                                    navController(),
                                    FidoHomeFragmentDirections.actionFidoHomeFragmentToFidoSuccessFragment()
                                )
                            } else {
                                // Outside FidoActivity, the success screen is requested through
                                // the ARG_SHOW_SUCCESS_SCREEN_AS_ROOT extra on a new FidoActivity.
                                val intent = Intent(activity, FidoActivity::class.java).apply {
                                    putExtra("ARG_SHOW_SUCCESS_SCREEN_AS_ROOT", true)
                                }
                                startActivity(intent)
                            }
                        }
                    } else {
                        deregisterFido2()
                    }
                }
        )
    }

    /**
     * Authenticates an enroll request carrying false, then submits Unit paired with the secure
     * request. Only a successful server response goes on to device deregistration, and the spinner
     * stops in both cases while deregistration continues asynchronously.
     */
    private fun fidoUnEnroll() {
        authenticateFromFragment(
            ItsMeError("-0076"),
            preRequestContent = FidoEnrollRequest(false),
            onAuthenticated = { secureRequest ->
                showProgressBar(true)
                addDisposable(SdkFacade.submitVoidRequest(SecureResult(Unit, secureRequest))
                    .observeOn(MainThreadSchedulers.mainThread())
                    .subscribeOn(IoScheduler.io())
                    .subscribe { data ->
                        if (data.success) {
                            deregisterFido2()
                        }
                        showProgressBar(false)
                    }
                )
            }
        )
    }

    /**
     * Registers with the FIDO SDK first and enrolls on the server second. Only the success
     * callback leads to authenticating an enroll request carrying true, whose result goes to
     * fidoEnroll.
     */
    private fun registerFido2() {
        showProgressBar(true)
        activity?.let { activity ->
            AccepttoFIDO.registerForFido2(activity, FidoAuthHelper.buildFidoUserId(), object : UAFCallback<Boolean?> {
                override fun onError(errorResponse: ErrorResponse) {
                    // Uses the same NETWORK_ERROR name check as deregisterFido2, but shows the
                    // enroll variant of the dialog; the activated flag is forced to false for
                    // every error.
                    if (errorResponse.errorCode.name == "NETWORK_ERROR") {
                        showNoInternetDialogOnEnroll()
                        showProgressBar(false)
                    } else {
                        showCustomMessage(
                            LocalizedStrings.string(R.string.fido_dialog_internet_enroll_title),
                            LocalizedStrings.string(getString(R.string.fido_disable_snackbar_btn))
                        )
                    }
                    Logger.error("Error on register [${errorResponse.errorDescription}]")
                    AppPrefs.setFidoActivated(false)
                }

                override fun onResponse(response: Boolean?) {
                    Logger.info("Register response [$response]")
                    // Qualified with this@FidoHomeFragment because the call sits inside the
                    // anonymous callback object.
                    this@FidoHomeFragment.authenticateFromFragment(
                        ItsMeError("-0075"),
                        preRequestContent = FidoEnrollRequest(true),
                        onAuthenticated = { secureRequest ->
                            showProgressBar(false)
                            fidoEnroll(SecureResult(Unit, secureRequest))
                        }
                    )
                }
            })
        }
    }

    /**
     * Passes each static label through LocalizedStrings at runtime, replacing the texts set in the
     * layout. It is called once per view creation, from onActivityCreated.
     */
    private fun setUIStrings() {
        binding.tvAcceptoTitle.text = LocalizedStrings.string(getString(R.string.fido_acceptto_r))
        binding.tvFidoTitle.text = LocalizedStrings.string(getString(R.string.fido_fido_authenticator))
        binding.tvFidoDescription.text =
            LocalizedStrings.string(getString(R.string.fido_now_you_can_enable_a_fido2_pin_biometric_authenticator_inside_it_sme_and_authorize_your_mfa_requests))
        binding.ivFidoHome.contentDescription = LocalizedStrings.string(getString(R.string.fido_fido_home_image))

        binding.tvEnableDescription.text =
            LocalizedStrings.string(getString(R.string.fido_would_you_like_to_enable_acceptto_s_fido_authenticator))
        binding.btnEnableFido.text = LocalizedStrings.string(getString(R.string.fido_enable))
    }

    /**
     * Attaches the adapter over the shared expandableItems list. Every later update mutates that
     * list and notifies the adapter instead of creating a new one.
     */
    private fun setupAdapter() {
        binding.rvFido.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ExpandableItemAdapter(
                expandableItems,
                object : AuthenticateListener {
                    override fun onDecline(position: Int) {
                        val transaction = expandableItems[position].item as TransactionResponse
                    }

                    override fun onAuthenticate(position: Int) {
                        val transaction = expandableItems[position].item as TransactionResponse
                    }

                    // An expired pending item triggers a full refetch, which rebuilds both groups
                    // from the server result.
                    override fun onPendingTransactionExpired() {
                        fetchData()
                    }
                })
        }
    }

    /**
     * Counterpart of clearLightStatusBar. With the dark theme it puts the primary colour on the
     * status bar; otherwise it ORs in the light status bar flag, keeping every other flag.
     */
    private fun setupLightStatusBar(activity: Activity) {
        if (resources.getBoolean(R.bool.theme_dark)) {
            activity.window.statusBarColor =
                ContextCompat.getColor(activity, R.color.color_primary)
        } else {
            var flags: Int = activity.window.decorView.systemUiVisibility
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            activity.window.decorView.systemUiVisibility = flags
        }
    }

    /**
     * Acts only when the host is a BaseActivity, and shows the back button only inside
     * FidoActivity. When activated, it sets a partly bold titled toolbar on the primary colour,
     * applies the light status bar and starts a fetch. When not activated, it sets an empty-titled
     * toolbar on the dark background.
     */
    private fun setupScreenTheme() {
        activity?.let {
            if (it is BaseActivity) {
                val isFidoActivity = it is FidoActivity
                if (AppPrefs.isFidoActivated) {

                    val text =
                        SpannableStringBuilder(LocalizedStrings.string(getString(R.string.fido_screen_title)))
                    // Bolds from character index 9 to the end of the localized title and leaves
                    // the first nine characters plain. setSpan throws when the title is shorter
                    // than nine characters.
                    text.setSpan(StyleSpan(Typeface.BOLD), 9, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                    it.setupToolbar(
                        showBackButton = isFidoActivity,
                        title = text,
                        showToolbar = true,
                        subtitle = LocalizedStrings.string(getString(R.string.fido_toolbar_subtitle))
                    )
                    it.findViewById<MaterialToolbar>(R.id.toolbar)
                        .setBackgroundColor(ContextCompat.getColor(it, R.color.color_primary))

                    setupLightStatusBar(it)

                    // Each resume while activated starts a fresh fetch from here.
                    fetchData()
                } else {

                    it.setupToolbar(showBackButton = isFidoActivity, title = "", showToolbar = true)

                    it.findViewById<MaterialToolbar>(R.id.toolbar)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                it,
                                R.color.color_background_dark
                            )
                        )
                    clearLightStatusBar(it)
                }
            }
        }
    }

    /**
     * Shows the list and refresh layout, or the enable panel, purely from the activated flag.
     * displayNoDataView later applies the panel rule with the transaction count added.
     */
    private fun setupUI() {

        // Check if need to reload data
        if (AppPrefs.isFidoActivated && expandableItems.isNotEmpty()) {
            // Rebinds rows kept from before the pause. setupScreenTheme has already started a
            // refetch when the flag is set, so this only redraws the existing rows until that
            // fetch returns.
            binding.rvFido.adapter?.notifyDataSetChanged()
        }

        binding.rvFido.isVisible = AppPrefs.isFidoActivated
        binding.clEnableFido.isVisible = !AppPrefs.isFidoActivated
        binding.swipeRefresh.isVisible = AppPrefs.isFidoActivated
    }

    /**
     * Shown from onResume when the server reports the user as enrolled while the local flag is
     * false. It has a single button and cannot be dismissed by tapping outside.
     */
    private fun showEnableFidoDialog() {
        DialogFactory.buildDialog(
            requireContext(),
            LocalizedStrings.string((R.string.fido_dialog_server_enabled_title)),
            LocalizedStrings.string(R.string.fido_dialog_server_enabled_description),
            LocalizedStrings.string(R.string.fido_dialog_server_enabled_btn_ok),
            isCancelable = false,
            listener = object : DialogClickListener {
                override fun clickOk() {
                }

                override fun clickCancel() {}
            }
        ).show()
    }

    /**
     * Non-cancelable dialog for enroll network failures. It is opened from registerFido2's error
     * callback and from onErrorNoInternet for code -0075.
     */
    private fun showNoInternetDialogOnEnroll() {
        DialogFactory.buildDialog(
            requireContext(),
            LocalizedStrings.string(R.string.fido_dialog_internet_enroll_title),
            LocalizedStrings.string(R.string.fido_dialog_internet_enroll_description),
            LocalizedStrings.string(R.string.fido_dialog_internet_enroll_btn_ok),
            isCancelable = false,
            listener = object : DialogClickListener {
                override fun clickOk() {
                }

                override fun clickCancel() {}
            }
        ).show()
    }

    /**
     * Unenroll counterpart, opened from deregisterFido2's error callback and from
     * onErrorNoInternet for code -0076.
     */
    private fun showNoInternetDialogOnUnenroll() {
        DialogFactory.buildDialog(
            requireContext(),
            LocalizedStrings.string(R.string.fido_dialog_internet_unenroll_title),
            LocalizedStrings.string(R.string.fido_dialog_internet_unenroll_description),
            LocalizedStrings.string(R.string.fido_dialog_internet_unenroll_btn_ok),
            isCancelable = false,
            listener = object : DialogClickListener {
                override fun clickOk() {
                }

                override fun clickCancel() {}
            }
        ).show()
    }

    /**
     * Wires the views each time they are created: localized texts, the enable button,
     * pull-to-refresh and the adapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setUIStrings()

        activity?.let { activity ->
            binding.btnEnableFido.setOnClickListener {
                // Any FIDO version other than UAF 1.0 runs registerFido2 directly from this
                // screen.
                when (AccepttoFIDO.fidoVersion) {
                    // FIDO UAF v1.0 goes to the authenticators screen
                    FidoVersion.FidoVersionFidoUAF10 -> {
                        if (activity is FidoActivity) {
                            navigate(
                                navController(),
                                FidoHomeFragmentDirections.actionFidoHomeFragmentToFidoAuthenticatorsFragment()
                            )
                        } else {
                            // Outside FidoActivity, the authenticators screen is requested through
                            // the ARG_SHOW_AUTHENTICATOR_SCREEN_AS_ROOT extra on a new
                            // FidoActivity.
                            val intent = Intent(activity, FidoActivity::class.java).apply {
                                putExtra("ARG_SHOW_AUTHENTICATOR_SCREEN_AS_ROOT", true)
                            }
                            startActivity(intent)
                        }
                    }
                    else -> {
                        registerFido2()
                    }
                }
            }
        }

        binding.swipeRefresh.setOnRefreshListener {
            fetchData()
        }

        setupAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The disable item is inflated only when the flag is set at the time the menu is built.
        if (AppPrefs.isFidoActivated) {
            inflater.inflate(R.menu.fido, menu)
            menu.findItem(R.id.action_disable_fido)?.title =
                LocalizedStrings.string(getString(R.string.fido_item_disable))
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Puts back the primary toolbar colour and the light status bar, so the dark styling from
     * clearLightStatusBar does not stay on the host activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity?.let {
            it.findViewById<MaterialToolbar>(R.id.toolbar)
                .setBackgroundColor(ContextCompat.getColor(it, R.color.color_primary))
            setupLightStatusBar(it)
        }
    }

    override fun onErrorDateTime(error: ItsMeError) {
        super.onErrorDateTime(error)
        // Stops the refresh spinner after the base class has handled the date/time error.
        showProgressBar(false)
    }

    override fun onErrorNoInternet(error: ItsMeError) {
        super.onErrorNoInternet(error)
        // Maps the codes this fragment passes to authenticateFromFragment back to dialogs: -0075
        // comes from registerFido2 and -0076 from fidoUnEnroll. Any other code gets only the base
        // handling.
        when (error.getCode()) {
            "-0075" -> {
                showNoInternetDialogOnEnroll()
            }
            "-0076" -> {
                showNoInternetDialogOnUnenroll()
            }
            else -> {}
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_disable_fido -> {
                disableFido()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Checks server enrollment on each resume. setupScreenTheme and setupUI run straight away
     * without waiting for that check, so the dialog can appear over an already updated screen.
     */
    override fun onResume() {
        super.onResume()

        addDisposable(
            SdkFacade.checkEnrolled()
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(IoScheduler.io())
                .subscribe { data ->

                    if (data.data.isEnrolled && !AppPrefs.isFidoActivated) {
                        showEnableFidoDialog()
                    }
                }
        )

        setupScreenTheme()
        setupUI()
    }

    /**
     * Routes every progress request in this fragment to the pull-to-refresh spinner. The message,
     * duration, maxLines and useSnackbar arguments are ignored.
     */
    override fun showProgressBar(
        isLoading: Boolean,
        message: String?,
        duration: Int?,
        maxLines: Int?,
        useSnackbar: Boolean
    ) {
        binding.swipeRefresh.isRefreshing = isLoading
    }

    companion object {
        /**
         * Creates the fragment with no arguments; all state comes from AppPrefs and the fetched
         * data.
         */
        fun newInstance() = FidoHomeFragment()
    }
}
