/*
 * Keeps an in-memory list of TOTP entries and a map of workstation TOTPs, and creates, replaces
 * and refreshes them through TotpStore. It reports progress on two RxJava subjects and a shared
 * flow. setTotps replaces the list and starts a half-minute code refresh. loadWorkstations turns
 * each workstation response into a stored Totp and suspends until the last workstation's path
 * reports completion. New entries go through saveTotp, which deletes stored entries judged to be
 * the same before writing, and disposing totpSubscriptions also ends the store observations opened
 * by loadWorkstations.
 */
package app.totp2

import background.IoScheduler
import mainthread.MainThreadSchedulers
import app.account.SdkFacade
import android.annotation.SuppressLint
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.soldenix.common.database.TotpStore
import com.soldenix.common.model.Totp
import app.totp.convert.TotpType
import crypto.KeyStoreManager
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.logging.Logger
import io.reactivex.subjects.PublishSubject
import app.timer.TimerManager
import kotlin.coroutines.resume

object TotpManager {
    val instance: TotpManager
        get() = this
    /**
     * Shared by the half-minute refresh from setTotps and the per-workstation store observations
     * from loadWorkstations, so disposeTotpSubscriptions stops both kinds.
     */
    private val totpSubscriptions = arrayListOf<Disposable>()
    private val updateSubscriptions = arrayListOf<Disposable>()
    /**
     * Created with no replay and no buffer, so a value emitted while nothing collects refreshFlow
     * is dropped, and emit suspends until the current collectors have taken it.
     */
    private val refreshChannel = MutableSharedFlow<Boolean>()
    val refreshFlow: SharedFlow<Boolean> = refreshChannel
    /**
     * Keyed by workstation totpId. A null value marks a workstation whose TOTP could not be built
     * or found, while the key still records that it was processed. The map is cleared at the start
     * of each loadWorkstations.
     */
    private val totpsById = mutableMapOf<String, Totp?>()
    val totpMap: Map<String, Totp?>
        get() = totpsById
    private val totpList = mutableListOf<Totp>()
    val totps: List<Totp>
        get() = totpList
    val loadedSubject = PublishSubject.create<Boolean>()
    private var pendingTotps = listOf<Totp>()
    val updatedSubject = PublishSubject.create<Boolean>()
    private var workstations: List<WorkstationResponse>? = null

    var isWorkstationSeedAvailable = false
        private set

    fun setWorkstationSeedAvailable(available: Boolean) {
        isWorkstationSeedAvailable = available
    }

    /**
     * Order matters: the old timer subscriptions are disposed before a new one is added, otherwise
     * each call would stack another half-minute refresh. Workstation entries are checked against
     * the last workstation list first; the others fetch at once, and each emits loadedSubject when
     * its code arrives.
     */
    fun setTotps(listTotp: List<Totp>){
        totpList.clear()
        totpList.addAll(listTotp)
        disposeTotpSubscriptions()
        subscribeTotpUpdates()
        totps.forEach {
            when (it.type) {
                TotpType.WORKSTATION -> {
                    it.refreshWorkstationTotp()
                }

                else -> {
                    it.fetchCode {
                        loadedSubject.onNext(true)
                    }
                }
            }
        }
    }

    /**
     * Returns true whenever it completes normally; the boolean only signals completion.
     * Workstations handled before the last one may still be in flight when this returns. With
     * updateTotpsEvery30Sec false, no timer refreshes the codes held in totpsById.
     */
    suspend fun loadWorkstations(workstations: List<WorkstationResponse>, updateTotpsEvery30Sec: Boolean): Boolean {
        this.workstations = workstations
        totpsById.clear()
        disposeUpdateSubscriptions()
        if (updateTotpsEvery30Sec) subscribeUpdateEvery30Sec()
        return withContext(Dispatchers.IO) {
            val accounts = SdkFacade.loadAllAccounts()
            // Resumed once the last workstation has been handled
            suspendCancellableCoroutine<Boolean> { continuation ->
                if (workstations.isEmpty() && continuation.isActive) {
                    // An empty list would never reach a completion callback, so the suspension
                    // resumes immediately.
                    continuation.resume(true)
                }
                // A workstation counts as last when its totpId equals that of the final element,
                // so an earlier workstation sharing that id is also treated as last. The isActive
                // checks keep a second resume from throwing.
                workstations.forEach { workstation ->
                    val isLastWorkstation =
                        workstation.totpId() == workstations.last().totpId()
                    when {
                        // The encrypted seed is used only when the primary account is not secure;
                        // a secure account falls through to the plain seed or to the stored entry.
                        !workstation.encryptedTotpSeed.isNullOrBlank() &&
                                SdkFacade.primaryAccount?.isSecure() != true
                        -> {
                            workstation.decryptAndCreateTotp(
                                accounts, workstation.totpId(), isLastWorkstation
                            ) {
                                if (continuation.isActive) {
                                    continuation.resume(true)
                                }
                            }
                        }
                        !workstation.totpSeed.isNullOrBlank() -> {
                            workstation.createWorkstationTotp(
                                workstation.totpSeed,
                                accounts,
                                workstation.totpId(),
                                isLastWorkstation
                            ) {
                                if (continuation.isActive) {
                                    continuation.resume(true)
                                }
                            }
                        }
                        else -> {
                            // With no usable seed, the stored entry is looked up by its encoded
                            // id. The observation stays open until disposeTotpSubscriptions is
                            // called.
                            val subscription = TotpStore
                                .observeTotpById(workstation.encodedTotpId())
                                .observeOn(MainThreadSchedulers.mainThread())
                                .subscribeOn(IoScheduler.io())
                                .subscribe { totps ->
                                    if (totps.size == 1) {
                                        totps[0].fetchCode {
                                            totps[0].storeWorkstationTotp(
                                                accounts,
                                                workstation.totpId(),
                                                isLastWorkstation
                                            ) {
                                                if (continuation.isActive) {
                                                    continuation.resume(true)
                                                }
                                            }
                                        }
                                    } else {
                                        // Zero or several stored matches leave a null entry. For
                                        // example, two rows with the same id are not chosen
                                        // between, and the last workstation still resumes.
                                        totpsById[workstation.totpId()] = null
                                        if (isLastWorkstation) {
                                            if (continuation.isActive) {
                                                continuation.resume(true)
                                            }
                                        }
                                    }
                                }
                            totpSubscriptions.add(subscription)
                        }
                    }
                }
            }
            // The withContext result is this constant, not the value passed to resume.
            true
        }
    }

    private fun subscribeTotpUpdates() {
        val subscription = TimerManager.halfMinuteSubject
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribeOn(IoScheduler.io())
            .subscribe {
                // fromIterable runs over totps synchronously here, so loadedSubject fires once
                // every fetchCode has been started, not when the codes arrive.
                Observable.fromIterable(totps)
                    .doOnComplete {
                        loadedSubject.onNext(true)
                    }
                    .subscribe {
                        it.fetchCode { }
                    }
            }
        totpSubscriptions.add(subscription)
    }

    private fun subscribeUpdateEvery30Sec() {
        val subscription = TimerManager.halfMinuteSubject
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribeOn(IoScheduler.io())
            .subscribe {
                // Only non-null map entries are refreshed, and updatedSubject fires once per entry
                // whose code arrives, not once per tick.
                totpMap.values.filterNotNull().forEach { totp ->
                    totp.fetchCode {
                        updatedSubject.onNext(true)
                    }
                }
            }

        updateSubscriptions.add(subscription)
    }

    @SuppressLint("CheckResult")
    fun saveTotp(newTotp: Totp, callback: () -> Unit) {
        // Declared before assignment so the subscriber lambda can hand its own subscription to
        // storeTotp. storeTotp disposes it once the save is issued, so later emissions of
        // observeTotps do not repeat the replacement.
        var subscription: Disposable? = null
        subscription = TotpStore
            .observeTotps()
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribeOn(IoScheduler.io())
            .subscribe { oldTotps ->
                TotpManager.assignAccountName(SdkFacade.primaryAccount, newTotp)
                // Matched by isSameTotp. For example, a stored entry with a different id but the
                // same account and title is replaced.
                val totpsToDelete = oldTotps.filterTo(arrayListOf()) {
                    TotpManager.isSameTotp(
                        it,
                        newTotp
                    )
                }
                // The write waits for the delete callback, so old matches are removed before the
                // new entry is stored.
                if (totpsToDelete.isNotEmpty()) {
                    TotpManager.deleteTotps(totpsToDelete.toTypedArray()) {
                        TotpManager.storeTotp(newTotp, callback, subscription)
                    }
                } else {
                    TotpManager.storeTotp(newTotp, callback, subscription)
                }
            }
    }

    fun getAllTotps(): Flow<List<Totp>> {
        return TotpStore.observeTotpsFlow()
    }
    /**
     * Each call launches on a fresh IO scope that is not tied to any lifecycle; the returned Job
     * is the only handle for cancelling the pending emit.
     */
    fun refreshTotpsAsync(update: Boolean): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            refreshChannel.emit(update)
        }
    }

    @SuppressLint("CheckResult")
    private fun storeTotp(totp: Totp, callback: () -> Unit, disposable: Disposable?) {
        TotpStore
            .saveTotpObservable(totp)
            .subscribe()
        // The callback runs right after the save is subscribed, without waiting for the save to
        // finish.
        callback()
        disposable?.dispose()
    }

    @SuppressLint("CheckResult")
    private fun deleteTotps(totps: Array<Totp>, callback: () -> Unit) {
        TotpStore
            .deleteTotps(*totps)
            .subscribe {
                callback()
            }
    }

    fun deleteByPairingUid(pairingUid: String) {
        TotpStore.removeByPairingUid(pairingUid)
    }

    fun disposeTotpSubscriptions() {
        totpSubscriptions.forEach {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    fun disposeUpdateSubscriptions() {
        updateSubscriptions.forEach {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    fun setWorkstations(workstations: List<WorkstationResponse>) {
        this.workstations = workstations
    }

    private fun WorkstationResponse.createWorkstationTotp(
        seed: String?,
        accounts: List<ItsMeAccount>,
        workstationTotpId: String,
        isLastWorkstation: Boolean,
        updateComplete: () -> Unit
    ) {
        // The seed is kept on the Totp only as AES ciphertext under the key alias given here.
        val cipherText = KeyStoreManager.encryptAes(
            "TOTP_AES_KEY_CBC", seed.orEmpty()
        )
        if (cipherText != null) {
            val workstationTotp = Totp(
                this.encodedTotpId(),
                this.name.orEmpty(),
                this.username.orEmpty(),
                cipherText,
                0,
                pairingUid = SdkFacade.primaryAccount?.pairingUId,
                type = TotpType.WORKSTATION,
                operatingSystem = this.operatingSystem
            )
            // Chain: saveTotp replaces matching stored entries, then the code is fetched, then
            // storeWorkstationTotp puts the entry into totpsById and, for the last workstation,
            // signals completion.
            TotpManager.saveTotp(workstationTotp) {
                workstationTotp.fetchCode {
                    workstationTotp.storeWorkstationTotp(
                        accounts,
                        workstationTotpId,
                        isLastWorkstation,
                        updateComplete
                    )
                }
            }
        } else {
            // A failed encryption leaves no map entry for this workstation, and only the last
            // workstation still signals completion.
            if (isLastWorkstation) {
                updateComplete()
            }
        }
    }

    private fun WorkstationResponse.decryptAndCreateTotp(
        accounts: List<ItsMeAccount>,
        workstationTotpId: String,
        isLastWorkstation: Boolean,
        updateComplete: () -> Unit
    ) {
        // The run branch is reached only when encryptedTotpSeed is null, because the let block
        // returns Unit, which is never null.
        encryptedTotpSeed?.let {
            val totpSeed = KeyStoreManager.decryptRsa(
                SdkFacade.primaryAccount?.accountKey ?: "",
                it
            )
            createWorkstationTotp(totpSeed, accounts, workstationTotpId, isLastWorkstation, updateComplete)
        } ?: run {
            totpsById[workstationTotpId] = null
            Logger.error("something went wrong getting TOTPs")
            if (isLastWorkstation) {
                updateComplete()
            }
        }
    }

    private fun Totp.storeWorkstationTotp(
        accounts: List<ItsMeAccount>,
        workstationTotpId: String,
        isLastWorkstation: Boolean,
        updateComplete: () -> Unit
    ) {
        // Enabled when any account with the same pairingUid requires a passcode for TOTP or is
        // secure; with no such account, it is false.
        isEnabled = accounts.any { account ->
            (account.pairingUId == pairingUid) && (
                    account.userSettings?.isPasscodeRequiredToTotp == true
                            || account.isSecure()
                    )
        }
        // Stored under totpId, while the Totp's own id is encodedTotpId, so map lookups must use
        // totpId.
        totpsById[workstationTotpId] = this
        if (isLastWorkstation) {
            TotpManager.updatedSubject.onNext(true)
            updateComplete()
        }
    }

    /**
     * An entry belonging to the primary account whose id is missing from the last workstation list
     * is deleted. Entries of other pairings, and every entry when no list was ever set, just fetch
     * a code. An empty list, unlike null, deletes every primary-account workstation entry.
     */
    private fun Totp.refreshWorkstationTotp() {
        if (workstations == null) {
            fetchCode {
                loadedSubject.onNext(true)
            }
        } else {
            if (workstations.orEmpty().any { it.encodedTotpId() == this.id }) {
                fetchCode {
                    loadedSubject.onNext(true)
                }
            } else {
                if (SdkFacade.primaryAccount?.pairingUId == this.pairingUid) {
                    TotpManager.deleteTotps(arrayOf(this)) { }
                } else {
                    fetchCode {
                        loadedSubject.onNext(true)
                    }
                }
            }
        }
    }

    private fun Totp.matchesAccount(account: ItsMeAccount): Boolean {
        // && binds tighter than ||. A match is either an email containing account together with a
        // license name containing title, or a workstation Totp sharing the account's pairingUid.
        return account.email.contains(this.account)
                && account.license.licenseName.contains(this.title)
                || this.type == TotpType.WORKSTATION
                && account.pairingUId == this.pairingUid
    }

    private fun isSameTotp (old: Totp, new: Totp): Boolean {
        // Any one of the three conditions marks a stored entry for replacement in saveTotp.
        return old.id == new.id
                || old.encryptedSecret == new.encryptedSecret
                || (old.account == new.account && old.title == new.title)
    }

    private fun TotpManager.assignAccountName(
        account: ItsMeAccount?,
        newTotp: Totp
    ) {
        // Only fills pairingUid, and only when the Totp matches the account and has no pairingUid
        // yet. An existing pairingUid is kept, and the value assigned comes from
        // SdkFacade.primaryAccount rather than the account parameter.
        if (account == null) return
        if (newTotp.matchesAccount(account)) {
            if (newTotp.pairingUid.isNullOrBlank())
                newTotp.pairingUid = SdkFacade.primaryAccount?.pairingUId
        }
    }
}
