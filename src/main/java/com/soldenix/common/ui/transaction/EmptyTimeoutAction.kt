/*
 * A no-op action, stored as pendingAction when the countdown finishes.
 */
package com.soldenix.common.ui.transaction

object EmptyTimeoutAction : () -> Unit {
    override fun invoke() = Unit
}
