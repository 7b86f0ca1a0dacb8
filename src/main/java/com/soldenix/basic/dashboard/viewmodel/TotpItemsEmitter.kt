/*
 * Turns each list of Totp records into dashboard rows for web codes. An empty list clears the
 * rows. Otherwise each record is flagged enabled or hidden from the loaded accounts, handed to
 * TotpManager, and emitted downstream behind a section header.
 */
package com.soldenix.basic.dashboard.viewmodel

import app.account.SdkFacade
import app.pairing.model.SessionStatus
import app.totp2.TotpManager
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.basic.dashboard.model.DashboardItemFactory
import com.soldenix.common.model.Totp
import kotlinx.coroutines.flow.FlowCollector

class TotpItemsEmitter(private val collector: FlowCollector<List<BasicDashboardItem>>) :
    FlowCollector<List<Totp>> {
    override suspend fun emit(value: List<Totp>) {
        // An empty input still emits, and with no section header, so downstream rows are cleared
        // instead of keeping the last list.
        if (value.isEmpty()) {
            collector.emit(emptyList())
        } else {
            value.apply {
                map { totp ->
                    val accounts = SdkFacade.loadAllAccounts()
                    // A record is enabled when any account with the same pairing id requires a
                    // passcode for codes or reports isSecure(); with no matching account it is set
                    // to false.
                    totp.isEnabled =
                        accounts.any { a -> a.pairingUId == totp.pairingUid && (a.userSettings?.isPasscodeRequiredToTotp == true || a.isSecure()) }
                }
            }
            // Set totps to totp manager
            TotpManager.setTotps(value)
            // Hide Totps related with invalidated Accounts
            val accounts = SdkFacade.loadAllAccounts()
            // For each invalidated account only the first record with its pairing id is hidden.
            accounts.filter { a -> a.status == SessionStatus.INVALIDATED }.forEach { a ->
                value.find { i -> a.pairingUId == i.pairingUid }?.isHidden =
                    true
            }
            // Management Totps
            val list = mutableListOf<BasicDashboardItem>()
            list.add(DashboardItemFactory.createSection(BasicDashboardItem.WebTotp::class))
            // isInactive copies isHidden, so hidden records still appear as inactive rows rather
            // than being dropped.
            val totps = value.map { i -> BasicDashboardItem.WebTotp(isInactive = i.isHidden, totp = i) }
            list.addAll(totps)
            collector.emit(list)
        }
    }
}
