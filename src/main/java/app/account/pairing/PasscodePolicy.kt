package app.account.pairing

import android.app.Activity
import app.ui.listeners.DialogClickListener
import com.soldenix.common.DialogFactory
import com.soldenix.common.FlavorPolicy
import com.soldenix.common.isDemoModeEnabled
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.pair.security.AuthBeforePairEvent
import crypto.KeyStoreManager
import app.logging.Logger
import navigation.ActivityNavigator
import prefs.AppPrefs
import secureauth.android.token.R

/**
 * Passcode validation policy for the pairing layer.
 *
 * - **Length resolution** — 8-digit requirement from the stored user settings vs. default 4-digit.
 * - **Authentication gate** — whether to ask for a passcode,
 *   or to trigger the biometric flow instead.
 */
interface PasscodePolicy {
    companion object Impl {
        /**
         * Passcode length to validate against when the user is registering or
         * updating a passcode.
         *
         * - [newPasscodeLength] non-null → use that (caller is offering a choice)
         * - 8 digits required            → 8
         * - default                      → 4
         */
        fun resolvePasscodeLength(newPasscodeLength: Int? = null): Int =
            newPasscodeLength
                ?: if (isEightDigitRequired()) 8 else 4

        /**
         * Current decision state for the authentication gate.
         *
         * | Priority | Condition                                      | Result               |
         * |----------|------------------------------------------------|----------------------|
         * | 1        | Demo mode                                      | SetupBiometrics      |
         * | 2        | [FlavorPolicy] check false, no fingerprint     | Retry                |
         * | 2        | [FlavorPolicy] check false, fingerprint set    | ShowBiometricsDialog |
         * | 3        | No passcode set                                | ShowPasscode         |
         * | 4        | Stored length ≠ [newPasscodeLength]            | ChangePasscode       |
         * | 5        | No fingerprint                                 | Retry                |
         * | 6        | Otherwise                                      | ShowBiometricsDialog |
         */
        fun getPasscodeSecurityState(newPasscodeLength: Int): AuthBeforePairEvent {
            // Both prefs are read once, so every branch below decides on the same snapshot.
            val passcode = AppPrefs.passcode
            val fingerprintEnrolled = AppPrefs.isUserFingerprint
            return when {
                isDemoModeEnabled() ->
                    AuthBeforePairEvent.SetupBiometrics

                // Flavors that fail this check skip every passcode rule and go straight to the
                // fingerprint decision.
                !FlavorPolicy.isNotAuthenticateFlavor ->
                    if (!fingerprintEnrolled) AuthBeforePairEvent.Retry
                    else AuthBeforePairEvent.ShowBiometricsDialog

                passcode.isNullOrEmpty() ->
                    AuthBeforePairEvent.ShowPasscode

                // The stored passcode is decrypted here; a decryption failure gives length 0,
                // which mismatches and asks for a change.
                getCurrentPasscodeLength() != newPasscodeLength ->
                    AuthBeforePairEvent.ChangePasscode

                !fingerprintEnrolled ->
                    AuthBeforePairEvent.Retry

                else ->
                    AuthBeforePairEvent.ShowBiometricsDialog
            }
        }

        /**
         * Returns true when login can proceed without showing the passcode dialog:
         * a passcode is already stored and its length matches the required length.
         */
        fun needsPasscodeSetup(): Boolean {
            // Despite the name, true means a passcode exists and its length matches, so no setup
            // is needed.
            return !AppPrefs.passcode.isNullOrEmpty() && !isPasscodeLengthMismatch()
        }

        /**
         * Returns the length of the currently stored passcode, or 0 if none is set.
         */
        fun getCurrentPasscodeLength(): Int = getStoredPasscode().length

        /** True when the stored user settings require an 8-digit passcode. */
        fun isEightDigitRequired(): Boolean =
            AppPrefs.userSettings.isForceEightDigitPasscode()

        /**
         * True when [getCurrentPasscodeLength] differs from the
         * required length, indicating the user should re-enter a passcode.
         */
        fun isPasscodeLengthMismatch(): Boolean =
            getCurrentPasscodeLength() != resolvePasscodeLength()

        /** The decrypted passcode from [AppPrefs], or an empty string if none. */
        fun getStoredPasscode(): String {
            // An absent passcode is passed to decryption as an empty string; only a null result is
            // treated as a failure.
            val encPasscode = AppPrefs.passcode ?: ""
            val decrypted = KeyStoreManager.decryptAes("ALIAS_DEFAULT_AES_KEY", encPasscode)
            return if (decrypted == null) {
                // The failure is logged and mapped to an empty string, so callers see it as length
                // 0.
                Logger.error("Could not get the passcode from SharedPreferences")
                ""
            } else {
                decrypted
            }
        }

        /**
         * Shows a dialog asking the user to switch to an 8-digit passcode
         * from the App Lock screen.
         *
         * @param activity Host activity; must not be null.
         * @param listener Optional custom click listener. Defaults to a
         *   listener that opens the app lock settings via [ActivityNavigator].
         */
        fun showEightDigitDialog(
            activity: Activity,
            listener: DialogClickListener? = object : DialogClickListener {
                // Cancel only closes the dialog. Passing null as the listener drops the default
                // navigation as well.
                override fun clickCancel() = Unit
                override fun clickOk() {
                    ActivityNavigator.openAppLockSettings(activity)
                }
            }
        ) {
            DialogFactory.buildDialog(
                activity,
                message = LocalizedStrings.string(R.string.passcode_force_8_digit_dialog),
                positiveText = LocalizedStrings.string(R.string.passcode_force_8_digit_dialog_go_to_app_lock),
                negativeText = LocalizedStrings.string(R.string.passcode_force_8_digit_dialog_cancel),
                isCancelable = true,
                listener = listener
            ).show()
        }
    }
}
