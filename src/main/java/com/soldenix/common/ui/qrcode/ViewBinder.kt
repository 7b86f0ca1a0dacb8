package com.soldenix.common.ui.qrcode

import android.view.View
import com.soldenix.common.databinding.FragmentQrcodeBinding

/**
 * Binds an already inflated fragment view to its generated binding.
 */
internal class ViewBinder : (View) -> FragmentQrcodeBinding {
    override fun invoke(view: View): FragmentQrcodeBinding = FragmentQrcodeBinding.bind(view)
}
