/*
 * Returns the fragment's arguments, throwing IllegalStateException when none were set, so call it
 * only after arguments exist.
 */
package com.soldenix.common.ui.transaction

import android.os.Bundle

import androidx.fragment.app.Fragment

class ArgumentsProvider(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
