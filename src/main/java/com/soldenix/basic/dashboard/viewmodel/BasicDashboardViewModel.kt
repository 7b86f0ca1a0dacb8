package com.soldenix.basic.dashboard.viewmodel

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravora.android.sdk.api.WorkstationCommand
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.MfaApproveRequest
import com.bravora.android.sdk.api.models.request.MfaDeclineRequest
import com.bravora.android.sdk.api.models.request.WorkstationCommandRequest
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogType
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.common.database.TotpStore
import com.soldenix.common.AuthEventBus
import app.account.LockStatus
import app.account.SdkFacade
import app.account.pairing.ApprovalReplies
import app.location.LocationFetcher
import app.totp2.TotpManager
import app.timer.TimerManager
import app.payload.SecureResult
import queue.ActionQueue
import actions.ActionCopy
import actions.ActionCopyWorkstation
import actions.ActionMfaTransaction
import actions.ActionTotpDetails
import actions.ActionWorkstation
import network.networkStatusFlow
import app.logging.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.rx2.asFlow
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.basic.dashboard.model.DashboardItemFactory
import app.account.AuthMethod2
import app.account.ListResult
import app.totp.convert.TransactionStatus
import app.totp.convert.parseOrDefault
import app.ui.viewholder.Expandable
import java.util.Date
import kotlinx.coroutines.flow.collectLatest

class BasicDashboardViewModel(
    application: Application,
    val locationProvider: LocationFetcher
) : ViewModel() {

    private val application: Application = application
    private val connectivityManager =
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var loadJob: Job? = null

    private val networkStatus: Flow<Boolean> = networkStatusFlow(connectivityManager)
    val mutableState = MutableStateFlow<DashboardState>(
        DashboardState.Loading()
    )
    val state: StateFlow<DashboardState> = mutableState
    val stateFlow: StateFlow<DashboardState> = state
    val viewStates: Flow<DashboardState> = stateFlow

    var onRetry: () -> Unit = {}

    var inFlight = AtomicBoolean(false)
        private set
    var autoRefresh = true


    init {
        TimerManager.start()
        handleIntent(BasicDashboardIntent.NetworkObserver)
        handleIntent(BasicDashboardIntent.LoadUserSettings)
        handleIntent(BasicDashboardIntent.LoadUserProfile)
        handleIntent(BasicDashboardIntent.CredentialProviderObserver)
    }

    /**
     * Each intent maps to a flow whose emissions become the view state.
     */
    fun dispatch(intent: BasicDashboardIntent) {
        when (intent) {
            BasicDashboardIntent.UnlockTotps -> handleIntent(BasicDashboardIntent.HighlightAuditRange)
            BasicDashboardIntent.Mfa.Expire -> handleIntent(BasicDashboardIntent.LoadData)
            else -> handleIntent(intent)
        }
    }

    // Runs the handler for the intent and publishes every state it produces.
    fun handleIntent(intent: BasicDashboardIntent) {
        viewModelScope.launch {
            val result: Flow<DashboardState> = when (intent) {
                BasicDashboardIntent.NetworkObserver -> observeNetwork()
                BasicDashboardIntent.LoadUserSettings -> loadUserSettings()
                BasicDashboardIntent.LoadUserProfile -> loadUserProfile()
                BasicDashboardIntent.CredentialProviderObserver -> observeCredentialProviderEvents()
                BasicDashboardIntent.LoadData -> {
                    // Each LoadData replaces the previous load rather than running beside it, so
                    // only the newest combined stream writes to state. This is why the branch
                    // launches its own job and returns instead of falling through to the shared
                    // collect below.
                    loadJob?.cancel()
                    loadJob = viewModelScope.launch {
                        loadData().collect { mutableState.value = it }
                    }
                    return@launch
                }
                BasicDashboardIntent.ContainerClicked -> onContainerClicked()
                BasicDashboardIntent.Refresh -> onRefresh()
                BasicDashboardIntent.OpenQrScan -> addEvent(DashboardEvent.OpenQrScan)
                BasicDashboardIntent.OpenSettings -> addEvent(DashboardEvent.Idle)
                BasicDashboardIntent.HighlightAuditRange -> highlightAuditRange()
                is BasicDashboardIntent.Audit.Toggle -> toggleAudit(intent)
                is BasicDashboardIntent.Mfa.Approve -> approveMfa(intent)
                is BasicDashboardIntent.Mfa.Decline -> declineMfa(intent)
                is BasicDashboardIntent.Mfa.Open -> openMfa(intent)
                is BasicDashboardIntent.WebTotp.Clicked -> onWebTotpClicked(intent)
                is BasicDashboardIntent.WebTotp.Delete -> deleteWebTotp(intent)
                is BasicDashboardIntent.WebTotp.LongPressed -> longPressWebTotp(intent)
                is BasicDashboardIntent.Workstation.Clicked -> clickWorkstation(intent)
                is BasicDashboardIntent.Workstation.Lock -> lockWorkstation(intent)
                is BasicDashboardIntent.Workstation.Logout -> logoutWorkstation(intent)
                is BasicDashboardIntent.Workstation.LongPressed -> longPressWorkstation(intent)
                is BasicDashboardIntent.Workstation.Unpair -> unpairWorkstation(intent)
                else -> return@launch
            }
            // Handlers that emit nothing leave the state untouched, because the last value written
            // by any running handler stays in place.
            result.collect { mutableState.value = it }
        }
    }

    /** Number of stored codes; observe keeps following the store, otherwise only the current count. */
    fun getTotpCount(observe: Boolean): Flow<Int> =
        if (observe) TotpStore.countTotps().subscribeOn(Schedulers.io()).asFlow()
        else TotpStore.countTotps().take(1).subscribeOn(Schedulers.io()).asFlow()

    // Adds a one-shot event to the current loaded state.
    private suspend fun FlowCollector<DashboardState>.updateLoadedState(event: DashboardEvent) {
        // This is a hard cast, so it throws if the state is not Loaded at emit time. Callers run
        // it only after checking for Loaded.
        val old = state.value as DashboardState.Loaded
        emit(old.copy(actions = old.actions.plus(event)))
    }

    private fun toggleAudit(
        intent: BasicDashboardIntent.Audit.Toggle
    ): Flow<DashboardState> = flow {
        val old = state.value as? DashboardState.Loaded ?: return@flow

        val items = old.items.toMutableList()
        val row = old.items[intent.index]

        // The tapped audit row flips, every other audit row collapses.
        val updated = items.map {
            if (it is BasicDashboardItem.AuditLog) {
                if (it == row) {
                    it.copy(isExpanded = !it.isExpanded)
                } else {
                    it.copy(isExpanded = false)
                }
            } else {
                it
            }
        }

        emit(old.copy(items = updated))
    }

    private fun observeCredentialProviderEvents(): Flow<DashboardState> = flow {
        AuthEventBus.booleanState.asFlow()
            .debounce(500)
            .collect {
                // Credential provider events are debounced by 500 ms, so a burst of them triggers
                // a single reload. Each reload cancels the one before it.
                handleIntent(BasicDashboardIntent.LoadData)
            }
    }

    /**
     * Pending requests and past audit logs, codes and workstations are combined into one state
     * once each source has emitted; the codes and workstations keep following the code store.
     */
    private suspend fun loadData(): Flow<DashboardState> =
        flow {
            CombinedItemsFlow(
                arrayOf(
                    flow { MfaAuditLogCollector().collectInto(this) },
                    flow { TotpItemsFlow(this).collectItems() },
                    flow { WorkstationItemsFlow(this).collectItems() }
                ),
                this@BasicDashboardViewModel
            ).collectInto(this)
        }
            .onStart { inFlight.set(true); loadingStateEmitter(this@BasicDashboardViewModel, this) }
            .onCompletion { inFlight.set(false) }
            .catch { loadErrorHandler(this, it) }

    private fun loadUserProfile(): Flow<DashboardState> = flow {
    }

    private fun loadUserSettings(): Flow<DashboardState> = flow {
        // The settings values themselves are discarded. When the stream ends, the current Loaded
        // state is re-emitted unchanged, and an error re-emits whatever the state is.
        SdkFacade.getSettingsResponse().toObservable().asFlow()
            .onCompletion {
                (state.value as? DashboardState.Loaded)?.let { this@flow.emit(it) }
            }
            .catch { this@flow.emit(state.value) }
            .collect { }
    }

    private fun approveMfa(
        intent: BasicDashboardIntent.Mfa.Approve
    ): Flow<DashboardState> = flow {
        val old = state.value as? DashboardState.Loaded ?: return@flow
        // A hard cast, so an index that points at a row that is not an Mfa item throws here.
        val item = old.items[intent.index] as BasicDashboardItem.Mfa
        if (state.value !is DashboardState.Loaded) return@flow

        when (AuditLogType.from(item.auditLog.logType)) {

            // SA entries are answered through ApprovalReplies and never block the source on
            // approval. Other types need both the request and the secure request, and nothing is
            // sent when either is null.
            AuditLogType.SA -> {
                ApprovalReplies.sendApprovalReply(
                    item.auditLog,
                    "accepted",
                    false
                ).onSuccess {
                    handleIntent(BasicDashboardIntent.LoadData)
                }
            }

            else -> {
                if (intent.request != null && intent.secureRequest != null) {
                    val response = SdkFacade.approveMfa(
                        SecureResult(intent.request!!, intent.secureRequest!!)
                    ).blockingGet()
                    updateLoadedState(
                        event = DashboardEvent.Success(
                            response.success,
                            response.data.message
                        )
                    )
                    // A reload follows the result event, so the list reflects the approval after
                    // the user has seen the outcome.
                    handleIntent(BasicDashboardIntent.LoadData)
                }
            }
        }
    }
        .onStart {
            // onStart casts hard to Loaded, so opening an MFA item in any other state throws
            // before the body runs. The later catch only sees errors that come from upstream.
            emit((state.value as DashboardState.Loaded).copy(isLoading = true))
        }
        .onCompletion {
            emit((state.value as DashboardState.Loaded).copy(isLoading = false))
        }
        .catch { }

    private fun declineMfa(
        intent: BasicDashboardIntent.Mfa.Decline
    ): Flow<DashboardState> = flow {
        val old = state.value as? DashboardState.Loaded ?: return@flow
        val item = old.items[intent.index] as BasicDashboardItem.Mfa
        if (state.value !is DashboardState.Loaded) return@flow

        // This mirrors approveMfa, but the reply is "denied" and it carries isBlockedSource from
        // the intent. The SDK's answer is shown as a Failure event.
        when (AuditLogType.from(item.auditLog.logType)) {

            AuditLogType.SA -> {
                ApprovalReplies.sendApprovalReply(
                    item.auditLog,
                    "denied",
                    intent.blockedSource
                ).onSuccess {
                    handleIntent(BasicDashboardIntent.LoadData)
                }
            }

            else -> {
                if (intent.request != null && intent.secureRequest != null) {
                    val response = SdkFacade.declineMfa(
                        SecureResult(intent.request!!, intent.secureRequest!!)
                    ).blockingGet()
                    updateLoadedState(
                        event = DashboardEvent.Failure(
                            response.success,
                            response.data.message
                        )
                    )
                    handleIntent(BasicDashboardIntent.LoadData)
                }
            }
        }
    }
        .onStart {
            emit((state.value as DashboardState.Loaded).copy(isLoading = true))
            Logger.debug("onStart executeMfaDecline ")
        }
        .onCompletion {
            emit((state.value as DashboardState.Loaded).copy(isLoading = false))
            Logger.debug("onCompletion executeMfaDecline ")
        }
        .catch { }

    private fun observeNetwork(): Flow<DashboardState.NetworkState> = flow {
        networkStatus.collect { online ->
            emit(DashboardState.NetworkState(online))
        }
    }

    private fun openMfa(
        intent: BasicDashboardIntent.Mfa.Open
    ): Flow<DashboardState> = flow {
        if (state.value is DashboardState.Loaded) {
            val old = state.value as DashboardState.Loaded
            val item = old.items[intent.index] as BasicDashboardItem.Mfa
            emit(old.withActions(old.actions.plus(ActionMfaTransaction(item))))
        }
    }

    // Queues a one-shot event on the loaded (or empty) state; before the first load it is dropped.
    private fun addEvent(event: DashboardEvent): Flow<DashboardState> = flow {
        (state.value as? DashboardState.Loaded)?.let { emit(it.withActions(it.actions.plus(event))) }
        (state.value as? DashboardState.Empty)?.let { emit(it.copy(actions = it.actions.plus(event))) }
    }

    private fun onContainerClicked(): Flow<DashboardState.Loaded> = flow {
    }

    private fun onRefresh(): Flow<DashboardState.Loaded> = flow {
    }

    private fun highlightAuditRange(): Flow<DashboardState.Loaded> = flow {
        val old = state.value as DashboardState.Loaded
        var events = ActionQueue<DashboardEvent>()

        // Only a non-empty list gets the range event; otherwise the queue is reset.
        if (old.items.isNotEmpty()) {
            // The event spans from the first Expandable row to the last one. If the list holds no
            // Expandable rows, both indices are -1. Example: with rows [Mfa, WebTotp, Workstation,
            // WebTotp], where the WebTotp rows are Expandable, start is 1 and end is 3.
            val first = old.items.indexOfFirst {
                it is Expandable
            }
            val last = old.items.indexOfLast {
                it is Expandable
            }
            events = old.actions.plus(
                DashboardEvent.UnlockTotps(
                    startTotpItemIndex = first,
                    endTotpItemIndex = last
                )
            )
        }

        // A fresh Loaded is built here rather than copied, so isLoading and any other fields fall
        // back to their defaults. When the list is empty, the pending events are replaced by an
        // empty queue.
        emit(DashboardState.Loaded(items = old.items, actions = events))
    }

    private fun onWebTotpClicked(
        intent: BasicDashboardIntent.WebTotp.Clicked
    ): Flow<DashboardState> = flow {
        if (state.value is DashboardState.Loaded) {
            val old = state.value as DashboardState.Loaded
            val item = old.items[intent.index] as BasicDashboardItem.WebTotp
            emit(old.copy(actions = old.actions.plus(ActionCopy(item))))
        }
    }

    private fun deleteWebTotp(intent: BasicDashboardIntent.WebTotp.Delete): Flow<DashboardState> = flow {
        if (state.value is DashboardState.Loaded) {
            val old = state.value as DashboardState.Loaded
            // The removal acts on a throwaway copy and no state is emitted, so the row stays
            // visible until the next load. Only the stored TOTP record is deleted.
            old.items.toMutableList().remove(intent.webTotp)

            intent.webTotp.totp?.let {
                // A row with no totp leaves the store unchanged.
                TotpStore.deleteTotpsInBackground(it)
            }
        }
    }

    private fun longPressWebTotp(
        intent: BasicDashboardIntent.WebTotp.LongPressed
    ): Flow<DashboardState> = flow {
        if (state.value is DashboardState.Loaded) {
            val old = state.value as DashboardState.Loaded
            val item = old.items[intent.index] as BasicDashboardItem.WebTotp
            emit(old.copy(actions = old.actions.plus(ActionTotpDetails(item))))
        }
    }

    private fun clickWorkstation(
        intent: BasicDashboardIntent.Workstation.Clicked
    ): Flow<DashboardState> = flow {
        if (state.value is DashboardState.Loaded) {
            val old = state.value as DashboardState.Loaded
            val item = old.items[intent.index] as BasicDashboardItem.Workstation
            emit(old.withActions(old.actions.plus(ActionCopyWorkstation(item))))
        }
    }

    private fun lockWorkstation(
        intent: BasicDashboardIntent.Workstation.Lock
    ): Flow<DashboardState.Loaded> =
        sendWorkstationCommand(
            command = WorkstationCommand.LOCK,
            item = intent.workstation,
            intent = intent
        )

    private fun logoutWorkstation(
        intent: BasicDashboardIntent.Workstation.Logout
    ): Flow<DashboardState.Loaded> =
        sendWorkstationCommand(
            command = WorkstationCommand.LOGOUT,
            item = intent.workstation,
            intent = intent
        )

    private fun longPressWorkstation(
        intent: BasicDashboardIntent.Workstation.LongPressed
    ): Flow<DashboardState> = flow {
        if (state.value is DashboardState.Loaded) {
            val old = state.value as DashboardState.Loaded
            val item = old.items[intent.index] as BasicDashboardItem.Workstation
            emit(old.withActions(old.actions.plus(ActionWorkstation(item))))
        }
    }

    private fun unpairWorkstation(
        intent: BasicDashboardIntent.Workstation.Unpair
    ): Flow<DashboardState.Loaded> =
        sendWorkstationCommand(
            command = WorkstationCommand.UNPAIR,
            item = intent.workstation,
            intent = intent
        )

    private fun sendWorkstationCommand(
        command: WorkstationCommand,
        item: BasicDashboardItem.Workstation,
        intent: BasicDashboardIntent.Workstation
    ): Flow<DashboardState.Loaded> = flow {
        // The state is captured once. Both the loading emit and the finish emit copy this same
        // snapshot, so changes made to the state while the command runs are overwritten.
        val old = state.value as DashboardState.Loaded
        val workstation = item.workstation

        // Shows the loading flag while the command runs and updates the workstation on success.
        suspend fun send(
            sdkRequest: WorkstationCommandRequest?,
            secureRequest: AccepttoSecureJwtRequest?
        ) {
            // A command with a missing request is skipped silently, and no loading state is shown
            // for it.
            if (sdkRequest == null || secureRequest == null) return

            SdkFacade.sendWorkstationCommand(
                SecureResult(sdkRequest, secureRequest)
            ).toObservable().asFlow()
                .onStart { this@flow.emit(old.copy(isLoading = true)) }
                .collect { response ->
                    if (response.success) {
                        // On success, the lock status is changed on the workstation object held by
                        // the row, and the list is not rebuilt. Unpair instead reloads the list,
                        // since the row must disappear.
                        when (command) {
                            WorkstationCommand.LOCK ->
                                workstation.state = LockStatus.LOCKED

                            WorkstationCommand.LOGIN,
                            WorkstationCommand.UNLOCK ->
                                workstation.state = LockStatus.UNLOCKED

                            WorkstationCommand.LOGOUT ->
                                workstation.state = LockStatus.LOGGED_OUT

                            WorkstationCommand.UNPAIR ->
                                handleIntent(BasicDashboardIntent.LoadData)

                            else -> {}
                        }
                    }
                    // The loading flag clears after every response, whether it succeeded or
                    // failed.
                    this@flow.emit(old.copy(isLoading = false))
                }
        }

        // Only Lock, Logout and Unpair carry requests here. Any other Workstation intent sends
        // nothing and emits no state.
        when (intent) {
            is BasicDashboardIntent.Workstation.Lock -> send(intent.request, intent.secureRequest)
            is BasicDashboardIntent.Workstation.Logout -> send(intent.request, intent.secureRequest)
            is BasicDashboardIntent.Workstation.Unpair -> send(intent.request, intent.secureRequest)
            else -> {}
        }
    }

    /**
     * The flag flow starts with false, and each emission from the loaded or updated subject
     * restarts the 200 ms debounce, so rapid TOTP updates collapse into one value.
     */
    private fun flagsFlow(): Flow<Boolean> =
        merge(
            TotpManager.loadedSubject.asFlow(),
            TotpManager.updatedSubject.asFlow()
        )
            .onStart { emit(false) }
            .transformLatest { loaded -> emit(loaded) }
            .debounce(200)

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
    internal class AuditLogCollector(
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
                        status.parseOrDefault() == TransactionStatus.PENDING &&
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
                    showButtons = twofa?.pushKind != AuthMethod2.SYMBOL &&
                            sa?.pushType != AuthMethod2.SPAN,
                    auditLog = log
                )
            }.takeIf { it.isNotEmpty() }?.toMutableList<BasicDashboardItem>()?.apply {
                // The header goes first and is added only when the list is non-empty. An empty
                // section stays empty, with no header.
                add(
                    0,
                    DashboardItemFactory.createSection(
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
            }.takeIf { it.isNotEmpty() }?.toMutableList<BasicDashboardItem>()?.apply {
                add(
                    0,
                    DashboardItemFactory.createSection(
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

/**
 * What the basic dashboard screen asks of its view model; list rows are named by adapter index.
 */
sealed class BasicDashboardIntent : Serializable {
    object LoadData : BasicDashboardIntent()
    object LoadUserProfile : BasicDashboardIntent()
    object LoadUserSettings : BasicDashboardIntent()
    object NetworkObserver : BasicDashboardIntent()
    object CredentialProviderObserver : BasicDashboardIntent()
    object UnlockTotps : BasicDashboardIntent()
    object HighlightAuditRange : BasicDashboardIntent()
    object OpenQrScan : BasicDashboardIntent()
    object OpenSettings : BasicDashboardIntent()
    object ContainerClicked : BasicDashboardIntent()
    object Refresh : BasicDashboardIntent()

    sealed class Audit : BasicDashboardIntent() {
        data class Toggle(val index: Int) : Audit()
    }

    sealed class Mfa : BasicDashboardIntent() {
        data class Open(val index: Int) : Mfa()
        object Expire : Mfa()
        data class Approve(
            val index: Int,
            val request: MfaApproveRequest? = null,
            val secureRequest: AccepttoSecureJwtRequest? = null
        ) : Mfa()
        data class Decline(
            val index: Int,
            val blockedSource: Boolean = false,
            val request: MfaDeclineRequest? = null,
            val secureRequest: AccepttoSecureJwtRequest? = null
        ) : Mfa()
    }

    sealed class WebTotp : BasicDashboardIntent() {
        data class Clicked(val index: Int) : WebTotp()
        data class LongPressed(val index: Int) : WebTotp()
        data class Delete(val webTotp: BasicDashboardItem.WebTotp) : WebTotp()
    }

    sealed class Workstation : BasicDashboardIntent() {
        data class Clicked(val index: Int) : Workstation()
        data class LongPressed(val index: Int) : Workstation()
        data class Lock(
            val workstation: BasicDashboardItem.Workstation,
            val request: WorkstationCommandRequest? = null,
            val secureRequest: AccepttoSecureJwtRequest? = null
        ) : Workstation()
        data class Logout(
            val workstation: BasicDashboardItem.Workstation,
            val request: WorkstationCommandRequest? = null,
            val secureRequest: AccepttoSecureJwtRequest? = null
        ) : Workstation()
        data class Unpair(
            val workstation: BasicDashboardItem.Workstation,
            val request: WorkstationCommandRequest? = null,
            val secureRequest: AccepttoSecureJwtRequest? = null
        ) : Workstation()
    }
}
