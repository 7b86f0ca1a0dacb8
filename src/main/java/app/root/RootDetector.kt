package app.root

import android.content.Context
import com.scottyab.rootbeer.RootBeer

class RootDetector(context: Context) : RootBeer(context) {
    /**
     * Checks run top to bottom and the first true one decides the result, so moving a branch
     * changes which status is reported when several checks match.
     */
    fun checkRootStatus() =
            when {
                k() -> RootStatus.KNOWN_ROOT_APP_PACKAGES_DETECTED
                i() ->  RootStatus.POTENTIALLY_DANGEROUS_APPS_DETECTED
                g() -> RootStatus.BINARY_SU_FILES_DETECTED
                c() -> RootStatus.DANGEROUS_PROPS_DETECTED
                e() -> RootStatus.PATHS_WRITABLE_DETECTED
                m() -> RootStatus.TEST_KEYS_DETECTED
                h() -> RootStatus.SU_EXISTENCE_DETECTED
                f() -> RootStatus.NATIVE_ROOT_CHECK_DETECTED
                d() -> RootStatus.MAGISK_BINARY_DETECTED
                else -> RootStatus.NO_ROOT_DETECTED
            }
  /**
   * Declaration order matters to callers that use ordinal; NO_ROOT_DETECTED is first.
   */
  companion object {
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
