/*
 * Wraps a producer; each call invokes it anew, so nothing is cached here.
 */
package com.soldenix.basic.dashboard.ui

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider(private val producer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return producer()
    }
}
