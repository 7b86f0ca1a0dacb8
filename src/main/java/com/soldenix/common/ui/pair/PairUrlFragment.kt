/*
 * Takes a pairing server URL, validates it, and opens the pairing web view with a normalized form
 * of it. The optional "url" and "acc_name" arguments from newInstance are read in onCreate. A
 * prefilled URL is validated as soon as the view exists, and the pair button runs the same
 * validation. Both go through a Saripaar Validator that holds one pattern rule on the text field.
 * On success the callback checks the device-lock policy, rewrites the URL with normalizeUrl, and
 * navigates. Navigation uses the Navigation component under BasicModeActivity and a fragment
 * transaction otherwise.
 */
package com.soldenix.common.ui.pair

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.EditText
import androidx.navigation.fragment.findNavController
import app.ui.binding.PairUrlBinding
import com.soldenix.basic.BasicModeActivity
import com.soldenix.common.DialogFactory
import com.soldenix.common.localization.LocalizedStrings.string
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import com.mobsandgeeks.saripaar.QuickRule
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import prefs.AppPrefs
import secureauth.android.token.R
import java.util.Locale

class PairUrlFragment: BaseFragment(R.layout.fragment_pair_url) {
    companion object {
        private val tag = PairUrlFragment::class.java.name

        fun getTag() = tag

        @JvmStatic
        fun newInstance(url: String? = null, accName: String? = null): PairUrlFragment {
            val fragment = PairUrlFragment()
            val bundle = Bundle()

            bundle.putString("url", url)
            bundle.putString("acc_name", accName)

            fragment.arguments = bundle
            return fragment
        }
    }

    private val viewBindingDelegate = viewBinding(PairUrlBinding::bind)
    private val viewBinding: PairUrlBinding by viewBindingDelegate

    /**
     * Null until onViewCreated builds it, so a validate call through ?. before then does nothing.
     */
    private var validator: Validator? = null
    /**
     * Kept as fields so every validator built in onViewCreated reuses the same rule and listener
     * instances.
     */
    private val urlRule = UrlPatternRule()
    private val validationListener = ValidationCallback()

    private var url: String? = null
    /**
     * Only the fragment-transaction path forwards accountName; the Navigation action carries just
     * the URL.
     */
    private var accountName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        url = arguments?.getString("url")
        accountName = arguments?.getString("acc_name")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Builds a new validator for each created view, so the rule and listener are
        // registered on the current field.
        validator = createValidator()
        viewBinding.pairUrlInstructions.text = getString(R.string.pair_url_instructions).string()
        viewBinding.btnUrlPair.run {
            text = getString(R.string.pair_btn_pair).string()
            setOnClickListener(::onPairClicked)
        }

        viewBinding.etUrlServer.run {
            hint = getString(R.string.pair_text_hint_url).string()

            // Validating a prefilled URL here means a valid one goes on to the device-lock check
            // and navigation without a tap.
            url?.let {
                setText(it)
                validator?.validate()
            }
        }
    }

    /**
     * Validator(this) is bound to the fragment, and put attaches the quick rule to the URL field
     * so validate() checks only that field.
     */
    private fun createValidator() = Validator(this).apply {
        put(viewBinding.etUrlServer, urlRule)
        setValidationListener(validationListener)
    }

    // Forces https and appends the default secureauth path when the input has none
    private fun normalizeUrl(): String {
        // The whole text, path and query included, is lowercased with the default locale before
        // any rewriting.
        return with(viewBinding.etUrlServer.text.toString().lowercase(Locale.getDefault())) {
            (if (startsWith("http://")) {
                substring(7)
            } else this).let {
                (if (startsWith("https://")) {
                    it
                } else {
                    "https://$it"
                }).let {
                    if (!it.matches(Regex("(.+)/secureauth(\\d)+.*"))) {
                        (if (it.endsWith("/")) {
                            it
                        } else {
                            "$it/"
                        }) + "secureauth998"
                    } else {
                        it
                    }
                }
            }
        }
    }

    private fun navigateToUrl(url: String) {
        if (requireActivity() is BasicModeActivity) {
            // BasicModeActivity hosts a navigation graph, so the generated action is used instead
            // of a manual transaction.
            findNavController().navigate(UrlInputDirections.toWebViewAction(url))
        }
        else {
            with(parentFragmentManager) {
                // An instance already registered under this tag is reused with the arguments it
                // was created with; otherwise a new one is built from url and accountName.
                val fragment = findFragmentByTag(PairWebViewFragment.getTag())
                    ?: PairWebViewFragment.newInstance(url, accountName)

                beginTransaction().apply {
                    // The tag equals PairWebViewFragment.getTag(), which is what lets the lookup
                    // above find it later; the back-stack entry lets back return to this screen.
                    replace(R.id.fragmentContainer, fragment, PairWebViewFragment::class.java.name)
                    addToBackStack(PairWebViewFragment::class.java.name)
                    commit()
                }
            }
        }
    }

    private fun onPairClicked(view: View) {
        validator?.validate()
    }

    /**
     * Runs on the text as typed, before normalizeUrl adds a scheme or the default path.
     */
    private inner class UrlPatternRule : QuickRule<EditText>() {
        override fun isValid(editText: EditText): Boolean {
            return Patterns.WEB_URL.matcher(editText.text.toString()).matches()
        }

        override fun getMessage(context: Context?): String {
            return getString(R.string.pair_url_error_invalid_pattern).string()
        }
    }

    /**
     * Inner class so the callbacks can reach the fragment's context, views and navigation helpers.
     */
    private inner class ValidationCallback : Validator.ValidationListener {
        override fun onValidationSucceeded() {
            // When the device-lock policy is unmet only the dialog is shown, and the user must
            // validate again after securing the device.
            if (!AppPrefs.isDeviceLockPolicySecured) {
                DialogFactory.createDeviceLockDialog(requireContext()).show()
                return
            }

            val urlString = normalizeUrl()
            navigateToUrl(urlString)
        }

        override fun onValidationFailed(errors: MutableList<ValidationError>?) {
            // Each error's collated message is set on its view when that view is an EditText;
            // other views are skipped.
            errors?.forEach {
                (it.view as? EditText)?.error = it.getCollatedErrorMessage(context)
            }
        }
    }
}
