/*
 * Shows a switch that turns in-app audit on or off for the mobile-keys endpoint. If endpoint setup
 * is not complete, the switch is disabled and a message is shown instead. Otherwise the switch
 * starts from the stored audit setting. Each toggle stores the new value and calls
 * authenticateWithAudtit with "Setup" and a localized enrolled or unenrolled message. Audit events
 * are subscribed in onResume and dropped in onPause, and each message that arrives is shown
 * through showProgressBar.
 */
package app.hid

import android.os.Bundle
import app.keys.callback.MessageListener
import com.soldenix.common.databinding.FragmentHidAuditSetupBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import hid.sdk.MobileKeysManager
import secureauth.android.token.R

class HidAuditSetupFragment : BaseFragment(R.layout.fragment_hid_audit_setup), MessageListener {
    private val binding by viewBinding(FragmentHidAuditSetupBinding::bind)

    private fun setUIStrings() {
        binding.auditSwitch.text = LocalizedStrings.string(getString(R.string.hid_audit_in_app_audit))
        binding.descriptionText.text = LocalizedStrings.string(getString(R.string.hid_audit_description))
    }

    override fun onMessage(message: String) {
        // Passing false hides any progress indicator while the audit message is shown.
        showProgressBar(false, message)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setUIStrings()

        if(!MobileKeysManager.INSTANCE.isEndpointSetupCompleted()) {
            binding.auditSwitch.isEnabled = false
            showCustomMessage(LocalizedStrings.string(getString(R.string.hid_hid_not_set_up_to_enable_audit_set_hid_first)))
        } else {
            // The stored value is set before the listener is attached, so the initial state does
            // not call setAuditEnabled or start an audit authentication.
            binding.auditSwitch.isChecked = MobileKeysManager.INSTANCE.getAuditEnabled()
            binding.auditSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                MobileKeysManager.INSTANCE.setAuditEnabled(isChecked)
                val message =
                    if (isChecked) LocalizedStrings.string(getString(R.string.hid_audit_enrolled))
                    else LocalizedStrings.string(getString(R.string.hid_audit_unerolled))
                MobileKeysManager.INSTANCE.authenticateWithAudtit("Setup", message)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        MobileKeysManager.INSTANCE.unsubscribeHIDAuditEvents(this)
    }

    override fun onResume() {
        super.onResume()
        MobileKeysManager.INSTANCE.subscribeHIDAuditEvents(this)
    }

    companion object {
        private val TAG = HidAuditSetupFragment::class.java.name
        fun newInstance() = HidAuditSetupFragment()
    }
}
