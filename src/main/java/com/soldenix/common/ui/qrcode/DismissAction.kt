/*
 * Callback with an empty invoke, for places that require a no-argument function.
 */
package com.soldenix.common.ui.qrcode

internal class DismissAction : () -> Unit {
    override fun invoke() {
    }
}
