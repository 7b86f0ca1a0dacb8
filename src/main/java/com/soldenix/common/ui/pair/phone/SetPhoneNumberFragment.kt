/*
 * Collects the phone number used for pairing. The user picks a country dial code, which defaults
 * to the SIM's country and otherwise to the US, and types a number that is auto-formatted for that
 * region. A validator rule parses and checks the number with libphonenumber. After validation
 * succeeds, a confirmation dialog shows the number; OK formats it to E.164, runs an authentication
 * step, then sends it through SdkFacade on an io thread and observes the reply on the main thread.
 * The shared field parsedPhoneNumber is written by the rule and read by the dialog, so the dialog
 * must only follow a successful validation.
 */
package com.soldenix.common.ui.pair.phone

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.TelephonyManager
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.SetPhoneNumberRequest
import com.soldenix.common.DialogFactory
import com.soldenix.common.ItsMeApplication
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.fingerprint.authenticateFromFragment
import com.soldenix.common.ui.pair.PairFlowListener
import com.soldenix.common.ui.pair.additional_pair.PairOOBActivity
import com.soldenix.common.ui.viewbinding.ViewBindingDelegates
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import com.mobsandgeeks.saripaar.QuickRule
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import app.account.SdkFacade
import app.ui.binding.PhoneVerificationBinding
import app.ui.listeners.DialogClickListener
import app.idle.CallCounter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.logging.Logger
import app.totp.convert.CountryDialCode
import app.totp.convert.ProfileField
import app.pair.oob.PairFactorNavigator
import app.payload.SecureResult
import app.phone.nav.CountrySelectListener
import app.phone.nav.SetPhoneNumberFragmentArgs
import secureauth.android.token.R
import util.KeyboardUtils
import app.ui.helpers.NavigationUtils
import java.util.Locale

/**
 * Lets the user pick a country and enter the phone number that a verification code is sent to
 */
class SetPhoneNumberFragment : BaseFragment(R.layout.fragment_set_phone), Validator.ValidationListener {
    private val binding: PhoneVerificationBinding by ViewBindingDelegates.viewBinding(this, PhoneVerificationBinding::bind)
    /**
     * Reading these arguments throws IllegalStateException when the fragment has no arguments,
     * which onViewCreated catches.
     */
    private val args by navArgs<SetPhoneNumberFragmentArgs>()

    /**
     * Lateinit: initCountryAndFormatter sets it before any listener can read it, and
     * parsePhoneNumber uses its countryCode as the default region.
     */
    private lateinit var country: CountryDialCode
    /**
     * Kept so the old watcher can be removed when the country changes; otherwise two watchers
     * would format the same text.
     */
    private lateinit var textFormattingTextWatcher: PhoneNumberFormattingTextWatcher

    /**
     * Rewritten on every validation and left null when parsing fails; showConfirmDialog
     * dereferences it with !!.
     */
    private var parsedPhoneNumber: PhoneNumber? = null
    /**
     * Set by newInstance, then replaced in onViewCreated by the navigation argument whenever one
     * can be read.
     */
    private var showSkip = false

    /**
     * Null only when the host is a PairOOBActivity that does not implement PairFlowListener; the
     * navigation-based branches below handle that case.
     */
    private var flowListener: PairFlowListener? = null
    private var validator: Validator? = null
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()

    companion object {
        private val className = SetPhoneNumberFragment::class.java.name

        // Sets the flag on the instance rather than in arguments, for hosts that do not use
        // Navigation.
        fun newInstance(showSkip: Boolean): SetPhoneNumberFragment {
            val fragment = SetPhoneNumberFragment()
            fragment.showSkip = showSkip
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host must be a PairFlowListener or a PairOOBActivity; any other host makes attaching
        // fail.
        if (context is PairFlowListener) {
            flowListener = context as PairFlowListener
        } else if (context !is PairOOBActivity) {
            throw RuntimeException("Activity $context must implement OnAccountFlow")
        }
    }

    /**
     * Turns the send button back on after any SDK error so the user can retry.
     */
    override fun onSDKAlwaysError(error: ItsMeError) {
        super.onSDKAlwaysError(error)
        binding.btnSendTextMessage.isEnabled = true
    }

    // Error validating fields
    override fun onValidationFailed(errors: List<ValidationError>) {
        // Field errors are shown inline on the EditText; errors on any other view go through the
        // progress bar message.
        for (error: ValidationError in errors) {
            val view = error.view
            val message = error.getCollatedErrorMessage(activity)
            if (view is EditText) {
                view.error = message
            } else {
                showProgressBar(false, message)
            }
        }
        binding.btnSendTextMessage.isEnabled = true
    }

    // Success validating fields
    override fun onValidationSucceeded() {
        // showProgressBar(true) turns the button off through the override at the bottom, and the
        // next line turns it back on before the dialog opens.
        showProgressBar(true, null)
        binding.btnSendTextMessage.isEnabled = true
        showConfirmDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Navigation arguments win over the newInstance value when present.
        try {
            showSkip = args.showSkip
        } catch (e: IllegalStateException) {
            Logger.logException(e, "Fragment Navigation not used")
        }

        // Balanced by the decrement at the end of initCountryAndFormatter.
        CallCounter.increment()
        setUIStrings()
        KeyboardUtils.showKeyboard(binding.editPhoneNumber)

        // United States first, then the rest by country name
        val countries = ArrayList(getResources().getStringArray(R.array.CountryCodes).map { CountryDialCode(it) })
        // US sorts before everything else, and all other pairs compare by name; for example, US
        // against FR gives -1, while two non-US entries such as DE and FR are ordered by their
        // names.
        countries.sortWith(Comparator { a: CountryDialCode, b: CountryDialCode ->
            if (a.countryCode == "US") {
                -1
            } else if (b.countryCode == "US") {
                1
            } else {
                a.countryName.compareTo(b.countryName)
            }
        })

        // Must run before the listeners below, since they read the lateinit country and watcher.
        initCountryAndFormatter()

        binding.btnCountries.setOnClickListener { v: View? ->
            val countryDialog = CountriesDialogFragment.create(countries)
            countryDialog.setOnCountrySelectedListener(object : CountrySelectListener {
                @SuppressLint("SetTextI18n")
                override fun onCountrySelected(country: CountryDialCode) {
                    this@SetPhoneNumberFragment.country = country
                    binding.btnCountries.text = "+" + country.dialCode!!
                    // The old watcher is detached and the text cleared because its formatting
                    // belongs to the previous region; the 14-character limit is applied only once
                    // a country has been picked here.
                    binding.editPhoneNumber.removeTextChangedListener(textFormattingTextWatcher)
                    textFormattingTextWatcher = PhoneNumberFormattingTextWatcher(country.countryCode)
                    val view = binding.editPhoneNumber
                    view.text?.clear()
                    view.addTextChangedListener(textFormattingTextWatcher)
                    view.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(14)))
                }
            })
            countryDialog.show(childFragmentManager, "dialog")
        }

        // The keyboard Done action runs the same validation as the send button and consumes the
        // event; other actions fall through.
        binding.editPhoneNumber.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validator?.validate()
                return@setOnEditorActionListener true
            }
            false
        }

        // Parsing runs first so parsedPhoneNumber matches the current text. The number must then
        // parse, be non-blank, match Patterns.PHONE and be valid for its region, so text that
        // parses but has too few digits for that region still fails.
        val phoneNumberRule: QuickRule<EditText> = object : QuickRule<EditText>(1) {
            override fun isValid(editText: EditText): Boolean {
                parsePhoneNumber()
                return parsedPhoneNumber != null
                        && !editText.text.isNullOrBlank()
                        && Patterns.PHONE.matcher(editText.text).matches()
                        && phoneNumberUtil.isValidNumber(parsedPhoneNumber)
            }

            override fun getMessage(context: Context): String {
                return LocalizedStrings.string(getString(R.string.phone_invalid_number))
            }
        }

        // add the rules to a validator:
        this.validator = Validator(this).apply {
            put(binding.editPhoneNumber, phoneNumberRule)
            setValidationListener(this@SetPhoneNumberFragment)
        }

        binding.btnSendTextMessage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                validator?.validate()
            }
        })

        // With a flow listener, Skip reports the PHONE profile as chosen; without one, it asks for
        // confirmation and then navigates to the next pairing factor.
        if (showSkip) {
            binding.btnSkip.visibility = View.VISIBLE
            binding.btnSkip.setOnClickListener { v: View? ->
                KeyboardUtils.hideKeyboard(binding.editPhoneNumber)
                if (flowListener != null) {
                    flowListener!!.onProfileSelected(ProfileField.PHONE)
                } else {
                    DialogFactory.createSkipPairingDialog(requireContext(), object : DialogClickListener {
                        override fun clickCancel() {
                            super.clickCancel()
                        }

                        override fun clickOk() {
                            PairFactorNavigator.navigateNext(requireActivity()) { navigation ->
                                NavigationUtils.navigateSafe(this@SetPhoneNumberFragment.findNavController(), navigation)
                            }
                        }
                    }).show()
                }
            }
        } else {
            binding.btnSkip.visibility = View.GONE
        }
    }

    /**
     * The reset to null comes first so a failed parse never leaves the previous number behind; the
     * selected country is the region used for text without a leading "+".
     */
    private fun parsePhoneNumber() {
        parsedPhoneNumber = null
        try {
            parsedPhoneNumber = phoneNumberUtil.parse(binding.editPhoneNumber.text.toString(), country.countryCode)
        } catch (e: NumberParseException) {
            Logger.logException(e, "Error parsing phone number")
        }
    }

    private fun showConfirmDialog() {
        // Builds "+", the country calling code, a space and the national form; a number with
        // calling code 44 would read "+44 " followed by its national digits.
        val numberFormatted = ("+" + parsedPhoneNumber!!.countryCode + " "
                + phoneNumberUtil.format(parsedPhoneNumber, PhoneNumberFormat.NATIONAL))

        val message = (numberFormatted + " "
                + LocalizedStrings.string(getString(R.string.phone_an_acceptto_verification_code_will_be_sent_to_this_number)))
        val ssb = SpannableStringBuilder(message)
        ssb.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.color_red)), 0,
            numberFormatted.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        DialogFactory.buildDialog(
            requireContext(),
            LocalizedStrings.string(R.string.phone_is_this_your_correct_number),
            ssb.toString(),
            LocalizedStrings.string(R.string.phone_set_ok), LocalizedStrings.string(R.string.phone_set_edit),
            isCancelable = false, listener = object : DialogClickListener {
                // Edit clears the progress state, which turns the send button back on, and reopens
                // the keyboard for correction.
                override fun clickCancel() {
                    showProgressBar(false, null)
                    KeyboardUtils.showKeyboard(binding.editPhoneNumber)
                }

                override fun clickOk() {
                    // E.164 is the plus sign followed by digits only, with no spaces.
                    val phoneNumber = phoneNumberUtil.format(parsedPhoneNumber, PhoneNumberFormat.E164)
                    val bodyRequest = SetPhoneNumberRequest(phoneNumber)
                    val error = ItsMeError("-0042")
                    // On authentication, the result is combined with the request body into a
                    // SecureResult and sent. Navigation and CallCounter.decrement happen only when
                    // the reply reports success; a failed authentication just clears the progress
                    // state.
                    this@SetPhoneNumberFragment.authenticateFromFragment(
                        itsMeError = error,
                        preRequestContent = bodyRequest,
                        onAuthenticated = {
                            binding.btnSendTextMessage.isEnabled = false
                            KeyboardUtils.hideKeyboard(binding.editPhoneNumber)
                            CallCounter.increment()
                            val secureRequest = SecureResult(bodyRequest, it)
                            addDisposable(
                                SdkFacade.setPhoneNumber(secureRequest)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe {
                                        // The server's message is shown on up to three lines,
                                        // whether or not the call succeeded.
                                        this@SetPhoneNumberFragment.showProgressBar(
                                            false, it.data.message, maxLines = 3
                                        )
                                        if (it.data.success) {
                                            if (flowListener != null) {
                                                // A flow host returns to its previous step;
                                                // otherwise the app navigates to the verification
                                                // screen, passing the current showSkip.
                                                flowListener!!.onBack()
                                            } else {
                                                NavigationUtils.navigateSafe(
                                                    this@SetPhoneNumberFragment.findNavController(),
                                                    PhoneVerificationScreens.createVerificationScreen(showSkip, false)
                                                )
                                            }
                                            CallCounter.decrement()
                                        }
                                    }
                            )
                        },
                        onFailure = {
                            this@SetPhoneNumberFragment.showProgressBar(false, null)
                        }
                    )
                }
            }).show()
    }

    /**
     * Initialize the country selector button and the phone number input - auto-formatting based on
     * the user's current SIM card
     */
    private fun initCountryAndFormatter() {
        // These defaults stay in place when there is no SIM country or no array entry matches it.
        var dialCode = "+1"
        country = CountryDialCode("1,US")

        val manager = ItsMeApplication.instance.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val countryCodes = getResources().getStringArray(R.array.CountryCodes)
        val countryCode: String
        // Each array entry is "dial,ISO", as in "1,US". A SIM country "gb" becomes "GB" and would
        // match an entry "44,GB", giving the dial code "+44".
        if (manager != null && manager.simCountryIso.uppercase(Locale.ROOT).isNotBlank()) {
            countryCode = manager.simCountryIso.uppercase(Locale.ROOT)

            for (str in countryCodes) {
                // dropLastWhile removes empty pieces left by trailing commas before the ISO field
                // at index 1 is compared.
                val split = str.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (split[1].trim() == countryCode.trim()) {
                    country = CountryDialCode(str)
                    dialCode = "+" + split[0]
                    break
                }
            }
        } else {
            countryCode = "US"
        }

        // The watcher uses the SIM country whenever one is present, whether or not an entry
        // matched it; otherwise it uses US.
        textFormattingTextWatcher = PhoneNumberFormattingTextWatcher(countryCode)
        binding.editPhoneNumber.addTextChangedListener(textFormattingTextWatcher)
        binding.btnCountries.text = dialCode
        // Pairs with the increment made in onViewCreated.
        CallCounter.decrement()
    }

    /**
     * Each resource text is passed through LocalizedStrings before it is shown.
     */
    private fun setUIStrings() {
        binding.btnSkip.text = LocalizedStrings.string(getString(R.string.phone_set_skip))
        binding.textStepTitle.text = LocalizedStrings.string(getString(R.string.phone_verify_phone_number))
        binding.editPhoneNumber.hint = LocalizedStrings.string(getString(R.string.phone_555_555_5555_hint))
        binding.btnSendTextMessage.text = LocalizedStrings.string(getString(R.string.phone_submit))
        binding.btnCountries.contentDescription = LocalizedStrings.string(
            getString(R.string.phone_pick_country_btn_description)
        )
    }

    //region CommonProgressShowing
    override fun showProgressBar(
        isLoading: Boolean, message: String?, duration: Int?,
        maxLines: Int?, useSnackbar: Boolean
    ) {
        // The send button is enabled exactly when nothing is loading, so every progress change
        // also toggles it.
        super.showProgressBar(isLoading, message, duration, maxLines, useSnackbar)
        binding.btnSendTextMessage.isEnabled = !isLoading
    }
    //endregion
}
