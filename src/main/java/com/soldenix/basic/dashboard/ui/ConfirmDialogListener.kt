/*
 * Dialog listener that runs the given action on OK and ignores cancel.
 */
package com.soldenix.basic.dashboard.ui

import app.ui.listeners.DialogClickListener

class ConfirmDialogListener(private val action: () -> Unit) : DialogClickListener {
    override fun clickOk() {
        action()
    }

    override fun clickCancel() {
    }
}
