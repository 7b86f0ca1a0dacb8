/*
 * A no-op action; invoking it does nothing and returns Unit.
 */
package com.soldenix.common.ui.transaction

object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
