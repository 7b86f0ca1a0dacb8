/*
 * Runs RootBeer's individual root checks in a fixed order and reports the first one that fires as
 * a single status value.
 */
package app.root

import android.content.Context
import com.scottyab.rootbeer.RootBeer

class RootDetector(context: Context) : RootBeer(context) {
    fun checkRootStatus() =
            when {
                detectRootManagementApps() -> RootStatus.KNOWN_ROOT_APP_PACKAGES_DETECTED
                detectPotentiallyDangerousApps() ->  RootStatus.POTENTIALLY_DANGEROUS_APPS_DETECTED
                checkForSuBinary() -> RootStatus.BINARY_SU_FILES_DETECTED
                checkForDangerousProps() -> RootStatus.DANGEROUS_PROPS_DETECTED
                checkForRWPaths() -> RootStatus.PATHS_WRITABLE_DETECTED
                detectTestKeys() -> RootStatus.TEST_KEYS_DETECTED
                checkSuExists() -> RootStatus.SU_EXISTENCE_DETECTED
                checkForRootNative() -> RootStatus.NATIVE_ROOT_CHECK_DETECTED
                checkForMagiskBinary() -> RootStatus.MAGISK_BINARY_DETECTED
                else -> RootStatus.NO_ROOT_DETECTED
            }
  companion object {
      /**
       * Each status other than NO_ROOT_DETECTED names exactly one check in checkRootStatus.
       */
      enum class RootStatus {
            NO_ROOT_DETECTED,
            KNOWN_ROOT_APP_PACKAGES_DETECTED,
            POTENTIALLY_DANGEROUS_APPS_DETECTED,
            BINARY_SU_FILES_DETECTED,
            DANGEROUS_PROPS_DETECTED,
            PATHS_WRITABLE_DETECTED,
            TEST_KEYS_DETECTED,
            SU_EXISTENCE_DETECTED,
            NATIVE_ROOT_CHECK_DETECTED,
            MAGISK_BINARY_DETECTED
        }
  }
}
