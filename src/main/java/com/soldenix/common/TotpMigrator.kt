/*
 * migrate calls migrateIfNeeded, which loads one snapshot of the TOTPs asynchronously, filters it,
 * and saves each matching TOTP with the current account's pairingUid. The preference flag prevents
 * reruns, and with no current account the method only logs an error.
 */
package com.soldenix.common

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.net.Uri
import app.account.pairing.AccountHolder
import app.totp.convert.TotpType
import com.soldenix.common.database.TotpStore
import com.soldenix.common.model.Totp
import io.reactivex.disposables.Disposable
import app.logging.Logger
import prefs.AppPrefs

/**
 * Migrates TOTPs to the multi-account state: workstation TOTPs and the TOTPs that belong to the
 * current account are linked to that account. Skipped once the migration is marked completed.
 */
object TotpMigrator {
    private var totpSubscription: Disposable? = null

    private fun loadTotps(callback: (List<Totp>) -> Unit) {
        var flowable = TotpStore.observeTotps()
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(IoScheduler.io())
        // Disposes itself on the first emission, so the callback sees a single list instead of
        // following later database changes.
        totpSubscription = flowable.subscribe { dbTotps ->
            totpSubscription?.dispose()
            callback(dbTotps)
        }
    }

    private fun migrateIfNeeded() {
        if (AppPrefs.isTotpMigrationCompleted) {
            return
        }
        AccountHolder.currentAccount()?.also { account ->
            loadTotps { totps ->
                val accountHost = Uri.parse(account.license.url).host
                // A TOTP qualifies if it is a workstation TOTP, or if its account equals the
                // license URL's host and its title equals the account email.
                val migratedTotps = totps.filter { totp ->
                    totp.type == TotpType.WORKSTATION ||
                            totp.account == accountHost && totp.title == account.email
                }
                migratedTotps.forEach { totp ->
                    totp.pairingUid = account.pairingUId
                    TotpStore.saveTotp(totp)
                }
            }
            // Set right after subscribing, before the asynchronous save has run.
            AppPrefs.setTotpMigrationCompleted(true)
        } ?: Logger.error("Multi-account is not migrated yet! Can't migrate totps!")
    }

    fun migrate() {
        migrateIfNeeded()
    }
}
