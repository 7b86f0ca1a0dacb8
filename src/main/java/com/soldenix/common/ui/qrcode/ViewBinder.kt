/*
 * Function object that builds a QrScanBinding for a given View using QrScanBinding.bind.
 */
package com.soldenix.common.ui.qrcode

import android.view.View
import app.ui.binding.QrScanBinding

internal class ViewBinder : (View) -> QrScanBinding {
    override fun invoke(view: View): QrScanBinding = QrScanBinding.bind(view)
}
