/*
 * Adapts two lambdas to DialogClickListener, forwarding a cancel click to onCancel and an OK click
 * to onOk.
 */
package com.soldenix.common.ui.qrcode

import app.ui.listeners.DialogClickListener

class ConfirmDialogClickListener internal constructor(
    private val onOk: (() -> Unit),
    private val onCancel: (() -> Unit)
) : DialogClickListener {

    override fun clickCancel() {
        onCancel.invoke()
    }

    override fun clickOk() {
        onOk.invoke()
    }
}
