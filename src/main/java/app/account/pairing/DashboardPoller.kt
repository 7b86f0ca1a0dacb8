/*
 * Periodically fetches audit logs and workstations while the SDK is registered, and publishes each
 * result to subscribers. startAccountPolling collects the active account flow, and each account's
 * mobileDashboardPollSeconds sets an interval timer. On each tick both requests run in parallel
 * and their results are paired. On the main thread the results go to the audit-log, workstation
 * and combined subjects, and the workstations go to TotpManager. Timer and request subscriptions
 * all live in one CompositeDisposable, which stopPolling clears along with the collection job, so
 * starting again begins from a clean state.
 */
package app.account.pairing

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.annotation.SuppressLint
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import app.account.ListResult
import app.account.SdkFacade
import app.idle.CallCounter
import app.totp.convert.AuditLogRequests
import app.totp2.TotpManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Polls the backend for audit logs + workstations and exposes the resulting subjects so callers
 * can subscribe to the latest results.
 */
class DashboardPoller {

    /**
     * Emits Unit on every tick, before that tick's requests start.
     */
    private val refreshSubject = PublishSubject.create<Unit>()
    private val auditLogSubject = PublishSubject.create<ListResult<AuditLogResponse>>()
    private val workstationSubject = PublishSubject.create<ListResult<WorkstationResponse>>()
    /**
     * Receives one pair only for ticks where both requests succeeded, after the audit-log and
     * workstation subjects have each emitted.
     */
    private val pollingSubject =
        PublishSubject.create<Pair<ListResult<AuditLogResponse>, ListResult<WorkstationResponse>>>()
    /**
     * Shared by the account timer and every tick's request pair. clear() disposes them but leaves
     * the composite usable, unlike dispose().
     */
    private val disposables = CompositeDisposable()
    private var accountPollingJob: Job? = null

    /**
     * A PublishSubject replays nothing, so subscribers see only results emitted after they
     * subscribe.
     */
    val auditLogResults: Observable<ListResult<AuditLogResponse>> = auditLogSubject
    val pollingResults: Observable<Pair<ListResult<AuditLogResponse>, ListResult<WorkstationResponse>>> =
        pollingSubject

    /**
     * Starts polling if the SDK is registered: every emitted account starts an interval timer
     * whose subscription is held in [disposables] so [stopPolling] can clean it up.
     */
    fun startAccountPolling() {
        // Without registration nothing is touched, including any polling already running.
        if(!SdkFacade.isRegistered()) return
        // Stopping first keeps a second collection job and timer from running alongside the old
        // ones when this is called twice.
        stopPolling()
        // Collection runs until stopPolling, so every non-null account emitted later starts a
        // timer that replaces the one from the earlier account.
        accountPollingJob = CoroutineScope(Dispatchers.IO).launch {
            ActiveAccountFlowProvider.getActiveAccountFlow().filterNotNull().collect(AccountPollCollector())
        }

    }

    /** Disposes all polling subscriptions. */
    fun stopPolling() {
        accountPollingJob?.cancel()
        accountPollingJob = null
        disposables.clear()
    }

    /**
     * Each tick increments CallCounter once and decrements it once on success or on error, so the
     * count stays raised only while a request pair is outstanding.
     */
    private fun onTick() {
        CallCounter.increment()
        val auditLogParams = AuditLogRequests.defaultRequest
        val auditLogRequest = SdkFacade.getAuditLogs(auditLogParams)
            .subscribeOn(IoScheduler.io())
        val workstationRequest = SdkFacade.getWorkstations()
            .subscribeOn(IoScheduler.io())

        // zip subscribes to both requests, each on the IO scheduler, and emits only when both
        // succeed. If either fails, the error branch runs and no subject emits.
        val disposable = Single.zip(auditLogRequest, workstationRequest, ResponsePairer)
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribe({ (auditLogsResponse, workstationListResponse) ->
                CallCounter.decrement()
                auditLogSubject.onNext(auditLogsResponse)
                workstationSubject.onNext(workstationListResponse)
                // Workstations reach TotpManager before the pair is published, so pollingResults
                // subscribers see TotpManager already updated.
                TotpManager.setWorkstations(workstationListResponse.items)
                pollingSubject.onNext(Pair(auditLogsResponse, workstationListResponse))
            }, {
                CallCounter.decrement()
            })

        // Added so that stopPolling disposes a request still in flight; finished ones stay in the
        // composite until the next clear.
        disposables.add(disposable)
    }

    /**
     * A stateless object reused for every zip; it pairs the two results in argument order.
     */
    private object ResponsePairer : BiFunction<ListResult<AuditLogResponse>,
            ListResult<WorkstationResponse>,
            Pair<ListResult<AuditLogResponse>, ListResult<WorkstationResponse>>> {

        override fun apply(auditLogsResponse: ListResult<AuditLogResponse>,
                           workstationListResponse: ListResult<WorkstationResponse>):
                Pair<ListResult<AuditLogResponse>, ListResult<WorkstationResponse>> =

            Pair(auditLogsResponse, workstationListResponse)
    }

    /**
     * One instance exists per collection job, so timerDisposable tracks only the timer started
     * from this job's accounts.
     */
    inner class AccountPollCollector : FlowCollector<ItsMeAccount> {
        val tickHandler = TickHandler()
        private var timerDisposable: Disposable? = null
        override suspend fun emit(item: ItsMeAccount) {
            startPollingTimer(item)
        }

        private suspend fun startPollingTimer(account: ItsMeAccount) {
            // A missing setting, or a value of zero or less, means no timer and no polling for
            // that account. For example, 30 gives a tick every 30 seconds, with the first after 30
            // seconds rather than at once.
            val pollingIntervalSeconds =
                account.userSettings?.mobileDashboardPollSeconds ?: 0
            // remove also disposes the previous timer, so switching accounts never leaves two
            // timers running.
            timerDisposable?.let { disposables.remove(it) }
            timerDisposable = null
            if (pollingIntervalSeconds > 0) {
                val disposable = Observable.interval(pollingIntervalSeconds.toLong(), TimeUnit.SECONDS)
                    .subscribe(tickHandler::onTick)
                disposables.add(disposable)
                timerDisposable = disposable
            }

        }
        inner class TickHandler {
            @SuppressLint("CheckResult")
            fun onTick(tick: Long?) {
                refreshSubject.onNext(Unit)
                this@DashboardPoller.onTick()
            }
        }
    }

}
