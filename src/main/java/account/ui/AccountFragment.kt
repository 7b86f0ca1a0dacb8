/*
 * Shows the settings screen for one paired account: its name, email, server, session status,
 * required policies, location-trust state, support link and editable display name. setupUI reads
 * the account from the fragment arguments into the account field, and every later step reads that
 * field. So onViewCreated must run before onResume, which calls updateSecurityUi and then re-runs
 * it whenever the location-switch subject emits. The remove button opens an unpair bottom sheet
 * whose listener unpairs this account and then each linked pairing id, before
 * checkSessionAndNavigate either goes home or restarts the activity.
 */
package account.ui

import mainthread.MainThreadSchedulers
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.account.SdkFacade
import app.account.pairing.RequiredPolicyProvider
import app.account.pairing.SecureAccountUnpairer
import app.zenmelor.UnpairBottomSheetDialogFragment
import app.zenmelor.UnpairListener
import app.pairing.model.AccountProvider
import app.pairing.model.SessionStatus
import app.totp.convert.FragmentId
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.UserUnpairDeviceRequest
import com.soldenix.common.SessionState
import com.soldenix.common.database.TotpStore
import app.ui.binding.AccountSettingsBinding
import app.ui.binding.TagItemBinding
import com.soldenix.common.isDemoModeEnabled
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.EmptyActivity
import com.soldenix.common.ui.fingerprint.authenticateFromFragment
import com.soldenix.common.ui.viewbinding.ViewBindingDelegates
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.launch
import prefs.AppPrefs
import restrictions.RestrictionManager
import secureauth.android.token.R
import navigation.ActivityNavigator
import util.KeyboardUtils

/**
 * Hilt injects restrictionManager when the fragment attaches, so it is ready before setupUI reads
 * the helpdesk email in onViewCreated.
 */
@AndroidEntryPoint
class AccountFragment : HiltFragment(R.layout.fragment_account) {

    /**
     * Supplies the helpdesk email; the support header and feedback row are made visible only when
     * it is non-blank.
     */
    @Inject
    lateinit var restrictionManager: RestrictionManager

    /**
     * Binding is resolved from this fragment's view, so it is only read from view callbacks and
     * listeners set on that view.
     */
    private val binding: AccountSettingsBinding by ViewBindingDelegates.viewBinding(this, AccountSettingsBinding::bind)

    /**
     * Assigned only in setupUI from the "ARG_MENU_ITEM_ACCOUNT" argument. updateSecurityUi, the
     * unpair flow, the display-name editor and openSolratoSettings all read it, so each of them
     * depends on that argument having been present.
     */
    private lateinit var account: ItsMeAccount

    /**
     * Labels are set first, then setupUI binds data and assigns account, which onResume relies on
     * afterwards.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUIStrings()
        setupUI()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the location settings screen re-reads the opt-in
        // state.
        updateSecurityUi()

        // In demo mode updateSecurityUi has already hidden the security rows, so no location
        // updates are observed.
        if (isDemoModeEnabled()) return

        // delaySubscription subscribes one second after resume, so emissions in that first second
        // are not seen; observeOn moves each emission to the main thread because updateSecurityUi
        // changes views.
        addDisposable(
            SessionState.locationSwitchSubject
                .delaySubscription(1000, TimeUnit.MILLISECONDS)
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribe { updateSecurityUi() }
        )
    }

    /**
     * Every visible label comes from LocalizedStrings rather than layout text; each header is an
     * included layout whose own binding holds tvHeader.
     */
    private fun setUIStrings() {
        with(binding) {
            btnLogout.text = LocalizedStrings.string(R.string.account_remove_account)
            tvRequiredPoliciesDescription.text =
                LocalizedStrings.string(R.string.account_accept_transaction_description)
            headerStatus.binding.tvHeader.text =
                LocalizedStrings.string(R.string.account_header_status)
            headerInfo.binding.tvHeader.text =
                LocalizedStrings.string(R.string.account_header_general_info)
            headerSecurity.binding.tvHeader.text = LocalizedStrings.string(R.string.account_header_security)
            headerRequiredPolicies.binding.tvHeader.text =
                LocalizedStrings.string(R.string.account_header_policies)
            headerDisplayName.binding.tvHeader.text =
                LocalizedStrings.string(R.string.account_header_display_name)
            headerSupport.binding.tvHeader.text =
                LocalizedStrings.string(R.string.account_header_support)
            // The title is set even though the row is only made visible later, when a helpdesk
            // email exists.
            rowSendFeedback.titleText =
                LocalizedStrings.string(R.string.account_send_feedback)
        }
    }

    private fun setupUI() {
        with(binding) {
            // When the argument is absent the let block is skipped and account stays unassigned,
            // yet the code after the block reads account, so a parcelable under this key is a
            // precondition of this screen.
            arguments?.getParcelable<ItsMeAccount>("ARG_MENU_ITEM_ACCOUNT")?.let { accountItem ->
                this@AccountFragment.account = accountItem

                textName.text = accountItem.license.licenseName
                textEmail.text = accountItem.email
                textServer.text = accountItem.license.url

                // Collects while the view is started. Each emission re-evaluates the status, but
                // the branch depends on accountItem.status from the arguments; the emitted account
                // only supplies a pairingUId to compare. Example: with argument id "A", an
                // emission carrying "A" shows the active label, while one carrying "B" shows the
                // switch action.
                viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                    SdkFacade.observeAccounts().collect { currentAccount ->
                        when (accountItem.status) {
                            // An invalidated session gets the inactive label in the secondary
                            // colour and no click handler.
                            SessionStatus.INVALIDATED -> {
                                binding.textStatus.text =
                                    LocalizedStrings.string(R.string.account_inactive)
                                binding.textStatus.setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.color_secondary_text
                                    )
                                )
                            }

                            SessionStatus.ACTIVE -> {
                                val statusView = binding.textStatus
                                // An active session is labelled active only when it is the account
                                // the SDK currently emits; otherwise the label becomes a tappable
                                // switch action.
                                if (currentAccount.pairingUId == accountItem.pairingUId) {
                                    statusView.text =
                                        LocalizedStrings.string(R.string.account_active)
                                    statusView.setTextColor(
                                        ContextCompat.getColor(
                                            statusView.context,
                                            R.color.color_secondary_text
                                        )
                                    )
                                } else {
                                    statusView.text =
                                        LocalizedStrings.string(R.string.account_switch_account)
                                    // Tapping switches the SDK to this pairing and then leaves the
                                    // screen through switchAccount.
                                    statusView.setOnClickListener {
                                        switchAccount(
                                            accountItem
                                        )
                                    }
                                    statusView.isClickable = true
                                }
                            }

                            else -> Unit
                        }
                    }
                }
            }
            // The location-trust row opens its own settings screen; its right-hand text and
            // warning are set by updateSecurityUi.
            rowSolrato.titleText =
                LocalizedStrings.string(R.string.settings_location_trust)
            rowSolrato.setOnClickListener { openSolratoSettings() }

            // Render the required policies
            val requiredPolicies = RequiredPolicyProvider.listPolicies(account)
            // The container and its header are hidden together when the list is empty, so no empty
            // section is shown.
            cnsRequiredPolicies.visibility =
                if (requiredPolicies.isEmpty()) View.GONE else View.VISIBLE
            headerRequiredPolicies.visibility =
                if (requiredPolicies.isEmpty()) View.GONE else View.VISIBLE

            // Rebuilds the policy rows from scratch for this list.
            addPolicyViews(requiredPolicies)

            val helpDeskEmail = restrictionManager.helpdeskEmail
            // For a null or blank email the block is skipped, and both views keep the visibility
            // their layout gives them.
            if (!helpDeskEmail.isNullOrBlank()) {
                headerSupport.visibility = View.VISIBLE
                rowSendFeedback.visibility = View.VISIBLE
                rowSendFeedback.setOnClickListener { openHelpDesk(helpDeskEmail) }
            }

            // Opens the unpair confirmation sheet; see startUnpairFlow.
            btnLogout.setOnClickListener { startUnpairFlow() }

            editValue.hint =
                LocalizedStrings.string(R.string.account_header_display_name)
            // Starts from the name the SDK stores for this account key; only the save button
            // writes it back.
            editValue.setText(SdkFacade.getDisplayName(account.accountKey))
            // The save button exists only while the field has focus. Losing focus hides it and the
            // keyboard, so leaving the field without tapping save leaves the edit unsaved.
            editValue.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    btnAction.visibility = View.VISIBLE
                } else {
                    btnAction.visibility = View.GONE
                    KeyboardUtils.hideKeyboard(view)
                }
            }
            // Done clears focus, which fires the focus listener above and hides the save button;
            // returning true consumes the action. Any other IME action returns false, so default
            // handling still runs.
            editValue.setOnEditorActionListener { view, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    view?.clearFocus()
                    KeyboardUtils.hideKeyboard(editValue)
                    true
                } else {
                    false
                }
            }

            binding.btnAction.apply {
                text = LocalizedStrings.string(context.getString(R.string.profile_edit_save_name))
                // Hides the button and keyboard and drops focus before saving. A blank entry such
                // as "   " is first replaced with "" so the field shows empty. The stored value is
                // trimmed, so "  Ann " is saved as "Ann" and a blank entry is saved as an empty
                // string.
                setOnClickListener {
                    btnAction.visibility = View.GONE
                    KeyboardUtils.hideKeyboard(editValue)
                    editValue.clearFocus()
                    if (editValue.editableText.toString().isBlank()) editValue.setText("")

                    SdkFacade.setDisplayName(
                        account.accountKey,
                        editValue.editableText.trim().toString()
                    )
                }
            }
        }
    }

    /**
     * Hides the whole security section in demo mode or when tracking is explicitly off. A null
     * userSettings, or a null isEnableTrack, does not equal false, so in those cases the section
     * stays visible.
     */
    private fun updateSecurityUi() {
        if (isDemoModeEnabled() || account.userSettings?.isEnableTrack == false) {
            binding.headerSecurity.visibility = View.GONE
            binding.rowSolrato.visibility = View.GONE
            binding.imageSolratoWarning.visibility = View.GONE
            return
        }

        // When opted in, the row reads "on" and the warning icon shows only while the session
        // reports that location is not ready.
        if (AppPrefs.isSolratoOptIn(account)) {
            binding.rowSolrato.rightAccessoryText =
                LocalizedStrings.string(R.string.settings_solrato_on)
            binding.imageSolratoWarning.visibility =
                if (!SessionState.isLocationReady()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        } else {
            // When not opted in, the row reads "off" and no warning is shown, whatever the
            // location state.
            binding.rowSolrato.rightAccessoryText =
                LocalizedStrings.string(R.string.settings_solrato_off)
            binding.imageSolratoWarning.visibility = View.GONE
        }
    }

    /**
     * Runs after an unpair has finished. It waits until the view is started, then sends the user
     * home when no accounts remain, or otherwise relaunches the main activity.
     */
    private fun checkSessionAndNavigate() {
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // With zero accounts left nothing is relaunched; the home navigation takes over and
            // the coroutine ends.
            if (SdkFacade.countAccounts() == 0) {
                ActivityNavigator.navigateToHome(requireActivity())
                return@launchWhenStarted
            }

            // NEW_TASK combined with CLEAR_TASK makes the relaunched activity the only one in a
            // fresh task, and finish() then closes the current host.
            startActivity(
                ActivityNavigator.createIntent(requireActivity()).apply {
                    flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
            )
            requireActivity().finish()
        }
        // launch returns at once, so the progress bar is hidden before the navigation inside the
        // coroutine runs.
        showProgressBar(false)
    }

    /**
     * Clears the container before inflating, so calling this again does not duplicate rows. Each
     * policy name gets one tag row in list order; an empty list leaves the container empty.
     */
    private fun addPolicyViews(policies: List<String>) {
        // 1. Get the inflater
        val inflater = LayoutInflater.from(requireContext())

        // 2. Clear any existing views
        binding.linearPolices.removeAllViews()

        // 3. Loop through the list and inflate each row
        policies.forEach { policyName ->
            // a. Inflate using the BINDING class
            val itemBinding = TagItemBinding.inflate(
                inflater,
                null,
                false,
            )

            // b. Set data using the binding reference
            itemBinding.tvTag.text = policyName

            // c. Add the inflated view to the layout
            binding.linearPolices.addView(itemBinding.root)
        }
    }

    /**
     * Open the help desk screen for the given support e-mail
     */
    private fun openHelpDesk(email: String) {
        // The email travels in a nested bundle under "param_bundle", while EmptyActivity receives
        // the fragment id and toolbar flags as direct extras.
        Bundle().also { bundle ->
            bundle.putString("argHelpdeskEmail", email)
            val intent = Intent(activity, EmptyActivity::class.java)
            intent.putExtra("param_fragment", FragmentId.FRAG_HELP_DESK)
            intent.putExtra("show_back_button", true)
            intent.putExtra("param_toolbar", true)
            intent.putExtra("param_bundle", bundle)
            startActivity(intent)
        }
    }

    /**
     * The sheet is told whether the account type is SECUREAUTH. commit() only schedules the
     * transaction, so setting the listener right after it still happens before the sheet can be
     * used.
     */
    private fun startUnpairFlow() {
        val bottomSheet = UnpairBottomSheetDialogFragment.newInstance(
            account.accountType == AccountProvider.SECUREAUTH
        )
        childFragmentManager.beginTransaction().add(bottomSheet, BaseFragment.TAG)
            .commit()
        bottomSheet.setListener(object : UnpairListener {
            // Shows progress, then unpairs according to provider. ARCULIX accounts must
            // authenticate and unpair on the server (onlyLocal false); every other type unpairs
            // locally without a secure request.
            override fun onUnpairConfirmed() {
                showProgressBar(true)
                if (account.accountType == AccountProvider.ARCULIX) {
                    authenticateFromFragment(
                        ItsMeError("-0011"),
                        account,
                        UserUnpairDeviceRequest("User unpaired from Android app"),
                        onAuthenticated = { secureRequest ->
                            SecureAccountUnpairer.unpairAccount(
                                secureRequest = secureRequest,
                                onlyLocal = false,
                                account = account
                            ) {
                                // remove the TOTP token, then unpair every linked account after authentication
                                lifecycleScope.launch {
                                    // Linked ids are read after the main unpair completes. The
                                    // main account's TOTP token is removed in both the empty and
                                    // the non-empty branch.
                                    val allAccountIds = account.linkedPairingUIds
                                    //if there is no linked account then directly go back
                                    if (allAccountIds.isEmpty()) {
                                        TotpStore.removeByPairingUid(account.pairingUId)
                                        checkSessionAndNavigate()
                                        return@launch
                                    }
                                    TotpStore.removeByPairingUid(account.pairingUId)

                                    // Each found linked account starts its own authentication in
                                    // list order, without waiting for earlier ones. Navigation is
                                    // tied only to the last index. Example: for ids [a, b, c],
                                    // checkSessionAndNavigate runs when c's unpair completes or
                                    // fails, or when c has no stored account, whatever the state
                                    // of a and b.
                                    allAccountIds.forEachIndexed { index, pairingId ->
                                        val linkedAccount = SdkFacade.getAccountByPairingUid(pairingId)

                                        // Linked ids with no matching stored account are skipped,
                                        // with no unpair and no token removal; the last one still
                                        // navigates.
                                        if (linkedAccount != null) {
                                            authenticateFromFragment(
                                                ItsMeError("-0011"),
                                                linkedAccount,
                                                UserUnpairDeviceRequest("User unpaired from Android app"),
                                                onAuthenticated = { linkedRequest ->
                                                    SecureAccountUnpairer.unpairAccount(
                                                        secureRequest = linkedRequest,
                                                        onlyLocal = false,
                                                        account = linkedAccount
                                                    ) {
                                                        TotpStore.removeByPairingUid(linkedAccount.pairingUId)
                                                        // The token of a linked account is removed before
                                                        // the last-index check, so every linked account that
                                                        // unpairs loses its token.
                                                        if (index == allAccountIds.lastIndex) {
                                                            checkSessionAndNavigate()
                                                        }
                                                    }
                                                },
                                                onFailure = {
                                                    if (index == allAccountIds.lastIndex) {
                                                        // A failed authentication on the last linked id
                                                        // still navigates, so the flow leaves this screen.
                                                        checkSessionAndNavigate()
                                                    }
                                                }
                                            )
                                        } else if (index == allAccountIds.lastIndex) {
                                            // The last id has no stored account, so nothing is
                                            // unpaired and navigation happens here instead.
                                            checkSessionAndNavigate()
                                        }
                                    }
                                }
                            }
                        }
                    )
                } else {
                    // No authentication and a null secure request; each unpair in this branch is
                    // local only.
                    SecureAccountUnpairer.unpairAccount(
                        secureRequest = null,
                        onlyLocal = true,
                        account = account
                    ) {
                        // remove the TOTP token, then unpair every linked account
                        lifecycleScope.launch {
                            val allAccountIds = account.linkedPairingUIds
                            // The main token is removed before the empty check, which gives the
                            // same result as the ARCULIX branch.
                            TotpStore.removeByPairingUid(account.pairingUId)
                            //if there is no linked account then directly go back
                            if (allAccountIds.isEmpty()) {
                                checkSessionAndNavigate()
                                return@launch
                            }

                            allAccountIds.forEachIndexed { index, pairingId ->
                                val linkedAccount = SdkFacade.getAccountByPairingUid(pairingId)

                                if (linkedAccount != null) {
                                    // Linked accounts are also unpaired locally, each removing its
                                    // own token; only the last index triggers navigation.
                                    SecureAccountUnpairer.unpairAccount(
                                        secureRequest = null,
                                        onlyLocal = true,
                                        account = linkedAccount
                                    ) {
                                        TotpStore.removeByPairingUid(linkedAccount.pairingUId)
                                        if (index == allAccountIds.lastIndex) {
                                            checkSessionAndNavigate()
                                        }
                                    }
                                } else if (index == allAccountIds.lastIndex) {
                                    checkSessionAndNavigate()
                                }
                            }
                        }
                    }
                }
            }

            // Requires authentication for any account type, and progress is shown only once it
            // succeeds. This path unpairs on the server for the main and linked accounts but never
            // removes TOTP tokens.
            override fun onUnpairDeviceOnly() {
                authenticateFromFragment(
                    ItsMeError("-0011"),
                    account,
                    UserUnpairDeviceRequest("User unpaired from Android app"),
                    onAuthenticated = { secureRequest ->
                        showProgressBar(true)
                        SecureAccountUnpairer.unpairAccount(
                            secureRequest = secureRequest,
                            onlyLocal = false,
                            account = account,
                        ) {
                            // authenticate the unpairing of every linked account
                            lifecycleScope.launch {
                                val allAccountIds = account.linkedPairingUIds
                                //if there is no linked account then directly go back
                                if (allAccountIds.isEmpty()) {
                                    checkSessionAndNavigate()
                                    return@launch
                                }

                                allAccountIds.forEachIndexed { index, pairingId ->
                                    val linkedAccount = SdkFacade.getAccountByPairingUid(pairingId)

                                    if (linkedAccount != null) {
                                        // Each found linked account needs its own authentication,
                                        // with the same last-index rule for success, failure and
                                        // missing ids as in onUnpairConfirmed.
                                        authenticateFromFragment(
                                            ItsMeError("-0011"),
                                            linkedAccount,
                                            UserUnpairDeviceRequest("User unpaired from Android app"),
                                            onAuthenticated = { linkedRequest ->
                                                SecureAccountUnpairer.unpairAccount(
                                                    secureRequest = linkedRequest,
                                                    onlyLocal = false,
                                                    account = linkedAccount
                                                ) {
                                                    if (index == allAccountIds.lastIndex) {
                                                        checkSessionAndNavigate()
                                                    }
                                                }
                                            },
                                            onFailure = {
                                                if (index == allAccountIds.lastIndex) {
                                                    checkSessionAndNavigate()
                                                }
                                            }
                                        )
                                    } else if (index == allAccountIds.lastIndex) {
                                        checkSessionAndNavigate()
                                    }
                                }
                            }
                        }
                    }
                )
            }
        })

    }


    /**
     * Open Solrato settings activity
     */
    private fun openSolratoSettings() {
        // Passes the whole account under the same argument key that setupUI reads, inside the
        // nested "param_bundle".
        val bundle = Bundle()
        bundle.putParcelable("ARG_MENU_ITEM_ACCOUNT", account)
        Intent(activity, EmptyActivity::class.java).also { intent ->
            intent.putExtra("param_fragment", FragmentId.FRAG_SOLRATO)
            intent.putExtra("show_back_button", true)
            intent.putExtra("param_toolbar", true)
            intent.putExtra("param_bundle", bundle)
            startActivity(intent)
        }
    }


    /**
     * The SDK switches the active pairing first, then the activity's back handling closes this
     * screen.
     */
    private fun switchAccount(accountItem: ItsMeAccount) {
        SdkFacade.switchAccount(accountItem.pairingUId)
        requireActivity().onBackPressed()
    }

    companion object {
        private val CLASS_NAME =
            AccountFragment::class.java.name

        /**
         * Creates the fragment without arguments; callers must still supply
         * "ARG_MENU_ITEM_ACCOUNT" before the view is created, because setupUI reads it.
         */
        fun newInstance(): AccountFragment = AccountFragment()
    }

}
