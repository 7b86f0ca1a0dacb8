package com.soldenix.basic.dashboard.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Supplies the creation extras for a view model.
 */
class ViewModelExtrasProvider(
    private val producer: (() -> CreationExtras)?,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // An explicit producer takes priority; the owner's lazy value is resolved only when there
        // is no producer. An owner without a default factory yields the empty extras.
        return producer?.invoke() ?: run {
            val h = owner.value
            when (h) {
                is HasDefaultViewModelProviderFactory -> h.defaultViewModelCreationExtras
                else -> CreationExtras.Empty
            }
        }
    }
}
