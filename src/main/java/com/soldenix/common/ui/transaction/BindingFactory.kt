package com.soldenix.common.ui.transaction

import android.view.View

import com.soldenix.common.databinding.FragmentTransactionDetailBinding

/**
 * Binds the transaction detail layout to an already inflated view.
 */
object BindingFactory : (View) -> FragmentTransactionDetailBinding {
    override fun invoke(view: View): FragmentTransactionDetailBinding {
        return FragmentTransactionDetailBinding.bind(view)
    }
}
