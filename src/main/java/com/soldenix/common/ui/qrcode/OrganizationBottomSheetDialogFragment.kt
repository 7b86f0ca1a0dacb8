/*
 * Loads the profile of the given account and reports one outcome through onOrganizationSelected:
 * either an organization with a null error, or a null organization with an error message. The
 * sheet must be built with newInstance, so the account and the lateinit callback are set before
 * the view exists. The request runs on the IO scheduler and delivers on the main thread. Empty
 * lists, single organizations and failures are reported at once, while longer lists are shown for
 * the user to tap. The adapter click, the profile result and onPause each clear callbackPending
 * before reporting, and the latter two report nothing once it is cleared.
 */
package com.soldenix.common.ui.qrcode

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.account.DataResult
import app.account.SdkFacade
import app.accountlist.OrganizationAdapter
import app.ui.binding.BottomSheetOrganizationsBinding
import app.ui.sheet.ThemedBottomSheetFragment
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.models.response.UserOrganizationResponse
import com.bravora.android.sdk.api.models.response.UserProfileResponse

class OrganizationBottomSheetDialogFragment : ThemedBottomSheetFragment() {

    private var binding: BottomSheetOrganizationsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val requireBinding: BottomSheetOrganizationsBinding get() = binding!!
    private var account: ItsMeAccount? = null
    private lateinit var onOrganizationSelected: (UserOrganizationResponse?, String?) -> Unit
    private var callbackPending = true

    /**
     * Created on first access in onViewCreated; tapping a row reports that organization with a
     * null error and closes the sheet.
     */
    private val adapter: OrganizationAdapter by lazy {
        OrganizationAdapter {
            callbackPending = false
            onOrganizationSelected(it, null)
            dismiss() // finish bottom sheet
        }
    }

    /**
     * Title and subtitle follow the same flag: true shows both and false hides both.
     */
    private fun setTitleVisible(titleVisible: Boolean) {
        requireBinding.tvTitle.visibility = if (titleVisible) View.VISIBLE else View.GONE
        requireBinding.tvSubtitle.visibility = if (!titleVisible) View.GONE else View.VISIBLE
    }

    private fun setUIStrings() {
        requireBinding.tvTitle.text = "SELECT ORGANIZATION"
        requireBinding.tvSubtitle.text = "You are a member of multiple organizations, please choose the organization that corresponds to this workstation"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BottomSheetOrganizationsBinding.inflate(inflater, container, false)
        return requireBinding.root
    }
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * We cancel the request if we pause.
     * This can happen if we minimize the app or switch to another fragment or activity
     */
    override fun onPause() {
        super.onPause()
        // Reports a cancellation only when nothing was reported yet, so a pause after a selection
        // sends no extra error.
        if (callbackPending) {
            callbackPending = false
            onOrganizationSelected(null, "Organization wasn't selected. Dialog dismissed and flow stopped")
        }
        // Dismissal is unconditional, so the sheet closes on every pause.
        dismiss()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUIStrings()

        // The title stays hidden while loading and in the cases reported at once; only a list of
        // two or more shows it.
        setTitleVisible(titleVisible = false)

        requireBinding.rvOrganizations.adapter = adapter

        SdkFacade.getUserProfile(account)
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribeOn(IoScheduler.io())
            .subscribe { result: DataResult<UserProfileResponse> ->
                if (!callbackPending) return@subscribe
                if (result.success) {
                    // Example: zero organizations reports an error, one is chosen without user
                    // input, and three are listed for the user.
                    if (result.data.organizations.isEmpty()) {
                        callbackPending = false
                        onOrganizationSelected(null, "Organizations list was empty")
                        dismiss()
                    } else if (result.data.organizations.size == 1) {
                        callbackPending = false
                        onOrganizationSelected(result.data.organizations.first(), null)
                        dismiss()
                    } else {
                        setTitleVisible(titleVisible = true)
                        adapter.submitList(result.data.organizations)
                    }
                } else {
                    // A failed profile call is reported as an error with a null organization.
                    callbackPending = false
                    onOrganizationSelected(null, "Failure during the UserProfileResponse")
                    dismiss()
                }
            }
    }

    companion object {

        val CLASS_NAME = OrganizationBottomSheetDialogFragment::class.java.name

        /**
         * Sets the fields directly on the new instance; a null account is passed unchanged to
         * getUserProfile.
         */
        fun newInstance(
            account: ItsMeAccount?,
            onOrganizationSelected: (UserOrganizationResponse?, String?) -> Unit
        ): OrganizationBottomSheetDialogFragment =
            OrganizationBottomSheetDialogFragment()
                .apply {
                    this.account = account
                    this.onOrganizationSelected = onOrganizationSelected
                }
    }
}
