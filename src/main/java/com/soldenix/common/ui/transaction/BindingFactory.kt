/*
 * Binds an already inflated view to ApproveRequestBinding, which throws if expected child views
 * are missing.
 */
package com.soldenix.common.ui.transaction

import android.view.View

import app.ui.binding.ApproveRequestBinding

object BindingFactory : (View) -> ApproveRequestBinding {
    override fun invoke(view: View): ApproveRequestBinding {
        return ApproveRequestBinding.bind(view)
    }
}
