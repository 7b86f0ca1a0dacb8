/*
 * Returns the owner's ViewModelStore; the lazy owner is resolved on the first call and reused
 * afterwards.
 */
package com.soldenix.basic.dashboard.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreSupplier(private val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return owner.value.viewModelStore
    }
}
