/*
 * Wraps a no-argument lambda as a function object that runs it on each invoke.
 */
package com.soldenix.basic.dashboard.ui

internal class ActionInvoker(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}
