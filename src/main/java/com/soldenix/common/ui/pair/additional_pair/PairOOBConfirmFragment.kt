/*
 * Runs the confirmation step of out-of-band pairing. The user types a code, a TOTP code or a
 * security-question answer, which is checked locally and then sent through SdkFacade. On success,
 * the returned TOTP secret is merged into the registration response and handed to the
 * congratulations destination. onViewCreated reads the navigation arguments into the lateinit
 * fields, adapts the input to the OOB type, wires the listeners and builds the validator, so every
 * handler depends on it having run first. The verify button and the keyboard's done action both
 * lead through startValidation to the validator callbacks, which perform the network confirmation.
 */
package com.soldenix.common.ui.pair.additional_pair

import app.account.pairing.SecureAccountUnpairer
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import com.mobsandgeeks.saripaar.QuickRule
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import crypto.KeyStoreManager
import app.ui.binding.ConfirmationCodeBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import app.pair.oob.OobConfirmArgs
import app.account.SdkFacade
import secureauth.android.token.R
import util.hideKeyboard
import app.ui.helpers.navigateTo
import util.showKeyboard
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

class PairOOBConfirmFragment :
    BaseFragment(R.layout.fragment_pair_oob_confirm),
    Validator.ValidationListener {
    private val binding by viewBinding(ConfirmationCodeBinding::bind)

    /**
     * Supplies oobType and userRegisterResponse, which are copied into the fields below during
     * onViewCreated.
     */
    private val viewModel: OobConfirmArgs by navArgs()

    /**
     * Stays null until onViewCreated builds it, so startValidation before that point shows
     * progress but validates nothing.
     */
    private var validator: Validator? = null

    private lateinit var oobType: String
    private lateinit var userRegisterResponse: UserRegisterResponse

    override fun showProgressBar(
        isLoading: Boolean,
        message: String?,
        duration: Int?,
        maxLines: Int?,
        useSnackbar: Boolean
    ) {
        super.showProgressBar(isLoading, message, duration, maxLines, useSnackbar)
        // Re-enables verify on every progress change, including showProgressBar(true); this is why
        // startValidation disables the button only after showing progress.
        binding.btnVerify.isEnabled = true
    }

    private fun focusConfirmationCode() {
        // The call arrives through a one-second delayed post, by which time the fragment may no
        // longer be shown; the check avoids raising the keyboard for a hidden view.
        if (isVisible) {
            binding.editConfirmationCode.showKeyboard()
        }
    }

    private fun handleEditorAction(
        textView: TextView?,
        actionId: Int,
        keyEvent: KeyEvent?
    ): Boolean {
        // Only the done action is consumed; any other action returns false so the EditText keeps
        // its default handling.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false
        }

        startValidation()
        return true
    }

    private fun onVerifyClicked(view: View?) {
        startValidation()
    }

    private fun onResendClicked(view: View?) {
        resendCode()
    }

    private fun resendCode() {
        // Requests a new code on the account's channel for the current oobType; a successful
        // response is silent and only a failure shows its message.
        addDisposable(
            SdkFacade
                .sendOutOfBand(
                    userRegisterResponse.channel!!,
                    oobType
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { response ->
                    if (!response.success) {
                        showCustomMessage(
                            response.data.message
                        )
                    }
                }
        )
    }

    private fun startValidation() {
        // The order matters: showProgressBar re-enables verify, so disabling it next keeps the
        // button off while validation and the confirm request run.
        showProgressBar(true)
        binding.btnVerify.isEnabled = false
        binding.editConfirmationCode.hideKeyboard()
        // Validation reports back asynchronously through onValidationSucceeded or
        // onValidationFailed, as set up in onViewCreated.
        validator?.validate()
    }

    private fun setUIStrings() {
        with(binding) {
            // The title and description deliberately start with the same string; onViewCreated
            // then overrides them for the security-question and TOTP types.
            textStepTitle.text =
                LocalizedStrings.string(getString(R.string.pair_oob_extra_enter_your_unique_confirmation_code))
            textStepDescription.text =
                LocalizedStrings.string(getString(R.string.pair_oob_extra_enter_your_unique_confirmation_code))

            editConfirmationCode.hint =
                LocalizedStrings.string(getString(R.string.pair_oob_extra_confirm_confirmation_code_hint))
            btnVerify.text = LocalizedStrings.string(getString(R.string.pair_oob_extra_confirm_btn_verify))
            btnResendOutOfBandCode.text =
                LocalizedStrings.string(getString(R.string.pair_oob_extra_didn_t_receive_the_code_resend))
        }
    }

    override fun onValidationFailed(errors: List<ValidationError>?) {
        // When the list is null nothing runs, so the progress indicator set by startValidation
        // stays visible.
        if (errors != null) {
            errors.forEach { error ->
                val view = error.view
                val message = error.getCollatedErrorMessage(activity)

                // Display error messages
                if (view is EditText) {
                    // Errors on the EditText appear inline; errors on any other view are shown
                    // through the progress/message helper instead.
                    view.error = message
                } else {
                    showProgressBar(
                        false,
                        message = message
                    )
                }
            }

            // Hides progress once after all errors are shown, which through the override also
            // re-enables verify.
            showProgressBar(false)
        }
    }

    override fun onValidationSucceeded() {
        val confirmCode = binding.editConfirmationCode.text.toString()
        val securityQuestionId =
            if (oobType == "security_question") {
                userRegisterResponse
                    .verificationFactors
                    ?.securityQuestionId
                    .toString()
            } else {
                null
            }

        addDisposable(
            SdkFacade
                .sendOutOfBandConfirm(
                    userRegisterResponse.channel!!,
                    oobType,
                    confirmCode,
                    securityQuestionId
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { response ->

                    showProgressBar(false)

                    // On success the code builds a registration response carrying the TOTP title
                    // and secret and navigates with it; on failure it shows the server message or,
                    // for a rejected state, resets the app.
                    if (response.success) {
                        val oobConfirmResponse = response.data
                        val encryptedTotpSecret = oobConfirmResponse.encryptedTotpSecret
                        val secret =
                            if (encryptedTotpSecret.isNullOrBlank()) {
                                oobConfirmResponse.totpSecret
                            } else {
                                KeyStoreManager
                                    .decryptRsa(
                                        userRegisterResponse.accountAlias.orEmpty(),
                                        encryptedTotpSecret
                                    ) ?: oobConfirmResponse.totpSecret
                            }

                        // copy keeps every other registration field and replaces only the title
                        // and secret passed to the next screen.
                        val notificationResponse = userRegisterResponse.copy(
                            totpTitle = oobConfirmResponse.totpTitle,
                            totpSecret = secret
                        )
                        findNavController().navigateTo(
                            OobConfirmFragmentDirections
                                .toCongratulations(notificationResponse)
                        )
                    } else {
                        // The rejected-state check is a substring match on the server message, so
                        // a null message simply takes the generic branch.
                        if (response.data.message
                                .orEmpty()
                                .contains("in rejected state")
                        ) {
                            // Out of band retries exceeded, reset the app
                            val message = getString(
                                R.string.pair_oob_extra_confirm_code_confirmation_attempts_exceeded_the_application_will_reset
                            )
                            // The reset happens only when the user taps the snackbar's continue
                            // action, not when the message first appears.
                            showCustomMessage(
                                LocalizedStrings.string(message),
                                LocalizedStrings.string(getString(R.string.pair_oob_extra_confirm_snackbar_btn_continue))
                            ) {
                                // Unpairs the currently active account and, when the unpairer
                                // calls back, closes the hosting activity.
                                SecureAccountUnpairer.unpairAccount(
                                    null,
                                    true,
                                    SdkFacade.getActiveAccount()
                                ) {
                                    activity?.finish()
                                }
                            }
                        } else {
                            showCustomMessage(response.data.message)
                        }
                    }
                }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These fields must be set before setUIStrings and the type-specific setup below, which
        // both read them.
        oobType = viewModel.oobType
        userRegisterResponse = viewModel.userRegisterResponse
        setUIStrings()

        // Raises the keyboard one second after the view is created rather than immediately.
        Handler(Looper.getMainLooper())
            .postDelayed({
                focusConfirmationCode()
            }, 1000L)

        with(binding) {
            when (oobType) {
                "security_question" -> {
                    // Security answers are free text without suggestions and capped at 32
                    // characters, unlike the default code input.
                    editConfirmationCode.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    editConfirmationCode.filters =
                        arrayOf<InputFilter>(InputFilter.LengthFilter(32))
                    editConfirmationCode.hint =
                        LocalizedStrings.string(getString(R.string.pair_oob_extra_answer_hint))
                            .lowercase(Locale.getDefault())
                    textStepTitle.error
                    textStepTitle.text =
                        LocalizedStrings.string(getString(R.string.pair_oob_extra_confirm_please_provide_your_answser_to))
                    textStepDescription.visibility = View.VISIBLE
                    // Shows the server-supplied question; a missing question throws here.
                    textStepDescription.text = userRegisterResponse
                        .verificationFactors
                        ?.question!!

                    // Resending is hidden for security questions and TOTP, so only the remaining
                    // OOB types can request a new code.
                    btnResendOutOfBandCode.visibility = View.GONE
                }
                "totp" -> {
                    textStepTitle.text =
                        LocalizedStrings.string(getString(R.string.pair_oob_extra_confirm_please_enter_your_totp_code))

                    btnResendOutOfBandCode.visibility = View.GONE

                    editConfirmationCode.hint =
                        LocalizedStrings.string(getString(R.string.pair_oob_extra_confirm_hint_totp_code))
                }
                else -> {
                    // For all other types the hint keeps the text set in setUIStrings but is
                    // lowercased with the device locale.
                    editConfirmationCode.hint =
                        editConfirmationCode.hint.toString().lowercase(Locale.getDefault())
                }
            }

            editConfirmationCode.setOnEditorActionListener { textView, actionId, keyEvent ->
                handleEditorAction(textView, actionId, keyEvent)
            }

            btnVerify.setOnClickListener { view ->
                onVerifyClicked(view)
            }

            btnResendOutOfBandCode.setOnClickListener {
                onResendClicked(it)
            }
        }

        // The single rule marks the confirmation field valid only when it holds non-blank text, so
        // whitespace alone fails with the "fields required" message.
        validator =
            Validator(this).apply {
                put(
                    binding.editConfirmationCode,
                    object : QuickRule<EditText>() {
                        override fun isValid(editText: EditText): Boolean {
                            return !editText.text.isNullOrBlank()
                        }

                        override fun getMessage(context: Context?): String {
                            return LocalizedStrings.string(getString(R.string.pair_oob_extra_confirm_error_fields_required))
                        }
                    }
                )
            }

        // The listener is attached after the rule, so results from validate() go to this
        // fragment's callbacks.
        validator?.setValidationListener(this)
    }
}
