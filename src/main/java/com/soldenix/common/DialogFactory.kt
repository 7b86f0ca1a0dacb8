/*
 * Builds AlertDialogs in the app's dialog theme from localized strings, routing every variant
 * through buildDialog. The specific factories only choose the message, button texts, cancelability
 * and callbacks. Most return the dialog for the caller to show, while showQuickAccessEnrollDialog
 * and showLocationRetryDialog show it themselves. A button press first notifies the
 * DialogClickListener and then dismisses the dialog, which in turn runs onDismiss.
 * createNoInternetDialog also queries the TOTP store before building.
 */
package com.soldenix.common

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AlertDialog
import app.ui.listeners.DialogClickListener
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.database.TotpStore
import background.IoScheduler
import app.account.SdkFacade
import secureauth.android.token.R

object DialogFactory {

    /**
     * The button texts default to "", and AlertDialog hides buttons with empty or null text, so
     * callers must pass text to get a button.
     */
    fun buildDialog(context: Context, title: String? = null,
                    message: String? = null, positiveText: String? = "",
                    negativeText: String? = "", drawable: Drawable? = null,
                    isCancelable: Boolean? = true, listener: DialogClickListener? = null,
                    onDismiss: (() -> Unit)? = null, positiveColor: Int? = null,
                    negativeColor: Int? = null) : AlertDialog {
        val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme).apply {
            setMessage(message)
            setTitle(title)
            drawable?.let { setIcon(it) }
            // Runs on every dismissal: after either button, and also on back or outside touch when
            // cancelable, in which case no listener method is called.
            setOnDismissListener {
                onDismiss?.invoke()
            }
            setPositiveButton(positiveText) { dialog, _ ->
                listener?.clickOk()
                dialog.dismiss()
            }
            setNegativeButton(negativeText) { dialog, _ ->
                listener?.clickCancel()
                dialog.dismiss()
            }
            // A null isCancelable counts as true, and only an explicit false makes the dialog
            // ignore back and outside touches.
            setCancelable(isCancelable != false)
        }

        val buildDialog = builder.create()
        // Button colors are applied in the show listener because getButton only returns the button
        // views once the dialog has been shown.
        positiveColor?.also {
            buildDialog.setOnShowListener { _ ->
                buildDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(it)
            }
        }
        negativeColor?.also {
            buildDialog.setOnShowListener { _ ->
                // this listener replaces the one above, so it also applies the positive color
                positiveColor?.let { color -> buildDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color) }
                buildDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(it)
            }
        }

        return buildDialog
    }

    fun createBiometricsForceDialog(context: Context, isMfa: Boolean, onclickListener: DialogClickListener?) : AlertDialog {
        // isMfa only picks the message, and both variants offer the same go-to-app-lock and cancel
        // buttons.
        return buildDialog(context, message = LocalizedStrings.string(
                if (isMfa) R.string.biometrics_force_on_mfa_dialog else R.string.biometrics_force_dialog),
                positiveText = LocalizedStrings.string(R.string.biometrics_force_go_to_app_lock),
                negativeText = LocalizedStrings.string(R.string.biometrics_force_cancel),
                listener = onclickListener)
    }

    /**
     * Same shape as the biometrics dialog, using the passcode texts.
     */
    fun createPasscodeForceDialog(context: Context, isMfa: Boolean, onclickListener: DialogClickListener?) : AlertDialog {
        return buildDialog(context, message = LocalizedStrings.string(
                if (isMfa) R.string.passcode_force_on_mfa_dialog else R.string.passcode_force_dialog),
                positiveText = LocalizedStrings.string(R.string.passcode_force_8_digit_dialog_go_to_app_lock),
                negativeText = LocalizedStrings.string(R.string.passcode_force_8_digit_dialog_cancel),
                listener = onclickListener)
    }

    /**
     * The negative text keeps its default, so only the OK button appears.
     */
    fun createAccountInactiveDialog(context: Context, listener: DialogClickListener? = null): AlertDialog {
        return buildDialog(context, message = LocalizedStrings.string(R.string.account_dialog_inactive_message),
                positiveText = LocalizedStrings.string(R.string.account_dialog_ok_button),
                listener = listener)
    }

    fun createSkipPairingDialog(context: Context, onclickListener: DialogClickListener?): AlertDialog {
        // Not cancelable, so the user has to pick skip or cancel.
        return buildDialog(context, title = LocalizedStrings.string(R.string.pair_oob_extra_skip_this_step),
            message = LocalizedStrings.string(R.string.pair_oob_extra_confirm_two_factor_confirm_skip),
            positiveText = LocalizedStrings.string(R.string.pair_oob_extra_skip),
            negativeText = LocalizedStrings.string(R.string.pair_oob_extra_cancel),
            isCancelable = false,
            listener = onclickListener)
    }

    fun showQuickAccessEnrollDialog(context: Context, clickOkAction: () -> Unit) {
        buildDialog(context, message = LocalizedStrings.string(R.string.quick_access_snackbar_enroll_biometrics),
            positiveText = LocalizedStrings.string(R.string.quick_access_snackbar_btn_add_biometrics),
            listener = object : DialogClickListener {
                // No negative text is passed, so no button can ever reach this callback.
                override fun clickCancel() {}

                override fun clickOk() {
                    clickOkAction()
                }
            }).show()
    }

    fun createDeviceLockDialog(context: Context, onDismiss: (() -> Unit)? = null): AlertDialog {
        // Not cancelable, and onDismiss runs once OK dismisses it.
        return buildDialog(context, message = LocalizedStrings.string(R.string.pair_requires_device_lock_secured),
                positiveText = LocalizedStrings.string(R.string.account_dialog_ok_button),
                isCancelable = false, onDismiss = onDismiss)
    }

    fun buildLockedDialog(context: Context): AlertDialog {
        // No listener is passed, so OK only dismisses.
        return buildDialog(context, message = LocalizedStrings.string(R.string.totp_code_locked),
                positiveText = LocalizedStrings.string(R.string.account_dialog_ok_button))
    }

    fun showLocationRetryDialog(
        context: Context, clickOkAction: () -> Unit, clickCancelAction: () -> Unit,
        showContinueWithoutLocation: Boolean) {
        val okText = if (showContinueWithoutLocation)
            LocalizedStrings.string(R.string.foreground_location_try_again_later)
        else LocalizedStrings.string(R.string.foreground_location_try_again)
        // Without the continue option the cancel text is null, so only the retry button shows and
        // clickCancelAction cannot fire.
        val cancelText = if (showContinueWithoutLocation)
            LocalizedStrings.string(R.string.foreground_location_send_request_without_location) else null

        buildDialog(context,
                message = LocalizedStrings.string(R.string.foreground_location_location_retry_dialog_title),
                positiveText = okText,
                negativeText = cancelText,
                isCancelable = false,
                listener = object : DialogClickListener {
                    override fun clickCancel() {
                        clickCancelAction()
                    }

                    override fun clickOk() {
                        clickOkAction()
                    }
                }).show()
    }

    fun createNoInternetDialog(context: Context,
                               message: String, title: String?,
                               isCancelable: Boolean? = true,
                               onclickListener: DialogClickListener? = null,
                               onDismiss: (() -> Unit)? = null
    ): AlertDialog {
        // Blocks the calling thread until the TOTP count's first emission arrives, even though the
        // counting runs on the IO scheduler. The offline button appears only when at least one
        // TOTP exists and the SDK reports registration.
        val hasOTPs = TotpStore.countTotps().subscribeOn(IoScheduler.io()).blockingFirst() > 0
                && SdkFacade.isRegistered()
        val offlineText =
                if (hasOTPs) LocalizedStrings.string(context.getString(R.string.start_offline_authenticator)) else ""
        // The arguments are positional: the offline text becomes the positive button, hidden when
        // empty, and retry becomes the negative one, while the drawable is null.
        return buildDialog(context, title, message, offlineText,
                LocalizedStrings.string(
                        context.getString(R.string.start_no_internet_retry)), null, isCancelable,
                onclickListener, onDismiss)
    }
}
