package com.soldenix.basic.dashboard.ui

/**
 * Shared callback for places that need an action but must do nothing.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
