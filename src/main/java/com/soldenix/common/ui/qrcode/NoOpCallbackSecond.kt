/*
 * A second shared no-argument callback whose invocation does nothing.
 */
package com.soldenix.common.ui.qrcode

internal object NoOpCallbackSecond : (() -> Unit) {
    override fun invoke() {
        // No op
    }
}
