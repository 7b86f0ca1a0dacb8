/*
 * Rebuilds the workstation bottom sheet's arguments from a navigation Bundle. fromBundle reads two
 * required keys, requestKey and workstation, into an immutable data class, and throws rather than
 * falling back to defaults when either is missing or null.
 */
package app.dashboard.audit

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import java.io.Serializable

data class BasicWorkstationBottomSheetDialogFragmentArgs(
    val requestKey: String,
    val workstation: BasicDashboardItem.Workstation
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BasicWorkstationBottomSheetDialogFragmentArgs {
            // Set before any read so the parceled Workstation is unmarshalled with this class's
            // loader rather than whatever loader the Bundle carried.
            bundle.classLoader = BasicWorkstationBottomSheetDialogFragmentArgs::class.java.classLoader
            val requestKey: String?
            if (bundle.containsKey("requestKey")) {
                requestKey = bundle.getString("requestKey")
                if (requestKey == null) {
                    throw IllegalArgumentException("Argument \"requestKey\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"requestKey\" is missing and does not have an android:defaultValue")
            }
            val workstation: BasicDashboardItem.Workstation?
            if (bundle.containsKey("workstation")) {
                // This checks the Workstation class itself, not the stored value, so the outcome
                // is the same on every call; a class that is neither Parcelable nor Serializable
                // ends in UnsupportedOperationException even when the key is present.
                if (Parcelable::class.java.isAssignableFrom(BasicDashboardItem.Workstation::class.java) || Serializable::class.java.isAssignableFrom(BasicDashboardItem.Workstation::class.java)) {
                    // bundle.get is untyped, so a stored value of another type fails this cast
                    // with ClassCastException rather than with the argument errors.
                    workstation = bundle.get("workstation") as BasicDashboardItem.Workstation?
                    if (workstation == null) {
                        throw IllegalArgumentException("Argument \"workstation\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(BasicDashboardItem.Workstation::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"workstation\" is missing and does not have an android:defaultValue")
            }
            return BasicWorkstationBottomSheetDialogFragmentArgs(requestKey, workstation)
        }
    }
}
