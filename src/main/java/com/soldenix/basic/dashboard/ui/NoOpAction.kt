/*
 * No-argument action that does nothing when invoked.
 */
package com.soldenix.basic.dashboard.ui

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // Intentional no-op.
    }
}
