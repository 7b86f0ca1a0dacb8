/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.soldenix.common.ui.qrcode

internal object NoOpCallbackFirst : (() -> Unit) {
    override fun invoke() {
        // No op
    }
}
