package com.soldenix.basic.dashboard.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.basic.dashboard.model.DashboardItemFactory
import app.account.AuthMethod2
import app.account.ListResult
import app.totp.convert.TransactionStatus
import app.totp.convert.TransactionStatusParser
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest

class BasicDashboardViewModel : ViewModel() {

    /**
     * Each intent maps to a flow whose emissions become the view state.
     */
    fun dispatch(intent: BasicDashboardIntent) {
        viewModelScope.launch {
            val stateFlow = when (intent) {
                BasicDashboardIntent.CredentialProviderObserver -> delayedConnectivityFlow()
                BasicDashboardIntent.NetworkObserver            -> observeMfaFlow()
                BasicDashboardIntent.UnlockTotps                -> auditRangeFlow()

                BasicDashboardIntent.LoadUserProfile  -> observeLoaded()
                BasicDashboardIntent.OpenQrScan       -> workstationStateFlow()
                BasicDashboardIntent.OpenSettings     -> credentialStateFlow()
                BasicDashboardIntent.LoadUserSettings -> loadUserSettingsFlow()

                // Web TOTP intent handlers
                is BasicDashboardIntent.WebTotp.Clicked       -> webTotpClickedFlow(intent)
                is BasicDashboardIntent.WebTotp.LongPressed   -> webTotpLongPressFlow(intent)
                is BasicDashboardIntent.WebTotp.Delete        -> webTotpDeleteFlow(intent)

                // Workstation intent handlers
                is BasicDashboardIntent.Workstation.Clicked     -> workstationClickedFlow(intent)
                is BasicDashboardIntent.Workstation.LongPressed -> workstationLongPressFlow(intent)
                is BasicDashboardIntent.Workstation.Lock        -> lockWorkstationFlow(intent)
                is BasicDashboardIntent.Workstation.Logout      -> logoutWorkstationFlow(intent)
                is BasicDashboardIntent.Workstation.Unpair      -> unpairWorkstationFlow(intent)

                // Audit log intent handlers
                is BasicDashboardIntent.Audit.Toggle -> toggleAudit(intent)

                // MFA intent handlers
                is BasicDashboardIntent.Mfa.Approve -> approveMfaFlow(intent)
                is BasicDashboardIntent.Mfa.Decline -> declineMfaFlow(intent)
                BasicDashboardIntent.Mfa.Expire     -> loadDashboard()
                is BasicDashboardIntent.Mfa.Open    -> openMfaFlow(intent)

                // Load / refresh dashboard data
                BasicDashboardIntent.LoadData -> loadDashboard()
            }

            // Dashboard loads replace the previous load job; everything else is collected in place
            if (intent == BasicDashboardIntent.LoadData ||
                intent == BasicDashboardIntent.Mfa.Expire)
            {
                // Only the most recent dashboard load may write state. Cancelling the previous one
                // stops a slower, older load from overwriting newer results.
                loadJob?.cancel()
                // The load runs under its own Job, so the next LoadData or Mfa.Expire can cancel
                // it through loadJob without cancelling the dispatch coroutine that started it.
                loadJob = launch(Job()) { stateFlow.collectLatest { mutableState.value = it } }
            } else stateFlow.collect { mutableState.value = it }
        }
    }

    private class ReloadCollector(
        private val viewModel : BasicDashboardViewModel
    ) : FlowCollector<Boolean> {

        override suspend fun emit(value : Boolean) {
            onReload(value)
        }

        private suspend fun onReload(value : Boolean) {
            // Every emission triggers a full reload, whatever the Boolean value is.
            viewModel.dispatch(BasicDashboardIntent.LoadData)
        }
    }

    /**
     * Splits audit logs into pending MFA items and completed audit entries for the dashboard.
     */
    private class AuditLogCollector(
        private val collector : FlowCollector<Pair<List<BasicDashboardItem>, List<BasicDashboardItem>>>
    ) : FlowCollector<ListResult<AuditLogResponse>> {

        override suspend fun emit(value : ListResult<AuditLogResponse>) {
            onAuditLogs(value)
        }

        private suspend fun onAuditLogs(value : ListResult<AuditLogResponse>) {
            // With no audit items, two empty lists are emitted and nothing else runs.
            val auditLogs =
                value.items.takeIf { it.isNotEmpty() }
                    ?: run {
                        collector.emit(emptyList<BasicDashboardItem>() to emptyList())
                        return
                    }

            // One timestamp is taken before partitioning, so every entry is compared against the
            // same instant.
            val now = Date()
            // An entry counts as pending only if its status parses to PENDING and its expiry is
            // later than now. Entries with no usable status or expiry always go to done.
            val (pending, done) = auditLogs.partition { log ->
                val twofa = log.tfa
                val sa = log.sa
                // A tfa status with its expiry takes precedence. The sa status and expiredTimeMs
                // are used only when tfa lacks either value.
                val statusWithExpiry = when {
                    twofa?.status != null && twofa.logExpiresAt != null ->
                        twofa.status!! to Date(twofa.logExpiresAt!!.toEpochMillis())

                    sa?.status != null && sa.info?.expiredTimeMs != null ->
                        sa.status!! to Date(sa.info?.expiredTimeMs!!)

                    else -> null
                }
                statusWithExpiry?.let { (status, expiredDate) ->
                    when {
                        /* still in flight? */
                        TransactionStatusParser.parseOrDefault(status) == TransactionStatus.PENDING &&
                                expiredDate.after(now) -> true

                        else -> false
                    }
                } ?: false
            }

            val mfa = pending.map { log ->
                val twofa = log.tfa
                val sa = log.sa
                // An item is actionable unless its tfa push kind is SYMBOL or its sa push type is
                // SPAN.
                BasicDashboardItem.Mfa(
                    isActionable = twofa?.pushKind != AuthMethod2.SYMBOL &&
                            sa?.pushType != AuthMethod2.SPAN,
                    auditLog = log
                )
            }.takeIf { it.isNotEmpty() }?.toMutableList()?.apply {
                // The header goes first and is added only when the list is non-empty. An empty
                // section stays empty, with no header.
                add(
                    0,
                    DashboardItemFactory.DEFAULT.createHeader(
                        BasicDashboardItem.Mfa::class
                    )
                )
            } ?: mutableListOf()

            val auditLog = done.map { log ->
                BasicDashboardItem.AuditLog(auditLog = log)
            }.also { logs ->
                // A single QR pairing entry is shown expanded
                if (logs.size == 1) {
                    (logs.getOrNull(0) as? BasicDashboardItem.AuditLog)?.apply {
                        // This is reached only when exactly one done entry exists. That entry is
                        // expanded only when its applicationType is "qr_pair".
                        forceExpanded = this.auditLog.applicationType == "qr_pair"
                    }
                }
            }.takeIf { it.isNotEmpty() }?.toMutableList()?.apply {
                add(
                    0,
                    DashboardItemFactory.DEFAULT.createHeader(
                        BasicDashboardItem.AuditLog::class
                    )
                )
            } ?: mutableListOf()

            // The first list holds the pending MFA items and the second holds the finished audit
            // entries, each led by its header when non-empty.
            collector.emit(mfa to auditLog)
        }
    }

    /**
     * A function object that does nothing when invoked.
     */
    private object NoOpAction : () -> Unit {
        override fun invoke() = Unit
    }
}
