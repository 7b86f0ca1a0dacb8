/*
 * Handles declining an MFA request, with an optional confirmation step. When the response enables
 * the wasNotMe feature, a bottom sheet is shown and the decline is passed on through
 * DeclineConfirmAction. Otherwise the decline intent is dispatched straight to the view model.
 */
package com.soldenix.basic.dashboard.ui

import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent
import com.soldenix.common.ui.transaction.WasNotMeBottomSheetDialogFragment

internal class DeclineMfaAction2(
    private val response: AuditLogResponse,
    private val fragment: BasicDashboardFragment,
    private val decline: BasicDashboardIntent.Mfa.Decline
) : () -> Unit {
    override fun invoke() {
        // A null anywhere in this chain counts as the feature being disabled.
        if (response.sa?.info?.features?.wasNotMe?.enable == true) {
            with(WasNotMeBottomSheetDialogFragment) {
                val fragmentManager = fragment.childFragmentManager
                val dialog = newInstance(
                    callback = DeclineConfirmAction(fragment, decline)
                )

                fragmentManager.beginTransaction().apply {
                    // The tag comes from the dialog's companion object, because of the enclosing
                    // with block.
                    add(
                        dialog,
                        tag
                    )
                    // The commit still goes ahead after the fragment's state has been saved, but
                    // the dialog may then be lost on restore.
                    commitAllowingStateLoss()
                }
            }
        } else {
            fragment.viewModel.dispatch(decline)
        }
    }
}
