/*
 * Hosts the pairing web page and turns its outcome into a paired account or an error. onCreate
 * reads the URL and account name, and onViewCreated loads that page in a WebView driven by an
 * MdmWebViewClient that reports back through this fragment as its listener. Through
 * validateCookies the listener can turn the page's cookies into an account and a TOTP token.
 * onStateChanged maps page states to the progress bar, to finishing the pairing, or to an error
 * toast followed by going back. A missing URL sends the user back at once.
 */
package com.soldenix.common.ui.pair

import app.account.SdkFacade
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.ui.binding.WebViewBinding
import com.soldenix.common.AuthenticateProjectProvider
import com.soldenix.common.localization.LocalizedStrings.string
import com.soldenix.common.ui.viewbinding.viewBinding
import javax.inject.Inject
import app.logging.Logger
import app.mdm.web.MdmWebViewClient
import app.mdm.web.WebViewState
import navigation.ActivityNavigator
import app.pairing.core.PairingAccountFactory
import prefs.AppPrefs
import restrictions.RestrictionManager
import secureauth.android.token.R

class PairWebViewFragment: HiltPairWebViewFragment(R.layout.fragment_pair_webview), MdmWebViewClient.WebViewListener {
    /**
     * Handed to the web view client in onViewCreated, so it must already be injected by then.
     */
    @Inject
    lateinit var restrictionManager: RestrictionManager

    companion object {
        private val tag = PairWebViewFragment::class.java.name

        fun getTag() = tag

        @JvmStatic
        fun newInstance(url: String, accName: String?): PairWebViewFragment {
            val fragment = PairWebViewFragment()
            val bundle = Bundle()

            bundle.putString("url", url)
            bundle.putString("acc_name", accName)

            fragment.arguments = bundle
            return fragment
        }
    }

    private val viewBindingDelegate = viewBinding(WebViewBinding::bind)
    private val viewBinding: WebViewBinding by viewBindingDelegate

    private var url: String? = null
    private var name: String? = null

    /**
     * Evaluated once when the fragment is constructed, so it records whether a primary account
     * existed before this pairing; an account created during pairing does not change it.
     */
    private val isSessionMissing = SdkFacade.primaryAccount == null

    private fun goBack() {
        // Routing through the dispatcher handles back the same way as a user press, popping the
        // entry that the URL screen pushed.
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun showErrorAndExit(errorMessage: String) {
        showError(errorMessage)
        goBack()
    }

    private fun finishPairing() {
        if (isSessionMissing) {
            // Set only when no primary account existed at construction, and before navigating
            // away.
            AppPrefs.setItsMeLite(true)
        }

        ActivityNavigator.navigateAfterPairing(requireActivity())
    }

    private fun showError(errorMessage: String) {
        Logger.log(errorMessage)
        Toast
            .makeText(context, errorMessage, Toast.LENGTH_LONG)
            .show()
    }

    /**
     * Each handled state returns at once; any state not listed here is ignored.
     */
    override fun onStateChanged(state: WebViewState) {
        if (state == WebViewState.PageStarted) {
            showProgressBar(true)
            return
        }
        if (state == WebViewState.PageFinished) {
            showProgressBar(false)
            return
        }
        if (state == WebViewState.Validated) {
            finishPairing()
            return
        }
        if (state is WebViewState.ValidationFailure) {
            // Validation, SSL and load failures all show a toast, log the message and go back to
            // the previous screen.
            showErrorAndExit(getString(R.string.pair_url_failed).string())
            return
        }
        if (state is WebViewState.SslFailure) {
            showErrorAndExit(getString(R.string.pair_url_error_could_not_load).string())
            return
        }
        if (state is WebViewState.ReceivedError) {
            showErrorAndExit(getString(R.string.pair_url_error_could_not_load).string())
            return
        }
    }

    /**
     * Builds a URL account config from the cookies and account name, then creates the TOTP token
     * from the same cookies; any Throwable along the way yields false without being logged.
     */
    override fun validateCookies(cookies: Map<String, String>): Boolean {
        try {
            val pairingService = PairingAccountFactory
            val config = pairingService
                .createUrlAccount(cookies, name)
                .build()

            pairingService.createTotpFromCookies(cookies, config, name)
            return true
        } catch (e: Throwable) {
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = arguments?.getString("url")
        name = arguments?.getString("acc_name")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The push token is looked up by the current project's name and passed to the client
        // together with the restrictions.
        val mdmClient = MdmWebViewClient(
            pushToken = SdkFacade.getFirebaseToken(AuthenticateProjectProvider.getProject().name),
            restrictionManager = restrictionManager,
            listener = this
        )

        val pageUrl = url
        if (pageUrl != null) {
            viewBinding.webView.apply {
                // JavaScript is enabled before the client is attached and the page is loaded.
                settings.javaScriptEnabled = true
                webViewClient = mdmClient
                loadUrl(pageUrl)
            }

            // The progress bar is shown right away, before the client reports PageStarted.
            showProgressBar(true)
            return
        }
        goBack()
    }
}
