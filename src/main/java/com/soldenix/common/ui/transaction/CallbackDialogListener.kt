/*
 * Dialog listener that runs the given callback on OK and ignores cancel.
 */
package com.soldenix.common.ui.transaction

import app.ui.listeners.DialogClickListener

class CallbackDialogListener(
    private val callback: () -> Unit
) : DialogClickListener {
    override fun clickOk() = callback()

    override fun clickCancel() = Unit
}
