/*
 * Callback that opens the system location-source settings screen from the fragment.
 */
package com.soldenix.common.ui.qrcode

import android.content.Intent
import android.provider.Settings

internal class OpenLocationSettings(private val smartQrCodeFragment: SmartQRCodeFragment) : () -> Unit {
    override fun invoke() {
        // Started through the fragment, so the fragment must be attached to an activity when this
        // runs.
        smartQrCodeFragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
