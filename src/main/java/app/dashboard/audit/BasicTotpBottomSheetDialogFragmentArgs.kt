/*
 * Reads the two navigation arguments for the TOTP bottom sheet out of a Bundle. Both a requestKey
 * string and a web TOTP item are required and must be non-null, and any violation throws before an
 * instance is built.
 */
package app.dashboard.audit

import android.os.Bundle
import android.os.Parcelable
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import androidx.navigation.NavArgs
import java.io.Serializable

data class BasicTotpBottomSheetDialogFragmentArgs(
    val requestKey: String,
    val webtotp: BasicDashboardItem.WebTotp
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BasicTotpBottomSheetDialogFragmentArgs {
            // Set before any value is read, so the Parcelable or Serializable item can be
            // unmarshalled with this app's class loader.
            bundle.classLoader = BasicTotpBottomSheetDialogFragmentArgs::class.java.classLoader
            val __requestKey: String?
            if (bundle.containsKey("requestKey")) {
                __requestKey = bundle.getString("requestKey")
                if (__requestKey == null) {
                    throw IllegalArgumentException("Argument \"requestKey\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"requestKey\" is missing and does not have an android:defaultValue")
            }
            val __webtotp: BasicDashboardItem.WebTotp?
            if (bundle.containsKey("webtotp")) {
                // Checked at runtime: WebTotp must implement Parcelable or Serializable, otherwise
                // UnsupportedOperationException is thrown before the value is read.
                if (Parcelable::class.java.isAssignableFrom(BasicDashboardItem.WebTotp::class.java) || Serializable::class.java.isAssignableFrom(
                        BasicDashboardItem.WebTotp::class.java
                    )
                ) {
                    __webtotp = bundle.get("webtotp") as BasicDashboardItem.WebTotp?
                } else {
                    throw UnsupportedOperationException(
                        BasicDashboardItem.WebTotp::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                if (__webtotp == null) {
                    throw IllegalArgumentException("Argument \"webtotp\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"webtotp\" is missing and does not have an android:defaultValue")
            }
            return BasicTotpBottomSheetDialogFragmentArgs(__requestKey, __webtotp)
        }
    }
}
