/*
 * Opens the system location source settings screen from the fragment.
 */
package com.soldenix.basic.dashboard.ui

import android.content.Intent
import android.provider.Settings

internal class OpenLocationSettingsAction(
    private val fragment: BasicDashboardFragment
) : () -> Unit {
    override fun invoke() {
        // The fragment must be attached to an activity when this runs.
        fragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
