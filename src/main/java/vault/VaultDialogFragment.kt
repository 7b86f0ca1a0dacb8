/*
 * Shows the vault unlock sheet, with cancel, unlock and fingerprint buttons and a forgot-password
 * link, and forwards taps to one Listener set by the host. onCreateView inflates the layout, finds
 * the views and binds plain notify handlers. onViewCreated runs after it and rebinds the same
 * buttons, so its handlers are the ones taps reach. Unlock and cancel pop the parent fragment
 * manager's back stack before notifying. Fingerprint notifies without popping.
 */
package vault

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import secureauth.android.token.R

class VaultDialogFragment : DialogFragment() {

    private var forgotPasswordText: TextView? = null

    private var cancelButton: View? = null
    private var unlockButton: View? = null
    private var fingerprintButton: View? = null

    /**
     * Stays null until setListener is called. Every handler calls it with ?., so taps before then
     * do nothing.
     */
    private var listener: Listener? = null

    interface Listener {
        fun onUnlock()
        fun onCancel()
        fun onFingerprint()
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The last argument is false, so the fragment machinery attaches the view to container,
        // not inflate.
        val rootView = inflater.inflate(R.layout.fragment_vault_dialog, container, false)

        cancelButton = rootView.findViewById(R.id.button_cancel)
        unlockButton = rootView.findViewById(R.id.button_unlock)
        fingerprintButton = rootView.findViewById(R.id.button_fingerprint)

        forgotPasswordText = rootView.findViewById(R.id.text_forgot_password)

        // These bindings last only until onViewCreated replaces them for all three buttons.
        unlockButton?.setOnClickListener(::onUnlockClicked)
        cancelButton?.setOnClickListener(::onCancelClicked)
        fingerprintButton?.setOnClickListener(::onFingerprintClicked)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setOnClickListener keeps one listener per view, so these calls replace the handlers
        // bound in onCreateView.
        cancelButton?.setOnClickListener(::onPasswordCancelAfterPop)
        unlockButton?.setOnClickListener(::onPasswordUnlockAfterPop)
        fingerprintButton?.setOnClickListener(::onPasswordFingerprintClicked)
        forgotPasswordText?.setOnClickListener(::onForgotPasswordClicked)
    }

    private fun onForgotPasswordClicked(view: View) {
    }

    /**
     * Unlike unlock and cancel, this leaves the sheet on the back stack while notifying.
     */
    private fun onPasswordFingerprintClicked(view: View) {
        listener?.onFingerprint()
    }

    /**
     * Pops this sheet off its host's back stack before notifying, so the listener sees the popped
     * state.
     */
    private fun onPasswordUnlockAfterPop(view: View) {
        parentFragmentManager.popBackStack()
        listener?.onUnlock()
    }

    /**
     * Follows the same pop-then-notify order as unlock, but reports onCancel.
     */
    private fun onPasswordCancelAfterPop(view: View) {
        parentFragmentManager.popBackStack()
        listener?.onCancel()
    }

    private fun onCancelClicked(view: View) {
        listener?.onCancel()
    }

    private fun onUnlockClicked(view: View) {
        listener?.onUnlock()
    }

    private fun onFingerprintClicked(view: View) {
        listener?.onFingerprint()
    }


    companion object {
        fun newInstance(): VaultDialogFragment {
            return VaultDialogFragment()
        }
    }
}
