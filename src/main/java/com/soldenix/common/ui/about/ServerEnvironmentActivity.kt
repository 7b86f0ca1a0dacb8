/*
 * Edits the server license of the current account: its ID, URL, debug switch and SSL switch.
 * onCreate sets the localized labels, then wires the save button and the keyboard Done action.
 * Last, it fills the fields from the current account's license. Saving builds a new ItsMeLicense
 * from the fields and stores a copy of the account carrying it through SdkFacade, inside
 * lifecycleScope, then closes the screen. With no current account, the fields keep their layout
 * defaults and saving does nothing.
 */
package com.soldenix.common.ui.about

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bravora.android.sdk.api.license.ItsMeLicense
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseActivity
import app.account.SdkFacade
import app.account.pairing.AccountHolder
import app.ui.binding.ServerEnvironmentBinding
import util.KeyboardUtils
import app.util.lazyFactory
import kotlinx.coroutines.launch
import secureauth.android.token.R

class ServerEnvironmentActivity :
    BaseActivity(),
    TextView.OnEditorActionListener {

    private val binding by lazyFactory { ServerEnvironmentBinding.inflate(layoutInflater) }

    override var showFlavorTag: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews(binding.container, binding.loadingProgress)

        applyLabels()

        setupToolbar(true, LocalizedStrings.string(getString(R.string.server_env_screen_title)), true)

        // saveServer only launches a coroutine, so the keyboards are hidden at once, before the
        // save has finished.
        binding.saveButton.setOnClickListener {
            saveServer()
            KeyboardUtils.hideKeyboard(binding.serverIdValue)
            KeyboardUtils.hideKeyboard(binding.serverUrlValue)
        }
        // Both text fields share this activity as their editor-action listener.
        binding.serverUrlValue.setOnEditorActionListener(this)
        binding.serverUrlValue.clearFocus()

        binding.serverIdValue.setOnEditorActionListener(this)
        binding.serverIdValue.clearFocus()

        loadAccountLicense()
    }

    private fun saveServer() {
        // lifecycleScope ties the save to the activity and cancels it when the activity is
        // destroyed.
        lifecycleScope.launch {
            // With no current account, nothing is saved and the screen stays open.
            val current = AccountHolder.currentAccount() ?: return@launch

            val newLicense = ItsMeLicense(
                id = binding.serverIdValue.text.toString(),
                url = binding.serverUrlValue.text.toString(),
                debugEnable = binding.debugSwitch.isChecked,
                sslEnable = binding.sslSwitch.isChecked,
            )

            // copy keeps every other account field and replaces only the license; finish() runs
            // only after saveAccount returns.
            SdkFacade.saveAccount(
                current.copy(license = newLicense)
            )

            finish()
        }
    }

    /**
     * Each label takes its resource string and passes it through LocalizedStrings.string before it
     * is set.
     */
    private fun applyLabels() {
        binding.currentServerHeader.binding.tvHeader.text =
            LocalizedStrings.string(getString(R.string.server_env_header_current_server))

        binding.saveButton.text =
            LocalizedStrings.string(getString(R.string.server_env_btn_save))

        binding.serverUrlText.text =
            LocalizedStrings.string(getString(R.string.server_env_server_url))

        binding.serverIdText.text =
            LocalizedStrings.string(getString(R.string.server_env_server_id))

        binding.debugSwitch.text =
            LocalizedStrings.string(getString(R.string.server_env_debug))

        binding.sslSwitch.text =
            LocalizedStrings.string(getString(R.string.server_env_ssl))
    }

    private fun loadAccountLicense() {
        // If either the account or its license is missing, the fields keep the values from the
        // layout.
        val account = AccountHolder.currentAccount() ?: return
        val license = account.license ?: return

        // The ID field is filled from licenseName, while saveServer writes this field back as the
        // license id.
        binding.serverIdValue.setText(license.licenseName)
        binding.serverUrlValue.setText(license.url)
        binding.debugSwitch.isChecked = license.debugEnabled
        binding.sslSwitch.isChecked = license.sslEnabled
    }

    /**
     * Only IME_ACTION_DONE is consumed: it clears focus, hides the keyboard and returns true.
     * Every other action returns false, so the default handling still runs.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        var res = false
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                v?.clearFocus()
                v?.let { it1 -> KeyboardUtils.hideKeyboard(it1) }
                res = true
            }
        }
        return res
    }
}
