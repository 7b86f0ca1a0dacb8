/*
 * Carries the settings fragment's navigation argument, rebuilt from a Bundle by fromBundle.
 */
package app.zenmelor

import android.os.Bundle
import androidx.navigation.NavArgs

data class SettingsFragmentArgs(
	val isBasicModeVersion: Boolean
) : NavArgs {
	companion object {
		@JvmStatic
		fun fromBundle(bundle: Bundle): SettingsFragmentArgs {
			// The class loader is set before any read so the Bundle unparcels with this class's
			// loader.
			bundle.classLoader = SettingsFragmentArgs::class.java.classLoader
			val __isBasicModeVersion : Boolean
			// The key is required: if missing, IllegalArgumentException is thrown, and there is no
			// default.
			if (bundle.containsKey("isBasicModeVersion")) {
				__isBasicModeVersion = bundle.getBoolean("isBasicModeVersion")
			} else {
				throw IllegalArgumentException("Required argument \"isBasicModeVersion\" is missing and does not have an android:defaultValue")
			}
			return SettingsFragmentArgs(__isBasicModeVersion)
		}
	}
}
