/*
 * A no-op callback; calling it has no effect and returns Unit.
 */
package com.soldenix.common.ui.transaction

object EmptyCallback : () -> Unit {
    override fun invoke() = Unit
}
