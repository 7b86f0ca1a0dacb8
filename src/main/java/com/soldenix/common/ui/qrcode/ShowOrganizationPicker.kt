/*
 * Opens the organization bottom sheet as a child of the scanning fragment and translates its
 * result. A chosen organization goes to onOrganizationSelected; otherwise scanning resumes, the
 * progress bar is hidden and any error message is logged.
 */
package com.soldenix.common.ui.qrcode

import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.models.response.UserOrganizationResponse
import com.soldenix.common.ui.BaseFragment
import kotlinx.coroutines.CoroutineScope
import app.logging.Logger

internal suspend fun CoroutineScope.showOrganizationPicker(
    account: ItsMeAccount,
    onOrganizationSelected: (UserOrganizationResponse) -> Unit,
    fragment: SmartQRCodeFragment
) {
    val organizationFragment =
        OrganizationBottomSheetDialogFragment.newInstance(
            account = account,
            onOrganizationSelected = { organization: UserOrganizationResponse?, error: String? ->
                if (organization != null) {
                    onOrganizationSelected(organization)
                } else {
                    fragment.resumeScanning(true)
                    fragment.showProgressBar(false)
                    error?.let { Logger.e(error) }
                }
            }
        )

    // commit() schedules the transaction, so the sheet appears after this function returns.
    fragment.childFragmentManager.beginTransaction()
        .add(organizationFragment, BaseFragment.TAG).commit()
}
