package app.ui.sheet

import secureauth.android.token.R
import android.app.Dialog
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class ThemedBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Theme returned here is also passed to the dialog below, so the sheet always uses
     * BottomSheetDialogTheme.
     */
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    /** Closes the sheet; safe after the state was saved and when it is no longer attached. */
    fun dismissSheet() {
        if (isAdded) dismissAllowingStateLoss()
    }

    /** Closes the sheet when its screen goes away, so no callback of it fires afterwards. */
    fun removeAllListeners() {
        dismissSheet()
    }
}
