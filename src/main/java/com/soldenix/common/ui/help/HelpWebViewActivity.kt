/*
 * Shows help as a web page: after the base layout and toolbar are set up, the WebView gets
 * JavaScript enabled and loads the address from the help_url string resource.
 */
package com.soldenix.common.ui.help

import android.os.Bundle
import app.ui.binding.HelpWebViewBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseActivity
import secureauth.android.token.R
import app.util.unsafeLazy

class HelpWebViewActivity : BaseActivity() {
    override var showFlavorTag = true

    private val binding: HelpWebViewBinding by unsafeLazy { HelpWebViewBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews(binding.container)
        setupToolbar(true, LocalizedStrings.string(R.string.help_screen_title), true)
        // JavaScript is switched on before loadUrl, so the page's scripts can run when it first
        // loads.
        binding.webView.settings.apply {
            javaScriptEnabled = true
        }
        binding.webView.loadUrl(getString(R.string.help_url))
    }
}
