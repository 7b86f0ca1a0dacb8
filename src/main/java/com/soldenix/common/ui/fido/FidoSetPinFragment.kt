/*
 * Takes a non-blank PIN, stores its SHA-256 hash in AppPrefs, and moves to the confirm screen. The
 * confirm screen compares its own input against this stored hash, so this step must run first. The
 * Done action and the Go button run the same check.
 */
package com.soldenix.common.ui.fido

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import app.ui.binding.PinBinding
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import app.audit2.toSHA256
import androidx.navigation.fragment.NavHostFragment
import app.ui.helpers.navigate
import prefs.AppPrefs
import secureauth.android.token.R

class FidoSetPinFragment : BaseFragment(R.layout.fragment_fido_pin) {
    private val binding: PinBinding by viewBinding(PinBinding::bind)

    private fun checkPinValue() {
        if (binding.etPin.text.toString().isBlank()) {
            binding.etPin.error = "Pin number is invalid"
        } else {
            val hashedGetPin = binding.etPin.text.toString().toSHA256()
            if (hashedGetPin != null) {
                AppPrefs.setFidoPin(hashedGetPin)
            }
            // Only actionId is taken from the directions, and the current arguments bundle is
            // passed along. ActionOnlyNavDirections carries no arguments, so this is how the
            // authenticator list reaches the confirm screen.
            navigate(NavHostFragment.findNavController(this), FidoSetPinFragmentDirections.actionFidoSetPinFragmentToFidoConfirmPinFragment().actionId, arguments)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding.etPin.hint = binding.etPin.hint.toString().uppercase()
        binding.etPin.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkPinValue()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        binding.btnGo.setOnClickListener {
            checkPinValue()
        }
    }


    companion object {
        /**
         * This is the same key string as in FidoConfirmPinFragment, so the forwarded bundle is
         * read there unchanged.
         */
        const val ARG_FIDO_AUTHENTICATORS = "ARG_FIDO_AUTHENTICATORS"
    }
}
