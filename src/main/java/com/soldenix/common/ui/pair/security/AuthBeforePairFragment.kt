/*
 * Puts pairing behind a passcode and a biometric check. The fragment shows text from the view
 * model's state and runs that state's event when the action button is tapped. Passcode events open
 * PasscodeActivity for a result, and an OK result moves the state to Authenticate. Biometric
 * events show a prompt through BiometricsUtil with AuthBiometricsCallback. On success the callback
 * saves the fingerprint and unlock preferences, then moves the state on or reports completion. The
 * host activity must implement AuthBeforePairInterface, which is checked in onAttach.
 */
package com.soldenix.common.ui.pair.security

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.viewModels
import com.soldenix.common.DialogFactory
import app.ui.binding.FragmentAuthBeforePairBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.fingerprint.BiometricsCallback
import com.soldenix.common.ui.fingerprint.BiometricsResult
import com.soldenix.common.ui.fingerprint.BiometricsUtil
import com.soldenix.common.ui.lock.PasscodeActivity
import com.soldenix.common.ui.viewbinding.viewBinding
import app.ui.listeners.DialogClickListener
import navigation.ActivityNavigator
import prefs.AppPrefs
import secureauth.android.token.R
import app.util.collectWhenStarted

class AuthBeforePairFragment : BaseFragment(R.layout.fragment_auth_before_pair) {

    private val binding by viewBinding(FragmentAuthBeforePairBinding::bind)
    private val viewModel by viewModels<AuthBeforePairViewModel>()
    /**
     * Set in onAttach from the host context, and null before attach.
     */
    private var listener: AuthBeforePairInterface? = null
    /**
     * Defaults to 8 unless set by newInstance; passed both to the view model and to
     * PasscodeActivity.
     */
    private var passcodeLength: Int = 8

    companion object {
        /**
         * Sets the length as a plain field on the new instance before it is added.
         */
        fun newInstance(passcodeLength: Int) = AuthBeforePairFragment()
            .apply {
                this.passcodeLength = passcodeLength
            }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles results started by openPasscode; any other request code, or a cancelled result,
        // leaves the state unchanged.
        if ((requestCode == 8193 || requestCode == 8195)
            && resultCode == Activity.RESULT_OK
        ) {
            // Passcode was set or changed, continue with biometric authentication
            viewModel.updateState(AuthBeforePairEvent.Authenticate)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws a RuntimeException when the host does not implement the interface, so listener is
        // non-null once attached.
        listener = context as? AuthBeforePairInterface
            ?: throw RuntimeException("Activity $context must implement AuthBeforePairInterface")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads the first state for the configured passcode length before collection starts.
        viewModel.fetchState(passcodeLength)
        collectWhenStarted(viewModel.state) { uiStateContainer ->
            uiStateContainer ?: return@collectWhenStarted
            binding.textViewTitle.text = LocalizedStrings.string(uiStateContainer.title)
            binding.textViewMessage.text = LocalizedStrings.string(uiStateContainer.message)
            binding.buttonAction.text = LocalizedStrings.string(uiStateContainer.buttonText)
            // Each emission replaces the click listener, so a tap always handles the latest state.
            binding.buttonAction.setOnClickListener {
                handleState(uiStateContainer.state)
            }
        }
    }

    private fun openPasscode(changePasscode: Boolean) {
        @Suppress("DEPRECATION")
        val intent = Intent(activity, PasscodeActivity::class.java)
        // Hides the fingerprint dialog, toolbar and skip button on the passcode screen, so the
        // flow returns here only through the activity result.
        intent.putExtra("ARG_SHOW_ENABLE_FINGERPRINT_DIALOG", false)
        intent.putExtra("ARG_HIDE_TOOLBAR", true)
        intent.putExtra("ARG_SHOW_SKIP_BTN", false)
        intent.putExtra("PASSCODE_LENGTH", passcodeLength)
        intent.putExtra("ARG_CHANGE_PASSCODE", changePasscode)
        // Request codes: 8195 changes an existing passcode, 8193 sets a new one
        @Suppress("DEPRECATION")
        startActivityForResult(
            intent, if (changePasscode) {
                8195
            } else {
                8193
            }
        )
    }

    /**
     * Cannot be cancelled; OK finishes the host activity and ends the flow, because pairing cannot
     * go on without biometric hardware.
     */
    private fun showBiometricsUnavailableDialog() {
        DialogFactory.buildDialog(
            requireContext(),
            message = LocalizedStrings.string(getString(R.string.auth_before_pair_biometrics_hardware_not_present)),
            positiveText = LocalizedStrings.string(getString(R.string.auth_before_pair_ok_action)),
            isCancelable = false,
            listener = object : DialogClickListener {
                override fun clickCancel() {}
                override fun clickOk() {
                    requireActivity().finish()
                }
            }).show()
    }

    private fun showQuickAccessEnrollDialog() {
        // Returns if the fragment is detached; otherwise it keeps the activity for the settings
        // navigation in the callback.
        val activity = activity ?: return
        DialogFactory.showQuickAccessEnrollDialog(requireContext()) {
            ActivityNavigator.openDeviceSettings(activity)
        }
    }

    /**
     * The success lambda runs only after the callback has saved the preferences; failures become
     * dialogs inside the callback.
     */
    private fun authenticateWithBiometrics(success: () -> Unit) {
        BiometricsUtil.authenticateWithBiometricsUsingKeyAlias(
            requireActivity(),
            AuthBiometricsCallback(success, this),
        )
    }

    /**
     * Example flow: Authenticate shows the prompt, success sets ContinueWithPairing with the
     * default setup title, and the next tap calls onPairingComplete.
     */
    private fun handleState(state: AuthBeforePairEvent) {
        when (state) {
            is AuthBeforePairEvent.ShowPasscode -> openPasscode(false)
            is AuthBeforePairEvent.ChangePasscode -> openPasscode(true)
            is AuthBeforePairEvent.Authenticate -> authenticateWithBiometrics {
                viewModel.updateState(
                    AuthBeforePairEvent.ContinueWithPairing()
                )
            }

            is AuthBeforePairEvent.ShowBiometricsDialog -> authenticateWithBiometrics {
                viewModel.updateState(
                    // Set given title for continue with pairing screen
                    AuthBeforePairEvent.ContinueWithPairing(R.string.auth_before_pair_biometric_authenticate_title)
                )
            }

            is AuthBeforePairEvent.Retry -> viewModel.updateState(
                AuthBeforePairEvent.Authenticate
            )

            is AuthBeforePairEvent.ContinueWithPairing -> listener?.onPairingComplete()

            // Skips the ContinueWithPairing screen and completes right after a successful prompt.
            AuthBeforePairEvent.SetupBiometrics -> authenticateWithBiometrics {
                listener?.onPairingComplete()
            }
        }
    }

    /**
     * Keeps a reference to the fragment so that failure handling can show dialogs and messages on
     * it.
     */
    class AuthBiometricsCallback(
        private val successAction: () -> Unit,
        private val fragment: AuthBeforePairFragment
    ) : BiometricsCallback {

        override fun onFailure(failureType: BiometricsResult) {
            when (failureType) {
                is BiometricsResult.BiometricsResultFailure -> {
                    // Setup errors: no enrolled biometrics offers device settings, while missing
                    // or unavailable hardware shows the dialog that finishes the activity.
                    when (failureType.code) {
                        BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> fragment.showQuickAccessEnrollDialog()
                        BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE,
                        BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> fragment.showBiometricsUnavailableDialog()
                        else -> {
                            // do nothing
                        }
                    }
                }

                is BiometricsResult.BiometricsPromptError -> {
                    // Only temporary or permanent lockout shows a message; other prompt errors
                    // leave the screen as it is.
                    if (failureType.code == BiometricPrompt.ERROR_LOCKOUT || failureType.code == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                        val baseFragment = fragment as? BaseFragment ?: return
                        baseFragment.showCustomMessage(
                            LocalizedStrings.string(R.string.biometrics_authentication_too_many_attempts),
                            LocalizedStrings.string(R.string.biometrics_authentication_too_many_attempts_button_text)
                        )
                    }
                }
                // A user cancel does nothing, so the button stays on the same event for another
                // try.
                BiometricsResult.CancelledResult -> {}
            }
        }

        override fun onCompromised() {}

        override fun onSuccess() {
            // Both flags are saved before successAction runs.
            AppPrefs.setUserFingerprint(true)
            AppPrefs.setAuthenticationToUnlock(true)
            successAction()
        }

        /**
         * Only informs the user; successAction is not called, so the state does not change.
         */
        override fun onUnsafeDevice() =
            showAllowDialog(
                message = LocalizedStrings.string(R.string.quick_access_biometrics_unsafe_dialog_message),
                okText = LocalizedStrings.string(R.string.quick_access_biometrics_unsafe_dialog_ok)
            )

        private fun showAllowDialog(message: String, okText: String) {
            // requireContext throws if the fragment has already been detached.
            DialogFactory.buildDialog(
                fragment.requireContext(),
                message = message,
                positiveText = okText
            ).show()
        }
    }
}
