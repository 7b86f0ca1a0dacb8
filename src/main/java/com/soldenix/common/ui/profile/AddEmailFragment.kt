/*
 * Collects an email address, checks its format, and after the user authenticates sends it through
 * `SdkFacade` to be attached to the account. `onViewCreated` sets up the screen, the optional skip
 * button and a Saripaar validator. Both the submit button and the keyboard's Done action run the
 * validator. On success `onValidationSucceeded` starts authentication and then the network call.
 * When the call succeeds, the flow continues either through the attached `PairFlowListener` or
 * through `PairFactorNavigator`.
 */
package com.soldenix.common.ui.profile

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.UserProfileRequest
import com.soldenix.common.DialogFactory
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.fingerprint.authenticateFromFragment
import com.soldenix.common.ui.pair.PairFlowListener
import com.soldenix.common.ui.pair.additional_pair.PairOOBActivity
import com.soldenix.common.ui.viewbinding.viewBinding
import com.mobsandgeeks.saripaar.QuickRule
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import app.account.SdkFacade
import app.profile.AddEmailFragmentArgs
import app.pair.oob.PairFactorNavigator
import app.totp.convert.ProfileField
import app.ui.binding.EmailEntryBinding
import app.ui.listeners.DialogClickListener
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.schedulers.Schedulers.io
import app.logging.Logger
import secureauth.android.token.R
import util.hideKeyboard
import app.ui.helpers.navigateTo
import util.showKeyboard
import java.util.Locale

class AddEmailFragment : BaseFragment(R.layout.fragment_add_email), Validator.ValidationListener {

    private val binding by viewBinding(EmailEntryBinding::bind)

    private val args by navArgs<AddEmailFragmentArgs>()

    /**
     * Only `onAttach` assigns this. It stays null when the host is a `PairOOBActivity` that does
     * not also implement `PairFlowListener`, and that null sends completion and skip down the
     * navigator or dialog paths.
     */
    var accountFlowListener: PairFlowListener? = null
        private set
    private var validator: Validator? = null

    private var showSkip: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The `PairFlowListener` check comes first, so a `PairOOBActivity` that implements the
        // listener still gets it. Any other host fails at attach time.
        when (context) {
            is PairFlowListener -> accountFlowListener = context
            is PairOOBActivity -> return
            else -> {
                throw RuntimeException("Activity $context must implement OnAccountFlow")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // `navArgs` throws `IllegalStateException` when the fragment has no arguments bundle, as
        // when it was built with `newInstance`. In that case `showSkip` keeps the value the
        // factory set.
        try {
            showSkip = args.showSkip
        } catch (e: IllegalStateException) {
            Logger.d(e, "Fragment Navigation not used")
        }

        setUIStrings()

        binding.emailField.showKeyboard()

        binding.emailField.setOnEditorActionListener { textView, id, event ->
            onEditorAction(textView, id, event)
        }

        if (showSkip) {
            binding.skipButton.visibility = View.VISIBLE
            binding.skipButton.setOnClickListener {
                onSkipClick(it)
            }
        } else {
            binding.skipButton.visibility = View.GONE
        }

        binding.addEmailButton.setOnClickListener {
            onSubmitClick(it)
        }

        // ----------  Validation ----------
        val emailRule = object : QuickRule<EditText>() {
            override fun isValid(editText: EditText): Boolean {
                return Patterns.EMAIL_ADDRESS.matcher(editText.text.toString()).matches()
            }

            override fun getMessage(context: Context): String {
                return LocalizedStrings.string(getString(R.string.secondary_email_error_invalid_email))
            }
        }

        validator = Validator(this)
        validator?.put(binding.emailField, emailRule)
        validator?.setValidationListener(this)
        // ----------  Validation ----------

    }

    override fun onValidationFailed(errors: List<ValidationError>?) {
        // `EditText` errors appear inline on the field. Any other error's message is passed to
        // `showProgressBar` instead.
        if (errors != null) for (error in errors) {
            val view = error.view
            val message = error.getCollatedErrorMessage(activity)
            if (view is EditText) {
                view.error = message
            } else {
                showProgressBar(false, message)
            }
        }
        showProgressBar(false)
    }

    override fun onValidationSucceeded() {

        val email = binding.emailField.text.toString().lowercase(Locale.getDefault()).trim()
        val itsMeError = ItsMeError("-0017")

        val profileRequest = UserProfileRequest().apply {
            this.email = email
        }

        // The lambda runs only after authentication succeeds. The button is disabled so repeated
        // taps cannot send duplicate requests while one is in flight.
        authenticateFromFragment(
            itsMeError = itsMeError,
            preRequestContent = profileRequest,
            onAuthenticated = { secureAuthTokenRequest ->
                showProgressBar(true)
                binding.addEmailButton.isEnabled = false
                binding.emailField.hideKeyboard()

                SdkFacade.sendSecureJwtByEmail(
                    secureRequest = secureAuthTokenRequest,
                    email = email
                )
                    .observeOn(mainThread())
                    .subscribeOn(io())
                    .subscribe { result ->
                        showProgressBar(false, result.data.message, maxLines = 3)
                        // With `subscribeOn(io())` the request runs on a background thread, and
                        // `observeOn(mainThread())` delivers the result where views can be
                        // touched. `addDisposable` registers the subscription with the base
                        // fragment.
                        if (result.success) {
                            // The navigator runs whenever the listener call yields null, which
                            // includes the case where there is no listener.
                            accountFlowListener?.onComplete() ?: PairFactorNavigator.navigateNext(
                                this@AddEmailFragment.requireActivity()
                            ) {
                                navigateTo(findNavController(), it)
                            }
                        } else {
                            // Re-enabling the button lets the user retry after a failed request.
                            // The result message was already shown above.
                            binding.addEmailButton.isEnabled = true
                        }
                    }.let { addDisposable(it) }
            }
        )
    }

    private fun setUIStrings() {
        binding.apply {
            skipButton.text = LocalizedStrings.string(getString(R.string.secondary_email_skip))
            titleText.text = LocalizedStrings.string(getString(R.string.secondary_email_add_alternative_email_address))
            emailField.hint = LocalizedStrings.string(getString(R.string.secondary_email_email_address_hint))
            addEmailButton.text = LocalizedStrings.string(getString(R.string.secondary_email_add))
        }
    }

    private fun onSubmitClick(view: View) {
        validator?.validate()
    }

    private fun onEditorAction(view: TextView, id: Int, event: KeyEvent?): Boolean {
        // Only Done triggers validation. Returning false for other actions leaves them to the
        // default handling.
        when (id) {
            EditorInfo.IME_ACTION_DONE -> {
                validator?.validate()
                return true
            }
            else -> return false
        }
    }

    /**
     * With a listener, skipping reports that the email step was passed over. Without one, the user
     * must confirm in a dialog before the flow moves on.
     */
    private fun onSkipClick(view: View) {
        binding.emailField.hideKeyboard()
        if (accountFlowListener != null)
            accountFlowListener?.onProfileSelected(ProfileField.EMAIL)
        else {
            DialogFactory.createSkipPairingDialog(
                requireContext(),
                object : DialogClickListener {
                    override fun clickOk() {
                        PairFactorNavigator.navigateNext(this@AddEmailFragment.requireActivity()) {
                            navigateTo(this@AddEmailFragment.findNavController(), it)
                        }
                    }
                }
            ).show()
        }
    }

    /**
     * For hosts that do not use navigation arguments. This `showSkip` is overwritten in
     * `onViewCreated` only if a navigation arguments bundle exists.
     */
    companion object Factory {
        private val className = AddEmailFragment::class.java.name
        fun newInstance(showSkip: Boolean): AddEmailFragment {
            val fragment = AddEmailFragment()
            fragment.showSkip = showSkip
            return fragment
        }
    }
}
