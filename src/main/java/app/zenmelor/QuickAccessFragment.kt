/*
 * Shows the quick-access settings screen, where the user toggles a passcode, biometric unlock, a
 * force-authentication switch and a fast-lock shortcut, each stored in AppPrefs. onActivityCreated
 * sets the labels, drops fingerprint prefs and hides biometric controls when the hardware check
 * fails, then calls refreshSwitches, which copies AppPrefs into the switches with listeners
 * detached. User toggles arrive in onCheckedChanged. Passcode changes open PasscodeActivity, and
 * onActivityResult refreshes the switches from AppPrefs afterwards. Turning biometrics on runs a
 * prompt whose callbacks either save the pref or reset the switch. The passcodeSet field, updated
 * only by refreshSwitches, decides whether biometrics may be turned on at all.
 */
package app.zenmelor

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import app.account.SdkFacade
import app.account.pairing.CurrentPairingUidProvider
import app.account.pairing.SecureAccountUnpairer
import app.permission.PermissionRequestImpl
import com.soldenix.common.DialogFactory
import app.ui.binding.SecuritySettingsBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.fingerprint.BiometricsCallback
import com.soldenix.common.ui.fingerprint.BiometricsResult
import com.soldenix.common.ui.fingerprint.BiometricsUtil
import com.soldenix.common.ui.lock.PasscodeActivity
import com.soldenix.common.ui.viewbinding.viewBinding
import crypto.KeyStoreManager
import kotlinx.coroutines.launch
import navigation.ActivityNavigator
import prefs.AppPrefs
import prefs.PrefsStore
import secureauth.android.token.R
import app.utils.ShortcutManager

class QuickAccessFragment : BaseFragment(R.layout.fragment_quick_access),
    CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Holds the result of the last refreshSwitches: true when AppPrefs.passcode is neither null
     * nor blank; onCheckedChanged reads it to allow or refuse biometrics, so it reflects prefs
     * only as of that refresh.
     */
    private var passcodeSet = false
    /**
     * Set to true only by the onCompromised callback.
     */
    private var biometricPromptShown = false
    private val binding by viewBinding(SecuritySettingsBinding::bind)

    /**
     * Each label is a resource string passed through LocalizedStrings.string; the three headers
     * are included layouts, so their text view is reached through a nested binding.
     */
    private fun setUIStrings() = with(binding) {
        header1.binding.tvHeader.text =
            LocalizedStrings.string(getString(R.string.quick_access_header_authentication_methods))
        switchPasscode.text = LocalizedStrings.string(getString(R.string.quick_access_passcode))
        textChangePasscode.text = LocalizedStrings.string(getString(R.string.quick_access_change_passcode))
        switchUseBiometrics.text = LocalizedStrings.string(getString(R.string.quick_access_biometrics))
        header2.binding.tvHeader.text =
            LocalizedStrings.string(getString(R.string.quick_access_header_force_authentication))
        switchFingerprintUnlock.text =
            LocalizedStrings.string(getString(R.string.quick_access_settings_use_fingerprint_unlock))
        header3.binding.tvHeader.text =
            LocalizedStrings.string(getString(R.string.quick_access_header_app_shortcuts))
        switchAllowFastLock.text = LocalizedStrings.string(getString(R.string.quick_access_allow_fast_lock))
    }

    /**
     * The return inside context?.run leaves the whole function, so below API 25 (N_MR1) only the
     * pref changes and no shortcut is touched; a detached fragment (null context) does nothing
     * either.
     */
    private fun updateFastLockShortcut(newValue: Boolean) {
        context?.run {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return

            if (newValue) {
                ShortcutManager.addFastLockShortcut(this)
            } else {
                ShortcutManager.disableShortcut(this, "FAST_LOCK")
            }
        }
    }

    /**
     * Runs from onResume, so biometrics removed in system settings while the app was paused are
     * caught on return; the switch listener stays attached, so the uncheck also reaches
     * onCheckedChanged.
     */
    private fun revertBiometricToggleIfUnavailable() {
        if (binding.switchUseBiometrics.isChecked) {
            // 0 means biometric authentication is available
            if (BiometricsUtil.canAuthenticateWithBiometrics(requireContext()) != 0) {
                binding.switchUseBiometrics.isChecked = false
                disableFingerprintUnlock()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        revertBiometricToggleIfUnavailable()
    }

    /**
     * Clears the pref and deletes the keystore entry under alias "FINGERPRINT_KEY" together; used
     * when the user unchecks biometrics and when biometrics become unavailable.
     */
    private fun disableFingerprintUnlock() {
        AppPrefs.setUserFingerprint(false)
        KeyStoreManager.deleteKey("FINGERPRINT_KEY")
    }

    /**
     * Listeners are detached before isChecked is set so that syncing from prefs does not run
     * onCheckedChanged; otherwise setting the passcode switch would launch PasscodeActivity again.
     */
    private fun refreshSwitches() {
        binding.apply {
            switchUseBiometrics.setOnCheckedChangeListener(null)
            textChangePasscode.setOnClickListener(null)
            switchFingerprintUnlock.setOnCheckedChangeListener(null)

            val passcode = AppPrefs.passcode
            // Null, empty and whitespace-only passcodes all count as no passcode.
            passcodeSet = !passcode.isNullOrBlank()
            val useBiometrics = AppPrefs.isUserFingerprint
            val fingerprintUnlock = AppPrefs.isAuthenticationToUnlock
            val allowFastLock = AppPrefs.isFastLock

            // Initialize switches
            switchUseBiometrics.isChecked = useBiometrics
            switchFingerprintUnlock.isChecked = fingerprintUnlock
            switchPasscode.setOnCheckedChangeListener(null)
            switchPasscode.isChecked = passcodeSet
            switchPasscode.setOnCheckedChangeListener(this@QuickAccessFragment)
            switchAllowFastLock.setOnCheckedChangeListener(null)
            switchAllowFastLock.isChecked = allowFastLock
            switchAllowFastLock.setOnCheckedChangeListener(this@QuickAccessFragment)
            // Hide header/change passcode link if no passcode is set
            textChangePasscode.visibility = if (passcodeSet) View.VISIBLE else View.GONE
            header2.visibility = if (passcodeSet) View.VISIBLE else View.GONE
            // The force-authentication switch is hidden along with its header when no passcode
            // exists, since it only matters with a passcode.
            switchFingerprintUnlock.visibility = if (!passcodeSet) View.GONE else View.VISIBLE

            // Restore the listeners
            binding.switchUseBiometrics.setOnCheckedChangeListener(this@QuickAccessFragment)
            textChangePasscode.setOnClickListener(this@QuickAccessFragment)
            switchFingerprintUnlock.setOnCheckedChangeListener(this@QuickAccessFragment)

            // Disable biometrics if they're enabled and storage security is required
            lifecycleScope.launch {
                // Runs in lifecycleScope, so the settings fetch is cancelled with the fragment;
                // the checks below read the switch states already set by the synchronous code
                // above.
                val userSettings = SdkFacade.getUserSettings()

                // Null user settings count as not requiring secure storage.
                val isSecure = userSettings?.requireSecureStorage == true
                val isBiometricsEnabled =
                    switchPasscode.isChecked && switchUseBiometrics.isChecked
                // Example: requireSecureStorage true with passcode and biometrics both checked
                // locks both switches and shows the hint; if either is unchecked the hint is
                // hidden and the switches are not re-enabled here.
                if (isSecure && isBiometricsEnabled) {
                    switchPasscode.isEnabled = false
                    switchUseBiometrics.isEnabled = false
                    textViewDisabledBiometricsHint.visibility = View.VISIBLE
                    textViewDisabledBiometricsHint.text =
                        LocalizedStrings.string(R.string.quick_access_biometrics_disabled_hint)
                } else {
                    textViewDisabledBiometricsHint.visibility = View.GONE
                }
            }
        }
    }

    private fun launchSecuritySettings() {
        // Captured before the dialog so the confirm action opens system security settings on this
        // activity; with no activity nothing is shown.
        val activity = activity ?: return
        DialogFactory.showQuickAccessEnrollDialog(requireContext()) {
            PermissionRequestImpl.openSecuritySettings(activity)
        }
    }

    /**
     * Shown when biometrics are toggled while no passcode is set.
     */
    private fun showFingerprintNotSetDialog() {
        DialogFactory.buildDialog(
            requireContext(),
            LocalizedStrings.string(R.string.quick_access_passcode_fingerprint_not_set_dialog_title),
            LocalizedStrings.string(R.string.quick_access_passcode_fingerprint_not_set_dialog_message),
            LocalizedStrings.string(R.string.quick_access_passcode_fingerprint_not_set_dialog_ok)
        ).show()
    }

    /**
     * The prompt result arrives later in exactly one of four callbacks; only onSuccess stores the
     * pref as enabled.
     */
    private fun enableBiometricsAuthentication() {
        val activity = requireActivity()

        BiometricsUtil.authenticateWithBiometricsUsingKeyAlias(
            activity, object : BiometricsCallback {
                override fun onSuccess() {
                    // Stores the switch's current state, which is checked because this path is
                    // entered only when the switch was turned on.
                    AppPrefs.setUserFingerprint(binding.switchUseBiometrics.isChecked)
                }

                override fun onCompromised() {
                    // Unpairs the current account on this device only, with a progress bar until
                    // the unpair callback, then goes to the lock screen.
                    biometricPromptShown = true
                    showProgressBar(isLoading = true)
                    SecureAccountUnpairer.unpairByUid(
                        onlyLocal = true,
                        accountPairingUid = CurrentPairingUidProvider.getPairingUid()
                    ) {
                        showProgressBar(false)
                        // If the fragment detached during unpairing, activity is null and no
                        // navigation happens.
                        this@QuickAccessFragment.activity?.let { ActivityNavigator.openLockScreen(it) }
                    }
                }

                override fun onFailure(result: BiometricsResult) {
                    // Codes not listed below show nothing, but the switch is still reset
                    // afterwards.
                    when (result) {
                        is BiometricsResult.BiometricsResultFailure -> {
                            when (result.code) {
                                // hardware unavailable, no hardware
                                1, 12 -> {
                                    showProgressBar(
                                        isLoading = false,
                                        message = LocalizedStrings.string(getString(R.string.quick_access_biometrics_hardware_unavailable))
                                    )
                                }

                                // nothing enrolled
                                11 -> {
                                    // Offers to open system settings so the user can enroll a
                                    // biometric.
                                    launchSecuritySettings()
                                }
                            }
                        }

                        is BiometricsResult.BiometricsPromptError -> {
                            when (result.code) {
                                // lockout, permanent lockout
                                7, 9 -> {
                                    showCustomMessage(
                                        LocalizedStrings.string(R.string.biometrics_authentication_too_many_attempts),
                                        LocalizedStrings.string(R.string.biometrics_authentication_too_many_attempts_button_text)
                                    )
                                }
                            }
                        }

                        else -> {}
                    }

                    // After any failure the switch is reset to the stored pref with its listener
                    // detached, so it does not re-enter onCheckedChanged. Example: pref false,
                    // user checks, prompt fails, switch returns to unchecked.
                    binding.switchUseBiometrics.apply {
                        setOnCheckedChangeListener(null)
                        isChecked = AppPrefs.isUserFingerprint
                        setOnCheckedChangeListener(this@QuickAccessFragment)
                    }
                }

                override fun onUnsafeDevice() {
                    // The listener is still attached, so this uncheck runs onCheckedChanged with
                    // false, which calls disableFingerprintUnlock when a passcode is set.
                    binding.switchUseBiometrics.isChecked = false
                    DialogFactory.buildDialog(
                        requireContext(),
                        message = LocalizedStrings.string(R.string.quick_access_biometrics_unsafe_dialog_message),
                        positiveText = LocalizedStrings.string(R.string.quick_access_biometrics_unsafe_dialog_ok)
                    ).show()
                }
            })
    }

    /**
     * Order matters: prefs are removed before refreshSwitches, so the refresh reads the state left
     * after removal.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setUIStrings()

        val canAuthenticate = BiometricsUtil.canAuthenticateWithBiometrics(requireActivity())

        // hardware unavailable or no hardware
        if (canAuthenticate == 1 || canAuthenticate == 12) {
            // Clears stored fingerprint data so no stale enabled state survives on a device
            // without usable biometrics.
            PrefsStore.remove("PREF_USER_FINGERPRINT")
            PrefsStore.remove("PREF_FINGERPRINT_COUNT")
            binding.switchUseBiometrics.visibility = View.GONE
            binding.switchFingerprintUnlock.visibility = View.GONE

        }

        refreshSwitches()
    }

    /**
     * Both passcode request codes refresh whatever the result, so a cancelled PasscodeActivity
     * puts the switch back to what AppPrefs holds; other codes, including 8195 from the
     * change-passcode link, skip the refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            8193 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Successfully setting a passcode also turns force-authentication on.
                    AppPrefs.setAuthenticationToUnlock(true)
                }
                refreshSwitches()
            }
            8194 -> {
                refreshSwitches()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // A null buttonView matches no branch and is ignored.
        when (buttonView?.id) {
            R.id.switchPasscode -> {
                // The switch state is not saved here; PasscodeActivity does the change, and the
                // refresh after its result syncs the switch with AppPrefs.
                if (isChecked) {
                    Intent(activity, PasscodeActivity::class.java).run {
                        putExtra("ARG_SHOW_ENABLE_FINGERPRINT_DIALOG", false)
                        putExtra("ARG_SHOW_SKIP_BTN", false)
                        activity?.startActivityForResult(
                            this,
                            8193
                        )
                    }
                } else {
                    Intent(activity, PasscodeActivity::class.java).run {
                        putExtra("ARG_REMOVE_PASSCODE", true)
                        activity?.startActivityForResult(
                            this,
                            8194
                        )
                    }
                }
            }

            R.id.switchUseBiometrics -> {
                // Biometrics need a passcode; without one, the dialog is shown and the switch is
                // forced back off.
                if (passcodeSet) {
                    if (!isChecked) {
                        disableFingerprintUnlock()
                    } else {
                        enableBiometricsAuthentication()
                    }
                } else {
                    showFingerprintNotSetDialog()
                    // revert to previous state
                    binding.switchUseBiometrics.isChecked = false
                }
            }

            R.id.switchFingerprintUnlock -> {
                // Saved at once with no prompt; this switch is visible only when a passcode is
                // set.
                AppPrefs.setAuthenticationToUnlock(isChecked)
            }

            R.id.switchAllowFastLock -> {
                // The pref is saved before the shortcut update, so on older APIs only the pref
                // changes.
                AppPrefs.setFastLock(isChecked)
                updateFastLockShortcut(isChecked)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens PasscodeActivity in change mode under request code 8195.
            R.id.textChangePasscode -> {
                Intent(activity, PasscodeActivity::class.java).run {
                    putExtra("ARG_CHANGE_PASSCODE", true)
                    activity?.startActivityForResult(this, 8195)
                }
            }
        }
    }



    companion object {
        private val className = QuickAccessFragment::class.java.name

        /**
         * Factory with no arguments; the fragment reads all of its state from AppPrefs.
         */
        fun create() = QuickAccessFragment()
    }
}
