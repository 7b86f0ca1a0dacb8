/*
 * Edits a TOTP entry's title and account or, for a new entry, also takes a Base32 secret, then
 * passes the Totp to the host through TotpResultListener. newInstance sets the entry,
 * onViewCreated treats null as new and reveals the key field, and onSaveClicked validates, builds
 * or updates the Totp, logs an analytics event and calls the listener. onAttach must have set the
 * callback first.
 */
package com.soldenix.common.ui.totp

import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.view.View
import app.utils.Analytics
import app.encoding.Base32
import app.totp.TotpResultListener
import app.totp.convert.TotpType
import util.KeyboardUtils
import app.audit2.toSHA256
import app.ui.binding.FragmentTotpEditBinding
import com.soldenix.common.localization.LocalizedStrings.string
import com.soldenix.common.model.Totp
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import crypto.KeyStoreManager
import secureauth.android.token.R

class TotpEditFragment : BaseFragment(R.layout.fragment_totp_edit) {
    private val binding by viewBinding { FragmentTotpEditBinding.bind(it) }
    private var totp: Totp? = null
    private var isNewTotp = false
    private lateinit var callback: TotpResultListener

    companion object {
        fun newInstance(totp: Totp?): TotpEditFragment {
            val fragment = TotpEditFragment()
            fragment.totp = totp
            return fragment
        }
    }

    private fun setUIStrings() {
        binding.titleLayout.hint = string(getString(R.string.totp_manual_name))
        binding.usernameLayout.hint = string(getString(R.string.totp_manual_username))
        binding.keyLayout.hint = string(getString(R.string.totp_manual_key))
        binding.saveButton.text = string(getString(R.string.totp_save_changes))
    }

    private fun onSaveClicked(view: View) {
        val account = binding.editAccount.text.toString()
        val title = binding.editTitle.text.toString()
        val hash = binding.editKey.text.toString()

        // Title and account are required in both modes; the key is checked only for new entries,
        // since edit mode never shows the key field.
        if (account.isBlank() || title.isBlank()) {
            return showError(string(getString(R.string.totp_manual_error_all_fields_are_mandatory)))
        }

        if (isNewTotp) {
            // The 16-character floor matches the decode check: 16 Base32 characters carry 80 bits,
            // exactly the 10 bytes validateHash requires.
            if (hash.isBlank() || hash.length < 16) {
                return showError(string(getString(R.string.totp_manual_error_totp_hash_invalid)))
            }
            if (!validateHash(hash)) {
                return
            }

            try {
                // Only the encrypted secret is stored; if encryptAes returns null, totp stays null
                // and an error is shown.
                KeyStoreManager.encryptAes("TOTP_AES_KEY_CBC", hash)?.let {encryptedTotpToken->
                    //  Init totp base64 encoded id.
                    val id = Base64.encodeToString(
                        hash.toSHA256()?.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                    // The id is the Base64 of the UTF-8 bytes of the secret's toSHA256 string, so
                    // the same secret always yields the same id.
                    totp = Totp(id, title, account, encryptedTotpToken, 0, type = TotpType.TOTP)

                    val bundle = Bundle()
                    bundle.putString("TOTP_TYPE", "ADD")
                    bundle.putString("DESCRIPTION", "Enter manually")
                    Analytics.logEvent("TOTP", bundle)
                }
                if (totp == null) {
                    return showError(string(getString(R.string.totp_manual_error_totp_hash_invalid)))
                }
            }catch (e:Exception){
                return
            }


        } else {
            // Edit mode changes only title and account, assigning them on the Totp object given to
            // newInstance.
            totp?.let {
                it.account = account
                it.title = title

                val bundle = Bundle()
                bundle.putString("TOTP_TYPE", "EDIT")
                Analytics.logEvent("TOTP", bundle)
            }
        }
        // totp is set here: the new branch returns unless a Totp was built, and isNewTotp stays
        // false only when onViewCreated found a Totp.
        callback.onTotpResult(totp!!)
    }


    private fun showError(message: String) {
        KeyboardUtils.hideKeyboard(binding.editAccount)
        KeyboardUtils.hideKeyboard(binding.editTitle)
        KeyboardUtils.hideKeyboard(binding.editKey)
        showCustomMessage(message)
    }

    /**
     * Each failure branch shows its error and yields false in one expression through
     * showError(...).let { false }.
     */
    private fun validateHash(hash: String): Boolean {
        try {
            val keyBytes = Base32.decode(hash)
            if (keyBytes.size < 10) {
                return showError(string(getString(R.string.totp_manual_error_totp_code_is_to_short))).let { false }
            }
        } catch (e: Base32.DecodeException) {
            return showError(string(getString(R.string.totp_manual_error_totp_code_has_invalid_characters))).let { false }
        }
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement TotpResultListener, or attaching throws.
        callback =
            context as? TotpResultListener ?: throw RuntimeException("OnTotpUpdated not implemented in context")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUIStrings()

        totp?.let {
            binding.editTitle.setText(it.title)
            binding.editAccount.setText(it.account)
        } ?: kotlin.run {
            isNewTotp = true
            binding.keyLayout.visibility = View.VISIBLE
            binding.saveButton.text = string(getString(R.string.totp_manual_save))
        }
        binding.saveButton.setOnClickListener(::onSaveClicked)
        KeyboardUtils.showKeyboard(binding.editTitle)
    }
}
