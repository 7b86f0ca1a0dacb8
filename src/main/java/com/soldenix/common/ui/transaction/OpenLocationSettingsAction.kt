/*
 * Opens the system location source settings screen from the fragment.
 */
package com.soldenix.common.ui.transaction

import android.content.Intent
import android.provider.Settings

class OpenLocationSettingsAction(private val fragment: TransactionDetailFragment) : () -> Unit {
    override fun invoke() =
        fragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
}
