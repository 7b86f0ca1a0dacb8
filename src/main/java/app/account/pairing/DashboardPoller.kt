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
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Polls the backend for audit logs + workstations and exposes the resulting subjects so callers
 * can subscribe to the latest results.
 */
class DashboardPoller {

    private val refreshSubject = PublishSubject.create<Unit>()
    private val auditLogSubject = PublishSubject.create<ListResult<AuditLogResponse>>()
    private val workstationSubject = PublishSubject.create<ListResult<WorkstationResponse>>()
    private val pollingSubject =
        PublishSubject.create<Pair<ListResult<AuditLogResponse>, ListResult<WorkstationResponse>>>()
    private val disposables = CompositeDisposable()

    val auditLogResults: Observable<ListResult<AuditLogResponse>> = auditLogSubject
    val pollingResults: Observable<Pair<ListResult<AuditLogResponse>, ListResult<WorkstationResponse>>> =
        pollingSubject

    /**
     * Starts polling if the SDK is registered: every emitted account starts an interval timer
     * whose subscription is held in [disposables] so [stopPolling] can clean it up.
     */
    fun startAccountPolling() {
        if(!SdkFacade.isRegistered()) return
        // Collection never ends on its own, so every non-null account emitted later starts another
        // timer; timers from earlier accounts keep running until stopPolling.
        CoroutineScope(Dispatchers.IO).launch {
            ActiveAccountFlowProvider.getActiveAccountFlow().filterNotNull().collect(AccountPollCollector())
        }

    }

    /** Disposes all polling subscriptions. */
    fun stopPolling() {
        // clear() disposes the timers and pending requests but leaves the bag usable, so
        // startAccountPolling can be called again afterwards.
        disposables.clear()
    }

    private fun onTick() {
        CallCounter.increment()
        val auditLogParams = AuditLogRequests.defaultRequest
        val auditLogRequest = SdkFacade.getAuditLogs(auditLogParams)
            .subscribeOn(IoScheduler.io())
        val workstationRequest = SdkFacade.getWorkstations()
            .subscribeOn(IoScheduler.io())

        // Both requests run in parallel on the IO scheduler; the zip emits only once both succeed,
        // so subscribers never see audit logs paired with stale workstations from an earlier tick.
        val disposable = Single.zip(auditLogRequest, workstationRequest, ResponsePairer)
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribe { (auditLogsResponse, workstationListResponse) ->
                CallCounter.decrement()
                auditLogSubject.onNext(auditLogsResponse)
                workstationSubject.onNext(workstationListResponse)
                // TotpManager receives the same workstation list that subscribers see in this
                // tick.
                TotpManager.setWorkstations(workstationListResponse.items)
                pollingSubject.onNext(Pair(auditLogsResponse, workstationListResponse))
            }

        // Each tick's request joins the same bag as the timers, so stopPolling also drops any
        // response still in flight.
        disposables.add(disposable)
    }

    private object ResponsePairer : BiFunction<ListResult<AuditLogResponse>,
            ListResult<WorkstationResponse>,
            Pair<ListResult<AuditLogResponse>, ListResult<WorkstationResponse>>> {

        override fun apply(auditLogsResponse: ListResult<AuditLogResponse>,
                           workstationListResponse: ListResult<WorkstationResponse>):
                Pair<ListResult<AuditLogResponse>, ListResult<WorkstationResponse>> =

            Pair(auditLogsResponse, workstationListResponse)
    }

    inner class AccountPollCollector : FlowCollector<ItsMeAccount> {
        val tickHandler = TickHandler()
        override suspend fun emit(item: ItsMeAccount) {
            startPollingTimer(item)
        }

        private suspend fun startPollingTimer(account: ItsMeAccount) {
            // A missing setting or a value of zero or less disables polling for this account; no
            // timer is started.
            val pollingIntervalSeconds =
                account.userSettings?.mobileDashboardPollSeconds ?: 0
            if (pollingIntervalSeconds > 0) {
                // interval waits one full period before the first tick, so with 30 seconds the
                // first fetch happens at 30 s, not at once.
                val disposable = Observable.interval(pollingIntervalSeconds.toLong(), TimeUnit.SECONDS)
                    .subscribe(tickHandler::onTick)
                disposables.add(disposable)
            }

        }
        inner class TickHandler {
            @SuppressLint("CheckResult")
            fun onTick(tick: Long?) {
                // refreshSubject is signalled before the fetch starts, so it marks the start of a
                // refresh, not its result.
                refreshSubject.onNext(Unit)
                this@DashboardPoller.onTick()
            }
        }
    }

}
