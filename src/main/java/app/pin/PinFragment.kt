/*
 * Shows a PIN screen that either registers a new PIN (entered twice, checked, RSA-encrypted and
 * saved to preferences) or verifies an entered PIN against the decrypted stored one. setStage must
 * run before onCreateView, because updateStageUi reads the lateinit stage there. onAttach picks
 * the event listener and requires the host activity to implement AuthenticatorListener. A confirm
 * tap flows through onClick, submitPinSafely and handleSubmit into handleRegistration or
 * handleVerification, which report results through eventListener. The shared text watcher moves
 * focus or hides the keyboard once the maximum length is reached.
 */
package app.pin

import secureauth.android.token.R
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.bravora.accepttobaseauthenticator.crypto.RSAOperations
import com.bravora.accepttobaseauthenticator.interfaces.AuthenticatorListener
import com.bravora.accepttobaseauthenticator.utils.AuthenticatorErrorContainer
import com.bravora.accepttofidocore.util.Constants
import com.bravora.accepttopinauthenticator.utils.PinSettings
import events.AuthenticatorListener2
import org.spongycastle.util.encoders.Base64
import pinauth.PinAuthenticator
import pin.PinPreferences
import java.nio.charset.Charset

class PinFragment() : Fragment(), View.OnClickListener, TextWatcher {

    /**
     * REGISTER uses both entry fields; VERIFY hides the confirmation label and field in
     * updateStageUi.
     */
    enum class Stage {
        REGISTER,
        VERIFY
    }

    /**
     * Read in onCreateView and handleSubmit, so an unset stage there throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var stage: Stage

    private lateinit var pinTitleTextView: TextView
    private lateinit var pinInputField: EditText
    private lateinit var pinConfirmationTextView: TextView
    private lateinit var pinConfirmationInputField: EditText
    private lateinit var pinConfirmButton: Button
    private lateinit var pinCancelButton: Button
    private lateinit var eventListener: AuthenticatorListener2
    private lateinit var authenticatorListener: AuthenticatorListener
    /**
     * Registration and verification must both use this alias, or the stored ciphertext cannot be
     * decrypted by handleVerification.
     */
    private val keyAlias = "(D=2]Z{4'/n8}Lv`7==#Pw6)WraLurWZ"
    /**
     * Preference key for the Base64 ciphertext, written in encryptAndStore and read in
     * handleVerification.
     */
    private val storedPinKey = "Uz{VW{wp#A!n*vW-Z`A@1~7:JbTpEH'a"

    private fun bindViews(view: View) {
        pinTitleTextView = view.findViewById<TextView>(R.id.acceptto_pin_title)
        pinInputField = view.findViewById<EditText>(R.id.acceptto_pin_entry)
        pinConfirmationTextView = view.findViewById(R.id.acceptto_confirm_pin_title)
        pinConfirmationInputField = view.findViewById(R.id.acceptto_confirm_pin_entry)
        pinConfirmButton = view.findViewById(R.id.acceptto_pin_confirm_button)
        pinCancelButton = view.findViewById(R.id.acceptto_pin_cancel_button)

        // Both fields share the one filter. For example, a maximum of 4 makes each field reject a
        // fifth character, and a maximum of 0 leaves the length effectively unlimited.
        val filters = arrayOf(
                InputFilter.LengthFilter(
                    // A maximum below 1 means none was set, as in onTextChanged.
                    PinSettings.getMaxLength(activity).takeIf { it > 0 } ?: Int.MAX_VALUE
                )
            )
        pinInputField.setFilters(filters)
        pinConfirmationInputField.setFilters(filters)
    }

    private fun encryptAndStore(pin: String) {
        // The key pair is generated under keyAlias before encrypting, and the Base64 ciphertext is
        // then saved under storedPinKey.
        RSAOperations.generateKeyPair(activity, keyAlias)
        val encryptedPin = RSAOperations.getEncryptedBase64(pin.toByteArray(), keyAlias)
        PinPreferences(activity).setString(storedPinKey, encryptedPin)
    }

    /**
     * Only showError turns the buttons back on, so outcomes reported to eventListener leave them
     * disabled.
     */
    private fun setButtonsEnabled(enabled: Boolean) {
        pinConfirmButton.setEnabled(enabled)
        pinCancelButton.setEnabled(enabled)
    }

    /**
     * Any exception from validation, key handling, storage or decoding becomes a generic failure
     * event, and the buttons stay disabled.
     */
    private fun submitPinSafely() {
        try {
            handleSubmit()
        } catch (e: Exception) {
            e.printStackTrace()
            eventListener.onAuthenticationFailure("Something went wrong")
        }
    }

    /**
     * Used for input errors the user can correct, so the buttons are re-enabled for another
     * attempt.
     */
    private fun showError(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        setButtonsEnabled(true)
    }

    private fun hideKeyboard() {
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The token comes from the first field, but both fields share the same window.
        inputMethodManager.hideSoftInputFromWindow(pinInputField.getApplicationWindowToken(), 0)
    }

    private fun handleRegistration(pin: String) {
        // The length is checked before the match. For example, with a minimum of 4, "12" gets the
        // length error even if the confirmation also reads "12".
        var error: String? = null

        if (pin.length < PinSettings.getMinLength(activity)) {
            error =
                "Please enter a PIN with ${PinSettings.getMinLength(activity)} or more characters"
        } else if (pin != pinConfirmationInputField.text.toString()) {
            error = "Confirmation PIN does not match"
        }

        if (error != null) {
            showError(error)
            return
        }

        // The host is notified before the PIN is stored.
        authenticatorListener.onAuthenticatorEvent()
        // Storing finishes before success is reported. Exceptions from key generation or
        // encryption reach submitPinSafely.
        encryptAndStore(pin)
        eventListener.onAuthenticationSuccess()
    }

    private fun handleSubmit() {
        val pin = pinInputField.text.toString()
        // The buttons are disabled before dispatching so a second tap cannot start another submit
        // while this one runs.
        setButtonsEnabled(false)

        when (stage) {
            Stage.REGISTER -> handleRegistration(pin)
            Stage.VERIFY -> handleVerification(pin)
        }
    }

    private fun handleVerification(pin: String) {
        // Verification checks only the length, since the confirmation field is hidden in this
        // stage.
        if (pin.length < PinSettings.getMinLength(activity)) {
            val min = PinSettings.getMinLength(activity)
            showError("Please enter a PIN with $min or more characters")
            return
        }

        authenticatorListener.onAuthenticatorEvent()
        // The stored value passes through Base64 decoding, RSA decryption with keyAlias, and then
        // decoding to text for comparison.
        val pinBase64 = PinPreferences(activity).getString(storedPinKey)
        val stored = Base64.decode(pinBase64)
        val decrypted = RSAOperations.decryptBytes(stored, keyAlias)

        // An exact string mismatch reports failure without calling showError, so the buttons stay
        // disabled.
        if (pin != String(decrypted, Charset.defaultCharset())) {
            eventListener.onAuthenticationFailure("Incorrect PIN")
            return
        }

        eventListener.onAuthenticationSuccess()
    }

    private fun setListeners() {
        pinConfirmButton.setOnClickListener(this)
        pinCancelButton.setOnClickListener(this)
        // Both fields share this watcher, so onTextChanged runs for edits in either one.
        pinInputField.addTextChangedListener(this)
        pinConfirmationInputField.addTextChangedListener(this)
    }

    private fun showKeyboard() {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is forced open as the view is created.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    private fun updateStageUi() {
        when (stage) {
            Stage.REGISTER -> pinTitleTextView.text = getString(R.string.pin_register_title_text)
            Stage.VERIFY -> {
                pinTitleTextView.text = getString(R.string.pin_verify_title_text)
                // INVISIBLE rather than GONE keeps the space these views take in the layout.
                pinConfirmationTextView.visibility = View.INVISIBLE
                pinConfirmationInputField.visibility = View.INVISIBLE
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {}

    /**
     * Performs the same listener setup as the Context overload below.
     */
    override fun onAttach(context: Activity) {
        super.onAttach(context)

        // In interop mode the cast to AuthenticatorListener2 is not caught, so a host without it
        // fails with a ClassCastException here.
        eventListener = if (Constants.isInterop) {
            context as AuthenticatorListener2
        } else {
            PinAuthenticator
        }

        try {
            // The cast failure is rethrown with a message naming the missing interface.
            authenticatorListener = context as AuthenticatorListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity does not implement AuthenticatorListener")
        }
    }

    override fun onClick(v: View?) {
        // A null view or any other id is ignored.
        when (v?.id) {
            R.id.acceptto_pin_cancel_button -> {
                // The shared error text is set before the cancel callback runs.
                AuthenticatorErrorContainer.error = "Authentication Canceled"
                eventListener.onAuthenticationCancel()
            }
            R.id.acceptto_pin_confirm_button -> {
                submitPinSafely()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The views are bound first because setListeners and updateStageUi use the lateinit view
        // fields.
        val view = inflater.inflate(R.layout.fragment_acceptto_pin, container, false)
        bindViews(view)
        setListeners()
        updateStageUi()
        showKeyboard()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        // The maximum is read again on every change, and a value below 1 turns off auto-advance.
        val maxLength = PinSettings.getMaxLength(activity)

        if (maxLength < 1) {
            return
        }

        // This is derived from the change offsets, not the field text. For example, typing a
        // fourth character gives start 3 and before 0, which yields 4.
        val currentLength = start - before + 1

        // Once the maximum PIN length is reached, move on to the next field or close the keyboard.
        if (currentLength >= maxLength) {
            when (stage) {
                Stage.REGISTER ->
                    if (pinInputField.hasFocus()) {
                        pinConfirmationInputField.requestFocus()
                    } else {
                        hideKeyboard()
                    }
                Stage.VERIFY -> hideKeyboard()
            }
        }
    }

    /**
     * Picks eventListener the same way as the Activity overload and demands AuthenticatorListener
     * from the host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        eventListener = if (Constants.isInterop) {
            context as AuthenticatorListener2
        } else {
            PinAuthenticator
        }

        try {
            authenticatorListener = context as AuthenticatorListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity does not implement AuthenticatorListener")
        }
    }

    /**
     * Must be called before the view is created, because onCreateView reads the stage.
     */
    fun setStage(stage: Stage) {
        this.stage = stage
    }

}
