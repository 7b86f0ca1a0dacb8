/*
 * Shows a fixed help layout under a toolbar titled with the localized help title. The binding is
 * inflated lazily on first access in onCreate, before initViews and setupToolbar use it.
 */
package com.soldenix.common.ui.help

import android.os.Bundle
import app.ui.binding.HelpActivityBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseActivity
import secureauth.android.token.R
import app.util.unsafeLazy

class HelpJpmcActivity : BaseActivity() {
    override var showFlavorTag = true

    private val binding by unsafeLazy { HelpActivityBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews(binding.layout)
        setupToolbar(true, LocalizedStrings.string(R.string.help_screen_title), true)
    }
}
