/*
 * Empty no-argument callback; invoking it has no effect.
 */
package com.soldenix.basic.dashboard.ui

internal object NoOpCallback : () -> Unit {
    override fun invoke() {
    }
}
