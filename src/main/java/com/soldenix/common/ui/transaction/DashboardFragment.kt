package com.soldenix.common.ui.transaction

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.ListResult
import app.account.SdkFacade
import app.account.pairing.DashboardCollapse
import app.account.pairing.PendingTfaNotifier
import app.accountlist.DashboardAdapter
import app.totp.convert.AuditLogRequests
import app.totp.convert.FragmentId
import app.ui.binding.ListWithRefreshBinding
import app.ui.listeners.ProfileActionListener
import background.IoScheduler
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.ExpandableHeader
import com.soldenix.common.model.ExpandableItem
import com.soldenix.common.model.ExpandableLoading
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.EmptyActivity
import mainthread.MainThreadSchedulers
import secureauth.android.token.R

/**
 * Shows the primary account's profile and recent audit logs. With an application id, it shows only
 * that application's logs, with no profile and no polling.
 */
class DashboardFragment : BaseFragment(), ProfileActionListener {

    private var binding: ListWithRefreshBinding? = null
    private val adapter = DashboardAdapter(this)

    /**
     * Null means the main dashboard.
     */
    private var applicationId: String? = null

    private var profile: UserProfileResponse? = null
    private var auditLogs: List<AuditLogResponse>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            applicationId = it.getString(ARG_APPLICATION_ID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.list_with_refresh, container, false)
        return ListWithRefreshBinding.bind(view).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.adapter = adapter
            swipeRefresh.setOnRefreshListener { loadDashboard() }
            noInternetConnection.visibility = View.GONE
        }
        // Before any data arrives, this shows the loading row.
        showItems()
    }

    override fun onResume() {
        super.onResume()
        loadDashboard()
        // Polled audit logs feed only the main dashboard. An application's list is not overwritten
        // by polling.
        if (applicationId != null) return
        pollingUseCase().auditLogResults
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribe { onAuditLogs(it) }
            .manageUntilPaused()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun loadDashboard() {
        // Without a primary account, the refresh indicator stops and the current items stay.
        val account = SdkFacade.primaryAccount ?: run {
            binding?.swipeRefresh?.isRefreshing = false
            return
        }
        SdkFacade.getUserProfile(account)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribe({ result ->
                profile = result.data.takeIf { result.success }
                showItems()
            }, { showItems() })
            .manageUntilPaused()
        SdkFacade.getAuditLogs(AuditLogRequests.withAppId(applicationId), account)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribe({ onAuditLogs(it) }, {
                binding?.swipeRefresh?.isRefreshing = false
                // The first load that fails ends the loading row with an empty list. A later
                // failure keeps the logs already shown.
                if (auditLogs == null) auditLogs = emptyList()
                showItems()
            })
            .manageUntilPaused()
    }

    private fun onAuditLogs(result: ListResult<AuditLogResponse>) {
        binding?.swipeRefresh?.isRefreshing = false
        // A failed result replaces the list only while nothing has loaded yet, so a failure still
        // ends the loading row.
        if (!result.success && auditLogs != null) return
        auditLogs = result.items
        showItems()
        // Runs after every accepted result, including an empty one.
        activity?.let { PendingTfaNotifier.showPendingTfa(it, auditLogs) }
    }

    private fun showItems() {
        val logs = auditLogs
        val items = mutableListOf<ExpandableItem<*>>()
        // Null means not loaded yet, and only the loading row is shown.
        if (logs == null) {
            items.add(ExpandableItem(ExpandableLoading(mapOf("is_dashboard" to (applicationId == null)))))
        } else {
            // The profile row appears only on the main dashboard.
            if (applicationId == null) profile?.let { items.add(ExpandableItem(it)) }
            items.add(ExpandableItem(ExpandableHeader(
                LocalizedStrings.string(R.string.dashboard_section_recent_transactions))))
            val collapsed = DashboardCollapse.isDashboardCollapsed()
            // Collapsing hides the log rows but keeps the header. The no-data view follows the
            // logs themselves, not the collapse.
            if (!collapsed) logs.forEach { items.add(ExpandableItem(it)) }
            binding?.layoutNoData?.visibility = if (logs.isEmpty()) View.VISIBLE else View.GONE
            adapter.setDashboardCollapsed(collapsed)
        }
        adapter.submitList(items)
    }

    private fun openScreen(fragmentId: FragmentId, dataObject: java.io.Serializable? = null) {
        val intent = Intent(activity, EmptyActivity::class.java)
        intent.putExtra(EmptyActivity.PARAM_FRAG_TYPE, fragmentId)
        dataObject?.let { intent.putExtra(EmptyActivity.PARAM_DATA_OBJECT, it) }
        intent.putExtra(EmptyActivity.PARAM_BACK_BTN, true)
        intent.putExtra(EmptyActivity.PARAM_TOOLBAR, true)
        startActivity(intent)
    }

    override fun onPendingClicked(position: Int) {
        // A stale position, or a row that is not an audit log, is ignored.
        val auditLog = adapter.currentList.getOrNull(position)?.item as? AuditLogResponse ?: return
        PendingTfaNotifier.markDismissed(auditLog.logUuid)
        openScreen(FragmentId.FRAG_TRANSACTION_DETAIL, Pair(auditLog.logUuid, auditLog.logId))
    }

    override fun onCollapseToggled() = showItems()

    override fun addPrimaryEmail() = openScreen(FragmentId.FRAG_ACCOUNT_SETTING)

    override fun addAdditionalEmail() = openScreen(FragmentId.FRAG_ACCOUNT_SETTING)

    override fun addPhoneNumber() = openScreen(FragmentId.FRAG_ACCOUNT_SETTING)

    override fun addSecurityQuestion() = openScreen(FragmentId.FRAG_ACCOUNT_SETTING)

    override fun openAuthProfile() = openScreen(FragmentId.FRAG_ACCOUNT_SETTING)

    override fun openDevices() = openScreen(FragmentId.FRAG_DEVICES)

    /**
     * This is started by class name, so it breaks silently if WorkstationActivity is renamed or
     * moved.
     */
    override fun openWorkstations() = startActivity(Intent().setClassName(requireContext(), WORKSTATION_ACTIVITY))

    companion object {
        private const val ARG_APPLICATION_ID = "ARG_APPLICATION_ID"
        private const val ARG_SHOW_TOOLBAR = "ARG_SHOW_TOOLBAR"
        private const val WORKSTATION_ACTIVITY = "com.soldenix.common.ui.workstationDevice.WorkstationActivity"

        fun newInstance(applicationId: String?, showToolbar: Boolean) = DashboardFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_APPLICATION_ID, applicationId)
                putBoolean(ARG_SHOW_TOOLBAR, showToolbar)
            }
        }
    }
}
