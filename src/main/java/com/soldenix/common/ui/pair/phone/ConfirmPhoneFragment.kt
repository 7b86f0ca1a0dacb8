/*
 * Screen where the user types a phone confirmation code and submits it. A tap on Verify or the
 * keyboard's Done action disables the button and runs the Validator. When validation passes, the
 * typed code and the phone number stored in SdkPreferences go through authenticateFromFragment and
 * then SdkFacade.confirmPhoneNumber, and ConfirmResponseHandler shows the reply and moves the flow
 * on. Each network call increments CallCounter before subscribing and decrements it in its result
 * handler. The resend and skip flags come from navigation arguments or from Factory.create. A
 * PairFlowListener host, when present, takes over the next step in place of PairFactorNavigator.
 */
package com.soldenix.common.ui.pair.phone

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.navigation.fragment.navArgs
import app.account.SdkFacade
import app.account.SdkPreferences
import app.idle.CallCounter
import app.logging.Logger
import app.payload.SecureResult
import app.phone.nav.ConfirmPhoneFragmentArgs
import app.totp.convert.ProfileField
import util.KeyboardUtils
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.ConfirmPhoneNumberRequest
import com.soldenix.common.DialogFactory
import app.ui.binding.ConfirmationCodeBinding2
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.fingerprint.authenticateFromFragment
import com.soldenix.common.ui.pair.PairFlowListener
import com.soldenix.common.ui.pair.additional_pair.PairOOBActivity
import com.soldenix.common.ui.viewbinding.viewBinding
import com.mobsandgeeks.saripaar.QuickRule
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import secureauth.android.token.R

/**
 * The verify button is turned back on along every path that follows verifyCode: validation
 * failure, authentication failure, SDK errors, and the authenticated branch itself.
 */
class ConfirmPhoneFragment : BaseFragment(R.layout.fragment_confirm_phone), Validator.ValidationListener {
    private val binding by viewBinding { view -> ConfirmationCodeBinding2.bind(view) }

    private val args by navArgs<ConfirmPhoneFragmentArgs>()
    private var validator: Validator? = null
    /**
     * Internal so ConfirmResponseHandler can read it. It stays null when the host is a
     * PairOOBActivity that does not implement PairFlowListener, and then skip and success fall
     * back to the dialog and PairFactorNavigator.
     */
    internal var pairFlowListener: PairFlowListener? = null

    /**
     * Set either by Factory.create or from navigation arguments in onViewCreated; when true,
     * resendCode runs once as soon as the view is built.
     */
    private var resendPhoneCode = false
    private var showSkip = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host implementing PairFlowListener is kept, and a PairOOBActivity is accepted without
        // one; any other host fails at attach time with a RuntimeException.
        if (context is PairFlowListener) {
            this.pairFlowListener = context
        } else if (context !is PairOOBActivity) {
            throw RuntimeException("Activity " + context.toString() + " must implement OnAccountFlow")
        }
    }

    override fun onSDKAlwaysError(error: ItsMeError) {
        super.onSDKAlwaysError(error)
        // verifyCode disabled the button, so an SDK error must turn it back on or the user could
        // not retry.
        binding.btnVerify.isEnabled = true
    }

    override fun onValidationFailed(errors: List<ValidationError>) {
        errors.forEach { error ->
            val view = error.view
            // The message gathers every failed rule for that view; an EditText shows it inline,
            // while anything else shows it through showProgressBar for up to three lines, which
            // also hides the keyboard.
            val message = error.getCollatedErrorMessage(activity)
            if (view is EditText) {
                view.error = message
            } else {
                showProgressBar(false, message, maxLines = 3)
            }
        }
        binding.btnVerify.isEnabled = true
    }

    override fun onValidationSucceeded() {
        // The phone number comes from SdkPreferences rather than from this screen; the request
        // pairs it with the typed code as plain text.
        val phoneNumber = SdkPreferences.getString("PREF_PHONE_NUMBER")
        val request = ConfirmPhoneNumberRequest(phoneNumber, binding.editConfirmationCode.text.toString())

        // confirmPhoneNumber runs only after the authentication step succeeds, with its result
        // wrapped together with the request in a SecureResult. The work runs on the io scheduler
        // and results come back on the main thread, where ConfirmResponseHandler touches views;
        // the disposable goes to addDisposable.
        authenticateFromFragment(
            ItsMeError("-0043"),
            preRequestContent = request,
            onAuthenticated = {
                showProgressBar(true)
                binding.btnVerify.isEnabled = true
                CallCounter.increment()
                SdkFacade.confirmPhoneNumber(SecureResult(request, it))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(ConfirmResponseHandler(this))
                    .apply { addDisposable(this) }
            },
            onFailure = {
                binding.btnVerify.isEnabled = true
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            // navArgs throws IllegalStateException when the fragment has no arguments, as with
            // Factory.create, so the catch keeps the flags that create set.
            showSkip = args.showSkip
            resendPhoneCode = args.resendPhoneCode
        } catch (e: IllegalStateException) {
            Logger.debug(e, "Fragment Navigation not used")
        }

        setUIStrings()

        // The keyboard opens after a one-second delay; the callback checks visibility itself
        // because the fragment may have left the screen by then.
        Handler(Looper.getMainLooper()).postDelayed({ showKeyboardIfVisible() }, 1000)

        // Done runs the same path as the Verify button; returning true consumes the action, and
        // any other action falls through to default handling.
        binding.editConfirmationCode.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                verifyCode()
                true
            } else false
        }


        // Passes only non-blank text longer than five characters: "12345" fails on length, six
        // spaces fail as blank, and "123456" passes.
        val quickRuleNotEmpty = object : QuickRule<EditText>(1) {
            override fun isValid(field: EditText): Boolean {
                val value = field.text
                return value != null && !value.isBlank() && field.length() > 5
            }

            override fun getMessage(context: Context?): String {
                return LocalizedStrings.string(getString(R.string.phone_confirm_error_min_length_pin_code))
            }
        }

        // The Validator reports back to this fragment's onValidationSucceeded or
        // onValidationFailed; until this runs, validator is null and verifyCode's validate call
        // does nothing.
        validator = Validator(this@ConfirmPhoneFragment).apply {
            put(binding.editConfirmationCode, quickRuleNotEmpty)
            setValidationListener(this@ConfirmPhoneFragment)
        }

        binding.btnVerify.setOnClickListener { verifyCode() }

        binding.btnResendSms.setOnClickListener { resendCode() }

        if (resendPhoneCode)
            resendCode()

        if (showSkip) {
            binding.btnSkip.visibility = View.VISIBLE
            binding.btnSkip.setOnClickListener { skipPairing() }
        } else {
            binding.btnSkip.visibility = View.GONE
        }
    }

    /**
     * Shows the keyboard for the code input if the fragment is still visible
     */
    private fun showKeyboardIfVisible(): Unit {
        if (this.isVisible) {
            KeyboardUtils.showKeyboard(binding.editConfirmationCode)
        }
    }

    private fun skipPairing() {
        KeyboardUtils.hideKeyboard(binding.editConfirmationCode)

        if (pairFlowListener != null) {
            //Let parent handle next steps
            pairFlowListener?.onProfileSelected(ProfileField.PHONE)
        } else {
            // Without a PairFlowListener, skipping first asks for confirmation;
            // SkipPairingDialogListener continues through PairFactorNavigator when OK is pressed.
            val dialogClickListener = SkipPairingDialogListener(this@ConfirmPhoneFragment)

            DialogFactory.createSkipPairingDialog(requireContext(), dialogClickListener).show()
        }
    }

    private fun resendCode(): Unit {
        binding.btnResendSms.isEnabled = false
        KeyboardUtils.hideKeyboard(binding.editConfirmationCode)

        showProgressBar(true)
        binding.btnResendSms.isEnabled = true

        // The status call is counted in CallCounter and decremented in the subscriber, which shows
        // the response message for up to four lines; since a message is passed, the keyboard also
        // hides.
        CallCounter.increment()
        SdkFacade.fetchStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { result ->
                CallCounter.decrement()
                val message = result.data.message
                showProgressBar(false, message, maxLines = 4)
            }
            .apply { addDisposable(this) }
    }

    private fun verifyCode(): Unit {
        // The button stays disabled until the validation or request path turns it back on, so
        // repeated taps do not start a second validation.
        binding.btnVerify.isEnabled = false
        KeyboardUtils.hideKeyboard(binding.editConfirmationCode)
        validator?.validate()
    }

    /**
     * Each label passes its resource string through LocalizedStrings.string before it is shown.
     */
    private fun setUIStrings() {
        binding.apply {
            btnSkip.text = LocalizedStrings.string(getString(R.string.phone_confirm_skip))
            textStepTitle.text = LocalizedStrings.string(getString(R.string.phone_confirm_enter_verification_code))
            editConfirmationCode.hint = LocalizedStrings.string(getString(R.string.phone_confirm_code_hint))
            btnVerify.text = LocalizedStrings.string(getString(R.string.phone_confirm_verify_btn))
            btnResendSms.text = LocalizedStrings.string(getString(R.string.phone_confirm_resend_sms))
        }
    }

    /**
     * The keyboard follows the message: a non-null message hides it and a null message shows it
     * for the code field, and then the base class handles the display.
     */
    override fun showProgressBar(isLoading: Boolean, message: String?, duration: Int?, maxLines: Int?, useSnackbar: Boolean) {
        if (message != null) {
            KeyboardUtils.hideKeyboard(binding.editConfirmationCode)
        } else {
            KeyboardUtils.showKeyboard(binding.editConfirmationCode)
        }
        super.showProgressBar(isLoading, message, duration, maxLines, useSnackbar)
    }

    companion object Factory {
        private val className = ConfirmPhoneFragment::class.java.name


        /**
         * Builds the fragment without arguments; the flags set here survive onViewCreated because
         * reading navArgs there throws and is caught.
         */
        fun create(resendPhoneCode: Boolean, showSkip: Boolean): ConfirmPhoneFragment {
            val fragment = ConfirmPhoneFragment()
            fragment.resendPhoneCode = resendPhoneCode
            fragment.showSkip = showSkip
            return fragment
        }
    }
}
