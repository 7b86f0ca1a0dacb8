/*
 * Offers entry into the FIDO setup screens from elsewhere in the app. showEnableFidoDialog builds
 * a dialog marked not cancelable. Its positive button opens FidoActivity through showFidoScreen.
 * Its negative button runs the caller's onCancel, so the caller decides what setting up later
 * means.
 */
package com.soldenix.common.ui.fido

import android.content.Context
import android.content.Intent
import com.soldenix.common.DialogFactory
import com.soldenix.common.localization.LocalizedStrings
import app.ui.listeners.DialogClickListener
import secureauth.android.token.R

fun showEnableFidoDialog(context: Context, onCancel: () -> Unit) {
    DialogFactory
        .buildDialog(
            context,
            title = LocalizedStrings.string(R.string.mfa_fido_dialog_title),
            message = LocalizedStrings.string(R.string.mfa_fido_dialog_description),
            positiveText = LocalizedStrings.string(R.string.mfa_fido_dialog_btn_open),
            negativeText = LocalizedStrings.string(R.string.mfa_fido_dialog_btn_set_up_later),
            isCancelable = false,
            listener = object : DialogClickListener {
                override fun clickOk() = showFidoScreen(context)
                override fun clickCancel() = onCancel()
            }
        ).show()
}

fun showFidoScreen(context: Context) {
    val intent = Intent(context, FidoActivity::class.java)
    context.startActivity(intent)
}
