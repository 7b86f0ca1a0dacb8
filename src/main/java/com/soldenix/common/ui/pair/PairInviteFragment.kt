/*
 * Collects an email address, validates it, and asks the SDK to send an invitation to it, then
 * moves the pairing flow on when the request succeeds. The submit button, the keyboard Done action
 * and the three server-license buttons all lead to startValidation. It shows progress, sets the
 * SDK language on an I/O thread, then runs the Saripaar validator on the main thread. The
 * validator calls back onValidationSucceeded, which sends the invite with the current license, or
 * onValidationFailed, which marks the field. The host activity must implement PairNavigator; it is
 * kept from onAttach and gets onSkip after a successful invite.
 */
package com.soldenix.common.ui.pair

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.account.DataResult
import app.account.SdkFacade
import app.account.pairing.AnalyticsEvents
import app.ui.binding.PairInstructionsBinding
import app.ui.listeners.DialogClickListener
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.license.ItsMeLicense
import com.bravora.android.sdk.api.models.response.InviteResponse
import com.soldenix.common.AppVariant
import com.soldenix.common.DialogFactory
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.viewbinding.viewBinding
import com.mobsandgeeks.saripaar.QuickRule
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import dagger.hilt.android.AndroidEntryPoint
import app.firebase.FirebaseTokenManager
import io.reactivex.Completable
import javax.inject.Inject
import app.logging.Logger
import app.utils.Analytics
import secureauth.android.token.R
import util.KeyboardUtils

@AndroidEntryPoint
class PairInviteFragment : HiltPairFragment(R.layout.fragment_pair_invite), Validator.ValidationListener {

    @Inject
    lateinit var jpmcFirebaseApp: FirebaseTokenManager

    companion object {
        val className: String = PairInviteFragment::class.java.name

        fun newInstance() = PairInviteFragment()
    }

    /**
     * Set from the host activity in onAttach; the safe call in the invite callback skips
     * navigation while it is null.
     */
    private var pairFlow: PairNavigator? = null
    /**
     * Created in onViewCreated with the email rule; until then the safe call in runValidation does
     * nothing.
     */
    private var validator: Validator? = null
    private val binding by viewBinding(PairInstructionsBinding::bind)
    /**
     * Starts as the no-argument license until a server button replaces it; whatever value it holds
     * at validation time is sent with the invite.
     */
    private var license: ItsMeLicense = ItsMeLicense()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Returns early on success, so the exception is thrown only when the host is not a
        // PairNavigator.
        if (context is PairNavigator) {
            pairFlow = context
            return
        }
        throw RuntimeException("Activity $context must implement OnPairFlow")
    }

    override fun onSDKAlwaysError(error: ItsMeError) {
        super.onSDKAlwaysError(error)
        // Clearing progress here re-enables submit after any SDK error.
        showProgressBar(false)
    }

    override fun onValidationFailed(errors: List<ValidationError>) {
        // An error on an EditText is shown inline on that field; any other error is shown through
        // the progress message path, one call per error.
        for (error in errors) {
            val view = error.view
            val message = error.getCollatedErrorMessage(activity)
            if (view is EditText) {
                view.error = message
            } else {
                showProgressBar(false, message)
            }
        }
        // Progress is cleared once more after the loop, so submit is re-enabled even when no error
        // was shown inline.
        showProgressBar(false)
    }

    @SuppressLint("CheckResult")
    override fun onValidationSucceeded() {
        val email = binding.emailInput.text.toString()
        Logger.e("Request qr code $email")
        AnalyticsEvents.fetchToken()
        jpmcFirebaseApp.disableCrashlytics()
        // The invite runs on a new thread and its result arrives on the main thread; progress is
        // cleared on every result, but navigation happens only on success, so a failed invite
        // leaves the user here with submit enabled.
        SdkFacade.inviteUser(email, license)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
            .subscribe { result: DataResult<InviteResponse> ->
                Logger.e("Email requested isSuccess " + result.success)
                showProgressBar(false)
                if (result.success) {
                    pairFlow?.onSkip()
                }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUIStrings()
        binding.emailInput.setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
            onEditorAction(v, actionId, event)
        }
        binding.buttonSubmit.setOnClickListener { v: View ->
            onSubmitClick(v)
        }


        // The server buttons are visible only when the variant resolved from "authenticate" is
        // arculixDemo; otherwise they stay hidden and the default license is used.
        when (AppVariant.valueOf("authenticate")) {
            AppVariant.arculixDemo -> setServerButtonsVisibility(View.VISIBLE)
            else -> setServerButtonsVisibility(View.GONE)
        }
        binding.buttonInviteMfa.setOnClickListener { v: View -> selectMfaLicense(v) }
        binding.buttonInviteM2m.setOnClickListener { v: View -> selectM2mLicense(v) }
        binding.buttonInviteDev.setOnClickListener { v: View -> selectDevLicense(v) }
        binding.buttonHowToPair.setOnClickListener { v: View -> toggleHelpVisibility(v) }
        val rule: QuickRule<EditText> = object : QuickRule<EditText>(1) {
            override fun isValid(editText: EditText): Boolean {
                // Validity is a full match against Android's EMAIL_ADDRESS pattern, so an empty
                // field fails.
                return Patterns.EMAIL_ADDRESS.matcher(editText.text.toString()).matches()
            }

            override fun getMessage(context: Context): String {
                return LocalizedStrings.string(getString(R.string.pair_invite_error_invalid_email))
            }
        }
        // The rule and listener are registered right after creation; a validate call before this
        // point would do nothing because validator is still null.
        validator = Validator(this)
        validator!!.put(binding.emailInput, rule)
        validator?.setValidationListener(this)
        binding.buttonNoAccessToEmail.setOnClickListener { v: View -> onNoAccessClick(v) }
    }

    override fun showProgressBar(
        isLoading: Boolean,
        message: String?,
        duration: Int?,
        maxLines: Int?,
        useSnackbar: Boolean
    ) {
        super.showProgressBar(isLoading, message, duration, maxLines, useSnackbar)
        // Submit is disabled while loading to block repeated requests, and focus goes back to the
        // email field once loading ends.
        binding.buttonSubmit.isEnabled = !isLoading
        if (!isLoading) {
            binding.emailInput.requestFocus()
        }
    }

    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Done action starts validation and is consumed by returning true; other actions
        // fall through to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            startValidation()
            return true
        }
        return false
    }

    private fun onSubmitClick(view: View) {
        startValidation()
    }

    /**
     * User selected MFA server option (production)
     */
    private fun selectMfaLicense(view: View) {
        // Each server button stores its license and starts validation at once, so one tap sends
        // the invite with that license.
        license = ItsMeLicense(getString(R.string.license_mfa))
        startValidation()
    }

    /**
     * User selected M2M server option (staging)
     */
    private fun selectM2mLicense(view: View) {
        license = ItsMeLicense(getString(R.string.license_m2m))
        startValidation()
    }

    /**
     * User selected DEV server option
     */
    private fun selectDevLicense(view: View) {
        license = ItsMeLicense(getString(R.string.license_dev))
        startValidation()
    }

    private fun toggleHelpVisibility(view: View) {
        KeyboardUtils.hideKeyboard(binding.emailInput)
        // isShown is true only when the view and all its ancestors are visible, so a visible text
        // inside a hidden parent is treated as hidden and set to VISIBLE.
        binding.textHowToPair.visibility = if (binding.textHowToPair.isShown) View.GONE else View.VISIBLE
    }

    /**
     * User has no access to the invite email.
     * Shows a confirmation dialog.
     */
    private fun onNoAccessClick(view: View) {
        Logger.e("Button No access to email")
        // Pressing OK in this dialog only logs an analytics event through NoAccessDialogListener;
        // nothing here navigates.
        val dialog = DialogFactory.buildDialog(
            requireContext(),
            LocalizedStrings.string(R.string.pair_invite_account_recovery),
            LocalizedStrings.string(R.string.pair_invite_account_recovery_text),
            LocalizedStrings.string(R.string.pair_invite_recover_ok),
            listener = NoAccessDialogListener()
        )
        dialog.show()
    }

    /**
     * Determines the language config in the background, then validates the email input.
     */
    private fun startValidation() {
        showProgressBar(true)
        KeyboardUtils.hideKeyboard(binding.emailInput)
        // Validation runs only after the language has been set, and it runs on the main thread, so
        // the SDK language is in place before any invite is sent; the returned string is
        // discarded.
        Completable.fromCallable { loadLanguageConfig() }
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe { runValidation() }
    }

    private fun runValidation() {
        validator?.validate()
    }

    private fun loadLanguageConfig(): String {
        // The determined config goes to the SDK and is returned, although the only caller ignores
        // the return value.
        val languageConfig = LocalizedStrings.determineLanguageConfig()
        SdkFacade.setLanguage(languageConfig)
        return languageConfig
    }

    /**
     * All three server buttons always get the same visibility.
     */
    private fun setServerButtonsVisibility(visibility: Int) {
        binding.buttonInviteDev.visibility = visibility
        binding.buttonInviteM2m.visibility = visibility
        binding.buttonInviteMfa.visibility = visibility
    }

    private fun setUIStrings() {
        with(binding) {
            // Every label is read from resources and then passed through LocalizedStrings.string
            // before it is shown.
            textEnterEmail.text = LocalizedStrings.string(getString(R.string.pair_invite_please_enter_your_email_address))
            emailInput.hint = LocalizedStrings.string(getString(R.string.pair_invite_email_address_hint))
            buttonSubmit.text = LocalizedStrings.string(getString(R.string.pair_invite_email_my_code))
            textHowToPair.text = LocalizedStrings.string(getString(R.string.pair_invite_how_to_pair))
            buttonHowToPair.contentDescription = LocalizedStrings.string(getString(R.string.pair_btn_help_description))
            buttonNoAccessToEmail.text = LocalizedStrings.string(getString(R.string.pair_invite_no_access_to_email))
            buttonInviteDev.text = LocalizedStrings.string(getString(R.string.server_env_dev))
            buttonInviteM2m.text = LocalizedStrings.string(getString(R.string.server_env_staging))
            buttonInviteMfa.text = LocalizedStrings.string(getString(R.string.server_env_production))
        }
    }

    /**
     * A nested class rather than an inner one, so it keeps no reference to the fragment; OK logs a
     * PAIR event with PAIR_TYPE NO_ACCESS_TO_EMAIL, and cancel does nothing.
     */
    class NoAccessDialogListener : DialogClickListener {
        override fun clickOk() {
            val bundle = Bundle().apply {
                putString("PAIR_TYPE", "NO_ACCESS_TO_EMAIL")
            }
            Analytics.logEvent("PAIR", bundle)
        }
        override fun clickCancel() { }
    }

}
