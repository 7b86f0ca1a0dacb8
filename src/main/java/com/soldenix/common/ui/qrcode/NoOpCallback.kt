/*
 * No-argument callback whose invoke is empty, so calling it has no effect.
 */
package com.soldenix.common.ui.qrcode

internal class NoOpCallback : () -> Unit {
    override fun invoke() {
    }
}
