/*
 * Turns one array of latest source values into DashboardState emissions. It unpacks the MFA and
 * audit-log pair and the web TOTP and workstation lists, and refreshes their TOTP data. It emits
 * Empty when there are no items. If the view model already holds a Loaded state, audit-log
 * expansion is carried over and TOTP and MFA events are queued on its actions. Otherwise a first
 * Loaded state is emitted, sometimes followed by a second one carrying a TotpGenerated event.
 */
package com.soldenix.basic.dashboard.viewmodel

import com.soldenix.basic.dashboard.model.BasicDashboardItem
import kotlinx.coroutines.flow.FlowCollector
import queue.ActionQueue
import app.totp2.TotpManager

/**
     * Responsible for combining the raw items coming from the different collectors
     * into the final [DashboardState].
     */
    internal class ItemsCombiner(
        private val viewModel: BasicDashboardViewModel
    ) {
        suspend fun combine(collector: FlowCollector<DashboardState>, values: Array<Any?>) {
            // Relies on the order of the combined flows: index 0 is the MFA and audit-log pair, 1
            // holds web TOTP items and 2 holds workstation items; generic element types are not
            // checked by these casts.
            val (mfaItems, auditLogItems) = values[0] as Pair<List<BasicDashboardItem.Mfa>, List<BasicDashboardItem.AuditLog>>
            val webTotpItems = values[1] as List<BasicDashboardItem.WebTotp>
            val workstationItems = values[2] as List<BasicDashboardItem.Workstation>

            // The list order is MFA, workstation, web TOTP, then audit log, and the first and last
            // index ranges computed below depend on it.
            val items = (mfaItems + workstationItems + webTotpItems + auditLogItems).map { item ->
                when (item) {
                    is BasicDashboardItem.Workstation -> {
                        // apply changes the existing totp object in place, so the copied item
                        // shares that object with the old one.
                        item.copy(
                            totp = item.totp?.apply {
                                isEnabled = item.totp.isEnabled
                                // Uses the code from TotpManager's map for this workstation's
                                // totpId, and keeps the current code when the map has no entry.
                                code = TotpManager.totpMap[item.workstation.totpId()]?.code ?: code
                            },
                            workstationStates = item.workstation.sessionState
                        )
                    }
                    is BasicDashboardItem.WebTotp -> item.copy(
                        totp = item.totp?.apply {
                            isEnabled = item.totp.isEnabled
                        }
                    )
                    else -> item
                }
            }

            // When all four lists are empty, this emits Empty and skips both Loaded branches.
            if (items.isEmpty()) {
                collector.emit(DashboardState.Empty())
                return
            }

            // The view model's current state decides between merging into an existing Loaded state
            // and emitting a first one.
            val currentState = viewModel.mutableState.value

            if (currentState is DashboardState.Loaded) {
                val loaded = viewModel.mutableState.value as DashboardState.Loaded
                // Keep the expanded state of audit-log entries that were already shown
                val itemsWithExpandedState = items.map { newItem ->
                    if (newItem is BasicDashboardItem.AuditLog) {
                        // Matching is by logUuid; when several old entries share an id, the first
                        // one supplies isExpanded.
                        val oldAuditItems = loaded.items.filterIsInstance<BasicDashboardItem.AuditLog>()
                        val matchingOldItem = oldAuditItems
                            .firstOrNull { oldItem -> newItem.auditLog.logUuid == oldItem.auditLog.logUuid }

                        if (matchingOldItem != null) {
                            newItem.copy(isExpanded = matchingOldItem.isExpanded)
                        } else newItem
                    } else newItem
                }

                val actions = if (itemsWithExpandedState.isNotEmpty()) {
                    val firstSelectableIndex = itemsWithExpandedState.indexOfFirst { it is BasicDashboardItem.Selectable }
                    val lastSelectableIndex = itemsWithExpandedState.indexOfLast { it is BasicDashboardItem.Selectable }
                    // For example, with [Mfa, Mfa, Workstation, AuditLog] MfaTimeChange gets 0 and
                    // 1; either index is -1 when no item matches.
                    val mfaIndexFirst = itemsWithExpandedState.indexOfFirst { it is BasicDashboardItem.Mfa }
                    val mfaIndexLast = itemsWithExpandedState.indexOfLast { it is BasicDashboardItem.Mfa }
                    loaded.actions
                        .plusCopy(
                            DashboardEvent.TotpGenerated(firstSelectableIndex, lastSelectableIndex),
                            DashboardEvent.MfaTimeChange(mfaIndexFirst, mfaIndexLast)
                        )
                } else ActionQueue<DashboardEvent>()

                collector.emit(DashboardState.Loaded(isLoading = false, items = itemsWithExpandedState, actions = actions))
            } else {
                // There is no earlier expansion state to keep, so the items are emitted as built.
                collector.emit(DashboardState.Loaded(isLoading = false, items = items))

                if (webTotpItems.isNotEmpty() || workstationItems.isNotEmpty()) {
                    val firstItemIndex = items.indexOfFirst { it is BasicDashboardItem.Selectable }
                    val lastItemIndex = items.indexOfLast { it is BasicDashboardItem.Selectable }
                    // Re-reads the state and casts it to Loaded, so the emission above must
                    // already have reached mutableState; otherwise the cast throws.
                    val loadedState = viewModel.mutableState.value as DashboardState.Loaded
                    collector.emit(
                        loadedState.copy(
                            items = items,
                            actions = loadedState.actions
                                .plusCopy(DashboardEvent.TotpGenerated(firstItemIndex, lastItemIndex))
                        )
                    )
                }
            }
        }
    }
