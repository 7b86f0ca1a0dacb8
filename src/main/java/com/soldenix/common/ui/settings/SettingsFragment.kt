/*
 * Shows the settings screen: it lists the paired accounts with the current pairing first and
 * marked as selected, edits app preferences through switches, opens related screens and can unpair
 * the device. onViewCreated fills labels and switch states, then attaches the listeners, then
 * starts account observation; onResume refreshes the quick access label and which rows are shown.
 * Account data arrives from SdkFacade flows that are collected only while the view is at least
 * STARTED. Adding an account and opening the QR scanner behave differently in each host activity:
 * MainActivity, EmptyActivity or BasicModeActivity. The navigation arguments are optional, and
 * every read of them falls back when the fragment was created without them.
 */
package com.soldenix.common.ui.settings

import app.account.SdkFacade
import app.accountlist.AccountListAdapter
import app.pairing.model.AccountProvider
import app.utils.Analytics
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.soldenix.basic.BasicModeActivity
import com.soldenix.basic.dashboard.ui.DashboardDirections
import com.soldenix.common.DialogFactory
import com.soldenix.common.FlavorPolicy
import com.soldenix.common.isDemoModeEnabled
import com.soldenix.common.isLocationTrackingEnabled
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.EmptyActivity
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.about.AboutActivity
import com.soldenix.common.ui.help.HelpJpmcActivity
import com.soldenix.common.ui.help.HelpWebViewActivity
import com.soldenix.common.ui.policies.PoliciesActivity
import com.soldenix.common.ui.viewbinding.viewBinding
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import app.ui.binding.SettingsScreenBinding
import app.ui.listeners.DialogClickListener
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.logging.Logger
import navigation.ActivityNavigator
import app.ui.helpers.NavigationUtils
import app.account.pairing.AccountNameFormatter
import app.account.pairing.CurrentPairingUidProvider
import app.account.pairing.SessionCleanup
import prefs.AppPrefs
import app.totp.convert.FragmentId
import secureauth.android.token.R
import app.zenmelor.SettingsAccountUiState
import app.zenmelor.SettingsFragmentArgs

/**
 * The fragment is its own click and checked-change listener, and it routes events by view id in
 * onClick and onCheckedChanged.
 */
class SettingsFragment : BaseFragment(R.layout.fragment_settings),
    CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private val binding by viewBinding(SettingsScreenBinding::bind)
    /**
     * Reading args throws when no navigation arguments were supplied, for example through
     * newInstance, so every read is wrapped in try or runCatching.
     */
    private val args by navArgs<SettingsFragmentArgs>()

    /**
     * Written by setupToolbar and by updateProfileVisibility; it stays false when the arguments
     * cannot be read.
     */
    private var isBasicModeActive = false

    /**
     * Lazy so the adapter is built once and reused across view recreations; tapping a row passes
     * that row's account to openAccountSettings.
     */
    private val accountsAdapter by lazy {
        AccountListAdapter { openAccountSettings(it) }
    }


    private fun onAddAccountClick(view: View) {
        // With location tracking enabled the user gets a sheet to choose between QR and URL
        // pairing; otherwise the QR scanner opens directly.
        if (isLocationTrackingEnabled()) {
            showAddAccountSheet()
        } else {
            openQrCodeScreen()
        }
    }
    private fun openQrCodeScreen() {
        val activity = requireActivity()
        // Hosts other than these three fall through the when and nothing happens.
        when (activity) {
            is MainActivity -> {
                // Seleziona la tab QR code nella bottom navigation
                if (activity.binding.contentContainer.bottomNavigation.findViewById<BottomNavigationItemView>(R.id.action_qrcode) != null) {
                    // Switching the bottom navigation tab is what brings up the QR screen; the
                    // preceding check skips this when the menu has no QR item.
                    activity.binding.contentContainer.bottomNavigation.selectedItemId = R.id.action_qrcode
                }
            }
            is EmptyActivity -> {
                // Settings aperto in modalità embedded: ritorna il risultato all'activity chiamante
                val intent = Intent()
                // The calling activity reads this extra from the result to open its own QR screen,
                // and finish closes the embedded settings.
                intent.putExtra("RESULT_SHOW_QRCODE_SCREEN", true)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
            is BasicModeActivity -> {
                // In BasicModeActivity naviga alla destinazione QR della dashboard corrente
                NavigationUtils.navigate(
                    findNavController(),
                    DashboardDirections.actionDashboardToQrscan("REQ_BASIC_QRCODE_SCAN", true)
                )
            }
        }
    }

    private fun startObservingAccounts() {
        lifecycleScope.launch {

            // The fragment's own lifecycle is checked here, but the collection below is tied to
            // viewLifecycleOwner.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                return@launch
            }


            // Osservazione legata al ciclo di vita STARTED.
            // Il blocco viene annullato in onStop() e rieseguito in onStart().
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

                // Lista account con stato selezionato
                launch {
                    // collectLatest drops the processing of an older list as soon as a newer one
                    // arrives, so only the latest list reaches the adapter.
                    SdkFacade.observeAccountList()
                        .collectLatest { accounts ->
                            val currentPairingUid = CurrentPairingUidProvider.getPairingUid()
                            // sortedWith is stable, so this only moves the current pairing to the
                            // front and keeps the others in their order: for [A, B(current), C] it
                            // gives [B, A, C].
                            val sortedAccounts = accounts.sortedWith { a, b ->
                                when {
                                    a.pairingUId == currentPairingUid -> -1
                                    b.pairingUId == currentPairingUid -> 1
                                    else -> 0
                                }
                            }
                            // Each account becomes a UI state with a full display label and a
                            // selected flag set only for the current pairing.
                            val accountUiStates = sortedAccounts.map { account ->
                                SettingsAccountUiState(
                                    account = account,
                                    displayName = AccountNameFormatter.formatLabel(account, AccountNameFormatter.DisplayNameStyles.DisplayNameStyle.FULL, true),
                                    isSelected = account.pairingUId == currentPairingUid
                                )
                            }
                            // Inputs are recomputed for every emission, so a change of the current
                            // pairing shows up only when the account list emits again.
                            accountsAdapter.submitList(accountUiStates)
                        }
                }

                // Visibilità profilo (aggiornata al cambio account)
                launch {
                    // SECUREAUTH accounts never show the profile row; for other types the row is
                    // first made visible, then updateProfileVisibility may hide it again.
                    SdkFacade.observeAccounts()
                        .collectLatest { primaryAccount ->
                            if (primaryAccount.accountType == AccountProvider.SECUREAUTH) {
                                binding.clProfile.visibility = View.GONE
                            } else {
                                binding.clProfile.visibility = View.VISIBLE
                                // This must run after the line above, because it can override that
                                // visibility with GONE.
                                updateProfileVisibility()
                            }
                        }
                }
            }
        }
    }

    /**
     * Reading args throws when the fragment was not started through the NavController with
     * arguments, and the catch then hides the profile row.
     */
    private fun updateProfileVisibility() {
        try {
            // Setting the flag here is a side effect of the visibility check, and it uses the same
            // source that setupToolbar reads.
            isBasicModeActive = args.isBasicModeVersion
            // A null primary account or null user settings leaves the row visible, because only an
            // explicit true hides it.
            binding.clProfile.visibility =
                if (SdkFacade.primaryAccount?.userSettings?.disableShieldAndProfile == true) View.GONE
                else View.VISIBLE
        } catch (e: Exception) {
            // isBasicModeActive not set because the fragment was opened without the NavController
            Logger.error("isBasicModeActive not set because was open without the NavController")
            // Without arguments the profile row is hidden even for account types that would
            // otherwise show it.
            binding.clProfile.visibility = View.GONE
        }
    }

    private fun setupToolbar() {
        // Missing arguments count as non-basic mode, so a fragment from newInstance has no
        // toolbar.
        isBasicModeActive = runCatching { args.isBasicModeVersion }.getOrDefault(false)
        if (isBasicModeActive) {
            // In basic mode the fragment draws its own toolbar with a back arrow, because no host
            // toolbar is present.
            val toolbar = binding.toolbar.toolbar
            toolbar.navigationIcon = ContextCompat.getDrawable(requireContext(), R.drawable.abc_ic_ab_back_material)
            toolbar.setNavigationOnClickListener { view -> navigateUp(view) }
            binding.toolbar.toolbarTitle.text = LocalizedStrings.string(R.string.settings_screen_title)
        } else {
            // Outside basic mode the host activity supplies the chrome, so the embedded toolbar is
            // removed from layout.
            binding.toolbar.root.visibility = View.GONE
        }
    }

    private fun navigateUp(view: View) {
        // Pops the NavController back stack, so it works only when the fragment was reached
        // through navigation.
        findNavController().navigateUp()
    }

    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        // Sound and vibration changes are logged to analytics before being saved; the lite switch
        // is saved without any event.
        when (compoundButton.id) {
            R.id.switchInAppSound -> {
                val bundle = Bundle()
                bundle.putString("SETTINGS_TYPE", "IN_APP_SOUND")
                // The description is the literal "true" or "false" of the new switch state.
                bundle.putString("DESCRIPTION", isChecked.toString())
                Analytics.logEvent("SETTINGS", bundle)

                AppPrefs.setInAppSound(isChecked)
            }
            R.id.switchInAppVibrate -> {
                val bundle = Bundle()
                bundle.putString("SETTINGS_TYPE", "IN_APP_VIBRATE")
                bundle.putString("DESCRIPTION", isChecked.toString())
                Analytics.logEvent("SETTINGS", bundle)

                AppPrefs.setInAppVibrate(isChecked)
            }
            R.id.switchItsMeLite -> {
                AppPrefs.setItsMeLite(isChecked)
                // The activity restarts so the new mode takes effect; if the fragment is detached,
                // activity is null and only the preference is saved.
                activity?.let { ActivityNavigator.restart(it) }
            }
        }
    }

    private fun openAccountSettings(itsMeAccount: ItsMeAccount) {
        val bundle = Bundle()
        // The account travels as a Parcelable inside a nested bundle, which EmptyActivity receives
        // under param_bundle.
        bundle.putParcelable("ARG_MENU_ITEM_ACCOUNT", itsMeAccount)
        val intent = Intent(activity, EmptyActivity::class.java)
        // EmptyActivity chooses the fragment to host from this id; the two flags ask for a toolbar
        // with a back button.
        intent.putExtra("param_fragment", FragmentId.FRAG_ACCOUNT_SETTING)
        intent.putExtra("show_back_button", true)
        intent.putExtra("param_toolbar", true)
        intent.putExtra("param_bundle", bundle)

        startActivity(intent)
    }

    private fun openLanguageSettings() {
        val intent = Intent(activity, EmptyActivity::class.java)
        // Uses the same EmptyActivity hosting as account settings, but sends no bundle.
        intent.putExtra("param_fragment", FragmentId.FRAG_LANGUAGE)
        intent.putExtra("show_back_button", true)
        intent.putExtra("param_toolbar", true)
        startActivity(intent)
    }


    private fun showAddAccountSheet() {
        val listener = object : PairBottomSheetDialogFragment.PairBottomSheetListener {
            override fun onPairQrCode() {
                openQrCodeScreen()
            }

            override fun onPairUrl() {
                // Only MainActivity and BasicModeActivity can open URL pairing; in any other host
                // this choice does nothing.
                val activity = requireActivity()
                when (activity) {
                    is MainActivity -> {
                        activity.showPairUrlFragment()
                    }
                    is BasicModeActivity -> {
                        NavigationUtils.navigateById(findNavController(), R.id.url_pair)
                    }
                }
            }
        }

        // The sheet is attached to the child fragment manager under TAG, so it is tied to this
        // fragment's lifecycle.
        PairBottomSheetDialogFragment.newInstance(listener)
            .also {
                childFragmentManager.beginTransaction()
                    .add(it, TAG)
                    .commit()
            }
    }



    override fun onResume() {
        super.onResume()

        // Read on every resume so the label reflects a passcode set or removed on the quick access
        // screen opened from this row.
        val passcode = AppPrefs.passcode
        // Quick access counts as on only for a non-null, non-blank passcode: "" or "  " shows the
        // off text.
        val isQuickAccessEnabled = passcode?.isNotBlank() == true


        binding.rowQuickAccess.apply {
            // Inside apply, binding resolves to the row's own binding, so this writes the quick
            // access row's right-side text.
            binding.rightAccessoryText.text = if(isQuickAccessEnabled)
                LocalizedStrings.string(R.string.settings_quick_access_on)
            else
                LocalizedStrings.string(R.string.settings_quick_access_off)
        }

        // Aggiorna la visibilità delle righe in base al flavor e alle impostazioni utente
        updateRowVisibility()


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        setUIStrings()

        // The stored values are read before any listener is attached.
        val isInAppSound = AppPrefs.isInAppSound
        val isInAppVibrate = AppPrefs.isInAppVibrate()
        val isItsMeLite = AppPrefs.isItsMeLite

        binding.accountRowList.adapter = accountsAdapter
        
        // Setup click listener for add account button
        binding.textAccountAdd.setOnClickListener { onAddAccountClick(it) }

        // isChecked is set while no listeners exist yet, so restoring state triggers no analytics
        // event, no preference write and no restart.
        binding.switchInAppSound.isChecked = isInAppSound
        binding.switchInAppVibrate.isChecked = isInAppVibrate
        binding.switchItsMeLite.isChecked = isItsMeLite

        binding.rowProfile.setOnClickListener(this)
        // Listeners are attached only after the initial states above; reversing this order would
        // make the lite switch restart the activity on every view creation.
        binding.switchInAppSound.setOnCheckedChangeListener(this)
        binding.switchInAppVibrate.setOnCheckedChangeListener(this)
        binding.switchItsMeLite.setOnCheckedChangeListener(this)
        binding.rowLanguage.setOnClickListener(this)
        binding.rowQuickAccess.setOnClickListener(this)
        binding.textPolicies.setOnClickListener(this)
        binding.textAbout.setOnClickListener(this)
        binding.textHelp.setOnClickListener(this)
        binding.btnDeleteDevice.setOnClickListener(this)

        // Observation starts last, once the adapter is attached to the list.
        startObservingAccounts()
    }

    private fun setUIStrings() {
        // The stored language id is compared with the locale's country in lower case; without a
        // match the first language is shown, and an empty language list would make first() throw.
        val selectedLanguage = LocalizedStrings.languages
            .find { it.locale.country.lowercase() == AppPrefs.languageId }
            ?: LocalizedStrings.languages.first()

        binding.rowProfile.binding.titleText.text = LocalizedStrings.string(R.string.dashboard_item_profile)
        binding.switchInAppSound.text = LocalizedStrings.string(R.string.settings_in_app_sound)
        binding.switchInAppSound.text = LocalizedStrings.string(R.string.settings_in_app_sound)
        binding.switchInAppVibrate.text = LocalizedStrings.string(R.string.settings_in_app_vibrate)
        binding.switchItsMeLite.text = LocalizedStrings.string(R.string.settings_its_me_lite)
        binding.rowLanguage.binding.titleText.text = LocalizedStrings.string(R.string.settings_language)
        binding.rowLanguage.binding.rightAccessoryText.text = selectedLanguage.name
        
        binding.rowQuickAccess.binding.titleText.text = LocalizedStrings.string(R.string.settings_quick_access)
        binding.textPolicies.text = LocalizedStrings.string(R.string.settings_policies)
        binding.textAbout.text = LocalizedStrings.string(R.string.settings_about_acceptto)
        binding.textHelp.text = LocalizedStrings.string(R.string.settings_help)

        // The lite switch is offered only when the user settings enable basic mode; its checked
        // state is still restored either way.
        binding.switchItsMeLite.visibility = if (AppPrefs.userSettings.isBasicModeEnabled()) View.VISIBLE else View.GONE
        
        binding.btnDeleteDevice.text = LocalizedStrings.string(R.string.settings_delete_device)
        
        binding.headerGeneral.binding.tvHeader.text = LocalizedStrings.string(R.string.settings_header_general)
        binding.headerAccounts.binding.tvHeader.text = LocalizedStrings.string(R.string.settings_header_account)
        binding.headerSecurity.binding.tvHeader.text = LocalizedStrings.string(R.string.settings_header_security)
        binding.headerPreference.binding.tvHeader.text = LocalizedStrings.string(R.string.settings_header_preferences)
        
        binding.textAccountAdd.text = LocalizedStrings.string(R.string.settings_btn_add_account)
    }

    private fun showDeleteDeviceDialog() {
        // The dialog cannot be dismissed by back or an outside tap, so the user must pick reset or
        // cancel; cancel does nothing.
        val dialog = DialogFactory.buildDialog(
            context = requireContext(),
            title = LocalizedStrings.string(R.string.settings_bottom_sheet_delete_device_title),
            message = LocalizedStrings.string(R.string.settings_bottom_sheet_delete_device_message),
            positiveText = LocalizedStrings.string(R.string.settings_bottom_sheet_delete_device_btn_reset),
            negativeText = LocalizedStrings.string(R.string.settings_bottom_sheet_delete_device_btn_cancel),
            isCancelable = false,
            positiveColor = ContextCompat.getColor(requireContext(), R.color.color_red),
            listener = object : DialogClickListener {
                override fun clickCancel() {}

                override fun clickOk() {
                    // When secure storage is required, reset only shows an information dialog and
                    // the device is not unpaired.
                    if(SdkFacade.getUserSettings()?.requireSecureStorage == true) {
                        DialogFactory.buildDialog(
                            context = requireContext(),
                            message = LocalizedStrings.string(R.string.settings_bottom_sheet_delete_device_when_no_account_not_secure_title),
                            positiveText = LocalizedStrings.string(R.string.settings_bottom_sheet_delete_device_when_no_account_not_secure_btn_ok),
                            listener = object : DialogClickListener{
                                override fun clickCancel() {}

                                override fun clickOk() { /* nothing */ }
                            }
                        ).show()
                    }else{
                        // The argument re-reads the same setting that led to this branch.
                        showProgressBar(SdkFacade.getUserSettings()?.requireSecureStorage != true)
                        // Unpairs and deletes the stored TOTPs; only after the cleanup callback
                        // runs does navigation to login replace this screen.
                        SessionCleanup.unpairAndCleanup(
                            context = requireContext(),
                            performUnpair = true,
                            deleteTots = true
                        ){
                            ActivityNavigator.navigateToLogin(requireActivity())
                        }
                    }
                }
            }
        )
        dialog.show()
    }

    /**
     * Aggiorna la visibilità delle righe in base al flavor e alle impostazioni utente.
     */
    private fun updateRowVisibility() {
        // Row 1: Quick Access
        // Dipende dal flavor e dalle impostazioni utente
        binding.rowQuickAccess.visibility =
            if (FlavorPolicy.isNotAuthenticateFlavor && AppPrefs.userSettings.shouldShowPasscodeMenu())
                // Quick access needs both the flavor check and the user setting; if either is
                // false the row is GONE.
                View.VISIBLE
            else
                View.GONE

        // Row 2: Privacy Policy
        // Dipende dalle impostazioni utente
        binding.textPolicies.visibility =
            if (AppPrefs.userSettings.isPolicyEnabled())
                // The policies row follows only the user setting.
                View.VISIBLE
            else
                View.GONE

        // The security header groups the two rows above and is hidden only when both are GONE; for
        // example, quick access GONE and policies VISIBLE keeps it visible.
        binding.headerSecurity.visibility =
            if (binding.rowQuickAccess.visibility == View.VISIBLE ||
                binding.textPolicies.visibility == View.VISIBLE)
                View.VISIBLE
            else
                View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The language row is matched by R.id.row_language, while the other rows use
            // camel-case ids.
            R.id.row_language -> openLanguageSettings()
            R.id.rowProfile -> openProfile()
            // Skipped when the fragment is detached and activity is null.
            R.id.rowQuickAccess -> activity?.let { ActivityNavigator.openQuickAccess(it) }
            R.id.textPolicies -> startActivity(Intent(activity, PoliciesActivity::class.java))
            R.id.textAbout -> startActivity(Intent(activity, AboutActivity::class.java))
            // Demo mode opens HelpJpmcActivity; otherwise help opens HelpWebViewActivity.
            R.id.textHelp -> startActivity(
                Intent(
                    activity,
                    if (isDemoModeEnabled())
                        HelpJpmcActivity::class.java
                    else
                        HelpWebViewActivity::class.java
                )
            )

            // The dialog is only the first step; the actual reset happens in its OK handler.
            R.id.btnDeleteDevice -> showDeleteDeviceDialog()
        }
    }


    private fun openProfile() {
        // Depends on NavController, like navigateUp; the profile row leading here is hidden when
        // arguments are missing.
        NavigationUtils.navigate(
            findNavController(),
            SettingsDirections.toProfileAction()
        )
    }

    companion object {
        /**
         * Used as the fragment tag for the pairing bottom sheet.
         */
        private val TAG: String = SettingsFragment::class.java.name

        /**
         * Creates the fragment without arguments, so the toolbar is hidden, and for non-SECUREAUTH
         * accounts the profile row is hidden through the catch in updateProfileVisibility.
         */
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
