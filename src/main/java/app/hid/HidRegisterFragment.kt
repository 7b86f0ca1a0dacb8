/*
 * Registers this device as a mobile-keys endpoint using an invitation code the user types in. The
 * fragment subscribes to setup events when its activity is created and unsubscribes in
 * onDestroyView. The register button sends the code to endpointSetup. The result comes back
 * through onError or onComplete. The showProgressBar override locks the code field while a request
 * is pending, so the code that was sent is the one saved on completion.
 */
package app.hid

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import app.keys.callback.CompletionListener
import app.ui.binding.HidSetupBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import com.assaabloy.mobilekeys.api.MobileKeysException
import app.account.pairing.CurrentEmailProvider
import prefs.AppPrefs
import hid.sdk.MobileKeysManager
import secureauth.android.token.R
import util.hideKeyboard

class HidRegisterFragment : BaseFragment(R.layout.fragment_hid_register), CompletionListener {

    private val binding by viewBinding(HidSetupBinding::bind)

    private fun setUIStrings() {
        binding.invitationCodeEdit.hint = LocalizedStrings.string(getString(R.string.hid_register_invitation_code_hint))
        binding.registerButton.text = LocalizedStrings.string(getString(R.string.hid_register_btn))
        binding.setupTitleText.text = LocalizedStrings.string(getString(R.string.hid_register_steps_title))
        binding.setupStepsText.text = LocalizedStrings.string(getString(R.string.hid_register_steps_description))
    }

    override fun onError(exception: MobileKeysException) {
        // The exception's details are not shown, only a fixed retry message. Because isLoading is
        // false, the override also re-enables the code field.
        showProgressBar(false, LocalizedStrings.string(getString(R.string.hid_register_error_hid_setting_hid_invitation_code_try_again)))
    }

    override fun onComplete() {
        // The code is read from the field again here. It cannot have changed since the click,
        // because the field stays disabled while loading.
        AppPrefs.instance.setTotpHash(binding.invitationCodeEdit.text.toString())
        MobileKeysManager.INSTANCE.setAuditEmail(CurrentEmailProvider.getCurrentEmail())
        MobileKeysManager.INSTANCE.setAuditEnabled(true)
        // The activity finishes before the progress indicator is cleared on the next line.
        activity?.finish()
        showProgressBar(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUIStrings()
        MobileKeysManager.INSTANCE.subscribeHIDEndpointSetupEvents(this)

        if (!MobileKeysManager.INSTANCE.isEndpointSetupCompleted()) {
            // The button stays disabled until the text watcher sees a code long enough to send.
            binding.registerButton.isEnabled = false
            binding.registerButton.setOnClickListener { view ->
                showProgressBar(true)
                MobileKeysManager.INSTANCE.endpointSetup(binding.invitationCodeEdit.text.toString())
                binding.invitationCodeEdit.hideKeyboard()
            }
            binding.invitationCodeEdit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // N/A
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null) {
                        // With 18 characters the button is disabled, and with 19 or more it is
                        // enabled. A null sequence leaves the button as it was.
                        binding.registerButton.isEnabled = s.length >= 19
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                    // N/A
                }
            })
        } else {
            // Setup is already done, so no click or text listener is attached and the button never
            // becomes enabled.
            binding.registerButton.isEnabled = false
            showCustomMessage(LocalizedStrings.string(getString(R.string.hid_register_already_registered)))
        }
    }

    override fun onDestroyView() {
        // Setup events are received while the view exists, so a result arriving while paused
        // still reaches this fragment.
        MobileKeysManager.INSTANCE.unsubscribeHIDEndpointSetupEvents(this)
        super.onDestroyView()
    }

    override fun showProgressBar(
        isLoading: Boolean,
        message: String?,
        duration: Int?,
        maxLines: Int?,
        useSnackbar: Boolean
    ) {
        super.showProgressBar(isLoading, message, duration, maxLines, useSnackbar)
        // Editing is blocked while a request is running and allowed again when loading ends.
        binding.invitationCodeEdit.isEnabled = !isLoading
    }

    companion object {
        private val TAG = HidRegisterFragment::class.java.name
        fun newInstance() = HidRegisterFragment()
    }
}
