/*
 * Hosts one screen chosen by the launching intent. onCreate reads a FragmentId and an optional
 * data object, argument bundle, toolbar and back-button flags and theme from the extras, then
 * restores the flags and title from saved state. initFragment then maps the id to a title and a
 * new fragment instance. The activity sets its theme, inflates its layout, configures the toolbar
 * through BaseActivity and places the fragment in the container. The fragment reference is kept so
 * it can be saved and receive forwarded activity results.
 */
package com.soldenix.common.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.totp.convert.FragmentId
import app.ui.binding.EmptyActivityBinding
import app.totp.TotpFragment
import app.zenmelor.ZenmeLorFragment
import app.zenmelor.QuickAccessFragment
import app.hid.HidAuditSetupFragment
import app.hid.HidFragment
import app.hid.HidRegisterFragment
import language.LanguageFragment
import helpdesk.HelpDeskFragment
import app.devices.DeviceListFragment
import account.ui.AccountFragment
import applications.ApplicationsFragment
import ble.ui.BleFragment
import vault.VaultFragment
import com.bravora.android.sdk.api.models.response.ApplicationResponse
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.fido.FidoHomeFragment
import com.soldenix.common.ui.settings.SettingsFragment
import com.soldenix.common.ui.transaction.DashboardFragment
import com.soldenix.common.ui.transaction.TransactionDetailFragment
import secureauth.android.token.R
import com.soldenix.common.ui.viewbinding.viewBinding

class EmptyActivity : BaseActivity() {
    /**
     * Set to true for every screen this activity hosts.
     */
    override var showFlavorTag = true
    /**
     * Assigned only in onCreate and initFragment; reading title or fragment before initFragment
     * has set them throws UninitializedPropertyAccessException.
     */
    private lateinit var fragmentType: FragmentId
    private lateinit var title: String
    private lateinit var fragment: Fragment
    /**
     * Raw extra for the chosen screen; only the transaction-detail and application-detail branches
     * read it.
     */
    private var dataObject: Any? = null
    /**
     * Passed unchanged as arguments to the TOTP, quick access, solrato, account and help desk
     * fragments, and may be null when the extra is absent.
     */
    private var fragmentArguments: Bundle? = null
    private var showBackButton: Boolean = false
    private var showToolbar: Boolean = false
    /**
     * Stays 0 if the intent carries no extras at all; otherwise it defaults to R.style.LightTheme
     * when the extra is missing.
     */
    private var themeId: Int = 0

    private val binding by viewBinding(EmptyActivityBinding::inflate)

    /**
     * PARAM keys name the intent extras a launcher sets, while STATE keys are used only in this
     * activity's saved instance state.
     */
    companion object {
        const val PARAM_FRAG_TYPE = "param_fragment"
        const val PARAM_DATA_OBJECT = "param_data_object"
        const val PARAM_BUNDLE = "param_bundle"
        const val PARAM_TOOLBAR = "param_toolbar"
        const val PARAM_BACK_BTN = "show_back_button"
        const val PARAM_THEME_ID = "PARAM_THEME_ID"
        private const val STATE_FRAGMENT = "STATE_FRAGMENT"
        private const val STATE_TITLE = "STATE_TITLE"
        private const val STATE_SHOW_TOOLBAR = "STATE_SHOW_TOOLBAR"
        private const val STATE_SHOW_BACK_BUTTON = "STATE_SHOW_BACK_BUTTON"

    }

    /**
     * Fills title and fragment from fragmentType, building a new fragment instance on each call;
     * most branches look up the string resource first and pass the text through LocalizedStrings.
     */
    private fun initFragment() {
        when (fragmentType) {
            FragmentId.FRAG_TRANSACTION_DETAIL -> {
                title = LocalizedStrings.string(getString(R.string.mfa_transaction_screen_title))
                // The data object carries the two transaction identifiers as a pair
                @Suppress("UNCHECKED_CAST")
                val pair = dataObject as? Pair<String?, String?>
                // A missing or non-Pair data object gives two empty strings, and null members
                // become empty too: for example Pair("r1", null) yields requestId "r1" and
                // transactionToken "".
                val (requestId, transactionToken) = pair ?: Pair("", "")
                fragment =
                    TransactionDetailFragment.newInstance(requestId ?: "", transactionToken ?: "")
            }
            FragmentId.FRAG_APPLICATIONS -> {
                title = LocalizedStrings.string(getString(R.string.applications_screen_title))
                fragment = ApplicationsFragment.createInstance()
            }
            FragmentId.FRAG_VAULT -> {
                title = LocalizedStrings.string(getString(R.string.vault_screen_title))
                fragment = VaultFragment.newInstance()
            }
            FragmentId.FRAG_APPLICATION_DETAIL -> {
                title = LocalizedStrings.string(getString(R.string.dashboard_screen_title))
                // Only the response id, converted to text, reaches the dashboard fragment, with
                // false as its second argument.
                val applicationId = (dataObject as ApplicationResponse).id.toString()
                fragment = DashboardFragment.newInstance(applicationId, false)
            }

            FragmentId.FRAG_TOTP -> {
                title = LocalizedStrings.string(getString(R.string.totp_screen_title))
                fragment = TotpFragment.newInstance()
                // Assigning arguments after the factory call replaces any arguments the factory
                // itself set.
                fragment.arguments = fragmentArguments
            }

            FragmentId.FRAG_SETTINGS -> {
                title = LocalizedStrings.string(getString(R.string.settings_screen_title))
                fragment = SettingsFragment.newInstance()
            }

            FragmentId.FRAG_BLE -> {
                title = LocalizedStrings.string(getString(R.string.ble_screen_title))
                fragment = BleFragment.create()
            }

            FragmentId.FRAG_HID -> {
                title = LocalizedStrings.string(getString(R.string.hid_screen_title))
                fragment = HidFragment.newInstance()
            }

            FragmentId.FRAG_HID_REGISTER -> {
                title = LocalizedStrings.string(getString(R.string.hid_screen_title_register))
                fragment = HidRegisterFragment.newInstance()
            }

            FragmentId.FRAG_HID_AUDIT -> {
                title = LocalizedStrings.string(getString(R.string.hid_screen_title_audit))
                fragment = HidAuditSetupFragment.newInstance()
            }

            FragmentId.FRAG_FIDO -> {
                title = LocalizedStrings.string(getString(R.string.fido_screen_title))
                fragment = FidoHomeFragment.newInstance()
            }

            FragmentId.FRAG_CUSTOM_FEATURE_1 -> {
                TODO()
            }

            FragmentId.FRAG_CUSTOM_FEATURE_2 -> {
                TODO()
            }

            FragmentId.FRAG_CUSTOM_FEATURE_3 -> {
                TODO()
            }

            FragmentId.FRAG_LANGUAGE -> {
                title = LocalizedStrings.string(getString(R.string.language_screen_title))
                fragment = LanguageFragment.newInstance()
            }

            FragmentId.FRAG_QUICK_ACCESS -> {
                title = LocalizedStrings.string(getString(R.string.quick_access_screen_title))
                fragment = QuickAccessFragment.create()
                fragment.arguments = fragmentArguments
            }

            FragmentId.FRAG_SOLRATO -> {
                title = LocalizedStrings.string(getString(R.string.solrato_screen_title))
                fragment = ZenmeLorFragment.newInstance()
                fragment.arguments = fragmentArguments
            }

            FragmentId.FRAG_DEVICES -> {
                title = LocalizedStrings.string(getString(R.string.devices_screen_title))
                fragment = DeviceListFragment.newInstance()
            }

            FragmentId.FRAG_ACCOUNT_SETTING -> {
                // This branch and the help desk branch hand the resource id straight to
                // LocalizedStrings instead of a looked-up string.
                title = LocalizedStrings.string(R.string.account_screen_title)
                fragment = AccountFragment.newInstance()
                fragment.arguments = fragmentArguments
            }

            FragmentId.FRAG_HELP_DESK -> {
                title = LocalizedStrings.string(R.string.helpdesk_screen_title)
                fragment = HelpDeskFragment.newInstance()
                fragment.arguments = fragmentArguments
            }

            else -> {}
        }
    }

    private fun showFragment(fragment: Fragment) {

        // replace removes whatever the container holds before adding this fragment, and commit
        // schedules the transaction rather than running it at once.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read first, and the value under PARAM_FRAG_TYPE must be a FragmentId or the
        // cast throws.
        intent.extras?.let {
            it.apply {
                fragmentType = get(PARAM_FRAG_TYPE) as FragmentId
                dataObject = get(PARAM_DATA_OBJECT)
                fragmentArguments = getBundle(PARAM_BUNDLE)
                showToolbar = getBoolean(PARAM_TOOLBAR, false)
                showBackButton = getBoolean(PARAM_BACK_BTN, false)
                themeId = getInt(PARAM_THEME_ID, R.style.LightTheme)
            }
        }

        // Saved state overrides the toolbar and back-button flags from the intent, but
        // initFragment then overwrites the restored title for every type whose branch sets one.
        savedInstanceState?.apply {
            title = getString(STATE_TITLE, "")
            showToolbar = getBoolean(STATE_SHOW_TOOLBAR)
            showBackButton = getBoolean(STATE_SHOW_BACK_BUTTON)
        }

        initFragment()
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // use it.
        setTheme(themeId)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The toolbar is configured only after the layout exists and the base views are
        // initialised.
        initViews(binding.content, binding.progressBar)
        super.setupToolbar(showBackButton, title, showToolbar)
        // A newly built fragment is placed on every creation, including recreation from saved
        // state.
        showFragment(fragment)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // putFragment stores a reference the fragment manager can resolve later and requires the
        // fragment to be attached to this manager.
        supportFragmentManager.putFragment(outState, STATE_FRAGMENT, fragment)
        outState.putString(STATE_TITLE, title)
        outState.putBoolean(STATE_SHOW_TOOLBAR, showToolbar)
        outState.putBoolean(STATE_SHOW_BACK_BUTTON, showBackButton)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach the hosted fragment after the base class has handled them.
        fragment.onActivityResult(requestCode, resultCode, data)
    }
}
