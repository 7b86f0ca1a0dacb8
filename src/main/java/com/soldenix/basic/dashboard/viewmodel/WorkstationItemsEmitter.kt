/*
 * Pairs a fetched workstation list with each published list of Totp records to build workstation
 * rows. Records are first flagged enabled from the loaded accounts. Each workstation is then
 * matched to the record whose id equals its encoded code id. Output always starts with a section
 * header, even when the workstation list is empty.
 */
package com.soldenix.basic.dashboard.viewmodel

import app.account.ListResult
import app.account.SdkFacade
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.basic.dashboard.model.DashboardItemFactory
import com.soldenix.common.model.Totp
import kotlinx.coroutines.flow.FlowCollector

class WorkstationItemsEmitter(
    private val response: ListResult<WorkstationResponse>,
    private val collector: FlowCollector<List<BasicDashboardItem>>
) : FlowCollector<List<Totp>> {

    override suspend fun emit(value: List<Totp>) {
        value.apply {
            map { totp ->
                val accounts = SdkFacade.loadAllAccounts()
                // Uses the same enabling rule as TotpItemsEmitter: a matching pairing id plus a
                // passcode requirement or isSecure().
                totp.isEnabled =
                    accounts.any { a -> a.pairingUId == totp.pairingUid && (a.userSettings?.isPasscodeRequiredToTotp == true || a.isSecure()) }
            }
        }

        val list = mutableListOf<BasicDashboardItem>()
        list.add(DashboardItemFactory.createSection(BasicDashboardItem.Workstation::class))

        response.items.map { i ->
            val totp =
                value.firstOrNull { i1 -> i1.id == i.encodedTotpId() }
            BasicDashboardItem.Workstation(
                totp = totp,
                workstation = i
            )
        }.also { i -> list.addAll(i) }

        collector.emit(list)
    }
}
