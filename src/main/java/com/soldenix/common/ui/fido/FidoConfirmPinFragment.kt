/*
 * Checks a second entry of the PIN against the hash stored earlier in AppPrefs. On a match, it
 * stores the PIN encrypted under a keystore key and moves on. The editor's Done action and the Go
 * button both run the same check. The authenticators passed in the arguments then decide whether
 * biometric setup comes next or the success screen.
 */
package com.soldenix.common.ui.fido

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import app.ui.binding.PinEntryBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.FidoAuthenticator
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import crypto.KeyStoreManager
import app.audit2.toSHA256
import androidx.navigation.fragment.NavHostFragment
import app.ui.helpers.navigateTo
import prefs.AppPrefs
import secureauth.android.token.R

class FidoConfirmPinFragment : BaseFragment(R.layout.fragment_fido_pin_confirm) {
    private val binding: PinEntryBinding by viewBinding(PinEntryBinding::bind)

    /**
     * Blank or whitespace-only input is rejected before any hashing. Otherwise the SHA-256 of the
     * typed text must equal AppPrefs.fidoPin, which FidoSetPinFragment stored as the same hash.
     */
    private fun checkPinValue() {
        if (binding.etPin.text.toString().isBlank()) {
            binding.etPin.error = "Pin number is invalid"
        } else {
            val hashedGetPin = binding.etPin.text.toString().toSHA256()
            val cachedPin = AppPrefs.fidoPin

            if (hashedGetPin != cachedPin) {
                binding.etPin.error = "Pin number doesn't match"
            } else {
                // The key must exist before encryptAes uses the same alias. The value then passed
                // to setFidoPin is the encrypted PIN rather than its hash.
                KeyStoreManager.createKey("ALIAS_DEFAULT_AES_KEY", false)
                AppPrefs.setFidoPin(
                    KeyStoreManager.encryptAes("ALIAS_DEFAULT_AES_KEY", binding.etPin.text.toString()))
                showCustomMessage(
                    "Fido Pin set",
                    LocalizedStrings.string(getString(R.string.fido_row_dismiss))
                )
                // Only the matching branch navigates; both error branches keep the user here with
                // an error on the field.
                showNextScreen()
            }
        }
    }

    private fun showNextScreen() {
        // A missing bundle or list gives null, which the elvis below turns into false, so the flow
        // goes to the success screen.
        val authenticatorsList = arguments?.getParcelableArrayList<FidoAuthenticator>(ARG_FIDO_AUTHENTICATORS)
        // Only an authenticator with type "BIOMETRICS" or "FINGERPRINT" that is also selected sends
        // the flow to biometric setup.
        val areBiometricsSelected = authenticatorsList?.any {
            (it.type == "BIOMETRICS" || it.type == "FINGERPRINT") && it.isSelected
        } ?: false

        if (areBiometricsSelected) {
            navigateTo(
                NavHostFragment.findNavController(this),
                FidoConfirmPinFragmentDirections.actionFidoConfirmPinFragmentToFidoSetBiometricsFragment()
            )
        } else {
            navigateTo(
                NavHostFragment.findNavController(this),
                FidoConfirmPinFragmentDirections.actionFidoConfirmPinFragmentToFidoSuccessFragment()
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding.etPin.hint = binding.etPin.hint.toString().uppercase()

        // Returning true consumes Done; other IME actions return false so their default handling
        // still runs.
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
        const val ARG_FIDO_AUTHENTICATORS = "ARG_FIDO_AUTHENTICATORS"
    }

}
