package com.soldenix.basic.dashboard.viewmodel

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravora.android.sdk.api.WorkstationCommand
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.WorkstationCommandRequest
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogType
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.common.database.TotpStore
import com.soldenix.common.AuthEventBus
import app.account.LockStatus
import model.ItsMeSDK
import app.account.pairing.ApprovalReplies
import app.location.LocationFetcher
import app.totp2.TotpManager
import app.timer.TimerManager
import app.payload.SecureRequestHolder
import queue.ActionQueue
import actions.OpenMfaEvent
import actions.WebTotpClickedEvent
import actions.WebTotpLongPressedEvent
import actions.WorkstationClickedEvent
import actions.WorkstationLongPressedEvent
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class BasicDashboardViewModel(
    application: Application,
    val locationProvider: LocationFetcher
) : ViewModel() {

    private val application: Application = application
    private val connectivityManager =
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var loadJob: Job? = null

    private val networkStatus: Flow<Boolean> = networkStatusFlow(connectivityManager)
    private var state = MutableStateFlow<BasicDashboardState>(
        BasicDashboardState.Loading()
    )
    val stateFlow: StateFlow<BasicDashboardState> = state
    val viewStates: Flow<BasicDashboardState> = stateFlow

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

    // Runs the handler for the intent and publishes every state it produces.
    fun handleIntent(intent: BasicDashboardIntent) {
        viewModelScope.launch {
            val result: Flow<BasicDashboardState> = when (intent) {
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
                        loadData().collect { state.value = it }
                    }
                    return@launch
                }
                BasicDashboardIntent.ContainerClicked -> onContainerClicked()
                BasicDashboardIntent.Refresh -> onRefresh()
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
            result.collect { state.value = it }
        }
    }

    // Adds a one-shot event to the current loaded state.
    private suspend fun FlowCollector<BasicDashboardState>.updateLoadedState(event: DashboardEvent) {
        // This is a hard cast, so it throws if the state is not Loaded at emit time. Callers run
        // it only after checking for Loaded.
        val old = state.value as BasicDashboardState.Loaded
        emit(old.copy(events = old.events.plus(event)))
    }

    private fun toggleAudit(
        intent: BasicDashboardIntent.Audit.Toggle
    ): Flow<BasicDashboardState> = flow {
        val old = state.value as? BasicDashboardState.Loaded ?: return@flow

        val items = old.items.toMutableList()
        val row = old.items[intent.index]

        // The tapped audit row flips, every other audit row collapses.
        val updated = items.map {
            if (it is BasicDashboardItem.AuditLog) {
                if (it == row) {
                    it.copy(expanded = !it.expanded)
                } else {
                    it.copy(expanded = false)
                }
            } else {
                it
            }
        }

        emit(old.copy(items = updated))
    }

    private fun observeCredentialProviderEvents(): Flow<BasicDashboardState> = flow {
        AuthEventBus.credentialProviderEvents().asFlow()
            .debounce(500)
            .collect {
                // Credential provider events are debounced by 500 ms, so a burst of them triggers
                // a single reload. Each reload cancels the one before it.
                handleIntent(BasicDashboardIntent.LoadData)
            }
    }

    /**
     * The state is emitted only after all four sources have emitted at least once. flagsFlow
     * starts with false so that it never holds the combination back. Pinned items frame the list:
     * pinned.first goes at the top and pinned.second at the bottom, with the initial and delayed
     * items between them.
     */
    private suspend fun loadData(): Flow<BasicDashboardState> =
        combine(
            itemsFlow(),
            initialLoadFlow(),
            delayedLoadFlow(),
            flagsFlow()
        ) { pinned, initial, delayed, _ ->
            val current = state.value as? BasicDashboardState.Loaded
            BasicDashboardState.Loaded(
                items = pinned.first + initial + delayed + pinned.second,
                events = current?.events ?: ActionQueue()
            )
        }
            .onStart { inFlight.set(true) }
            .onCompletion { inFlight.set(false) }
            .catch { }

    private fun loadUserProfile(): Flow<BasicDashboardState> = flow {
    }

    private fun loadUserSettings(): Flow<BasicDashboardState> = flow {
        // The settings values themselves are discarded. When the stream ends, the current Loaded
        // state is re-emitted unchanged, and an error re-emits whatever the state is.
        ItsMeSDK.userSettings().toObservable().asFlow()
            .onCompletion {
                (state.value as? BasicDashboardState.Loaded)?.let { this@flow.emit(it) }
            }
            .catch { this@flow.emit(state.value) }
            .collect { }
    }

    private fun approveMfa(
        intent: BasicDashboardIntent.Mfa.Approve
    ): Flow<BasicDashboardState> = flow {
        val old = state.value as? BasicDashboardState.Loaded ?: return@flow
        // A hard cast, so an index that points at a row that is not an Mfa item throws here.
        val item = old.items[intent.index] as BasicDashboardItem.Mfa
        if (state.value !is BasicDashboardState.Loaded) return@flow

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
                    val response = ItsMeSDK.approveMfa(
                        SecureRequestHolder(intent.request!!, intent.secureRequest!!)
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
            emit((state.value as BasicDashboardState.Loaded).copy(isLoading = true))
        }
        .onCompletion {
            emit((state.value as BasicDashboardState.Loaded).copy(isLoading = false))
        }
        .catch { }

    private fun declineMfa(
        intent: BasicDashboardIntent.Mfa.Decline
    ): Flow<BasicDashboardState> = flow {
        val old = state.value as? BasicDashboardState.Loaded ?: return@flow
        val item = old.items[intent.index] as BasicDashboardItem.Mfa
        if (state.value !is BasicDashboardState.Loaded) return@flow

        // This mirrors approveMfa, but the reply is "denied" and it carries isBlockedSource from
        // the intent. The SDK's answer is shown as a Failure event.
        when (AuditLogType.from(item.auditLog.logType)) {

            AuditLogType.SA -> {
                ApprovalReplies.sendApprovalReply(
                    item.auditLog,
                    "denied",
                    intent.isBlockedSource
                ).onSuccess {
                    handleIntent(BasicDashboardIntent.LoadData)
                }
            }

            else -> {
                if (intent.request != null && intent.secureRequest != null) {
                    val response = ItsMeSDK.declineMfa(
                        SecureRequestHolder(intent.request!!, intent.secureRequest!!)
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
            emit((state.value as BasicDashboardState.Loaded).copy(isLoading = true))
            Logger.debug("onStart executeMfaDecline ")
        }
        .onCompletion {
            emit((state.value as BasicDashboardState.Loaded).copy(isLoading = false))
            Logger.debug("onCompletion executeMfaDecline ")
        }
        .catch { }

    private fun observeNetwork(): Flow<BasicDashboardState.NetworkStatus> = flow {
        networkStatus.collect { online ->
            emit(BasicDashboardState.NetworkStatus(online))
        }
    }

    private fun openMfa(
        intent: BasicDashboardIntent.Mfa.Open
    ): Flow<BasicDashboardState> = flow {
        if (state.value is BasicDashboardState.Loaded) {
            val old = state.value as BasicDashboardState.Loaded
            val item = old.items[intent.index] as BasicDashboardItem.Mfa
            emit(old.withEvents(old.events.plus(OpenMfaEvent(item))))
        }
    }

    private fun onContainerClicked(): Flow<BasicDashboardState.Loaded> = flow {
    }

    private fun onRefresh(): Flow<BasicDashboardState.Loaded> = flow {
    }

    private fun highlightAuditRange(): Flow<BasicDashboardState.Loaded> = flow {
        val old = state.value as BasicDashboardState.Loaded
        var events = ActionQueue<DashboardEvent>()

        // Only a non-empty list gets the range event; otherwise the queue is reset.
        if (old.items.isNotEmpty()) {
            // The event spans from the first Expandable row to the last one. If the list holds no
            // Expandable rows, both indices are -1. Example: with rows [Mfa, WebTotp, Workstation,
            // WebTotp], where the WebTotp rows are Expandable, start is 1 and end is 3.
            val first = old.items.indexOfFirst {
                it is BasicDashboardItem.Expandable
            }
            val last = old.items.indexOfLast {
                it is BasicDashboardItem.Expandable
            }
            events = old.events.plus(
                DashboardEvent.UnlockTotps(
                    start = first,
                    end = last
                )
            )
        }

        // A fresh Loaded is built here rather than copied, so isLoading and any other fields fall
        // back to their defaults. When the list is empty, the pending events are replaced by an
        // empty queue.
        emit(BasicDashboardState.Loaded(items = old.items, events = events))
    }

    private fun onWebTotpClicked(
        intent: BasicDashboardIntent.WebTotp.Clicked
    ): Flow<BasicDashboardState> = flow {
        if (state.value is BasicDashboardState.Loaded) {
            val old = state.value as BasicDashboardState.Loaded
            val item = old.items[intent.index] as BasicDashboardItem.WebTotp
            emit(old.copy(events = old.events.plus(WebTotpClickedEvent(item))))
        }
    }

    private fun deleteWebTotp(intent: BasicDashboardIntent.WebTotp.Delete): Flow<BasicDashboardState> = flow {
        if (state.value is BasicDashboardState.Loaded) {
            val old = state.value as BasicDashboardState.Loaded
            // The removal acts on a throwaway copy and no state is emitted, so the row stays
            // visible until the next load. Only the stored TOTP record is deleted.
            old.items.toMutableList().remove(intent.webTotp)

            intent.webTotp.totp?.let {
                // A row with no totp leaves the store unchanged.
                TotpStore.insertTotpsBlocking(it)
            }
        }
    }

    private fun longPressWebTotp(
        intent: BasicDashboardIntent.WebTotp.LongPressed
    ): Flow<BasicDashboardState> = flow {
        if (state.value is BasicDashboardState.Loaded) {
            val old = state.value as BasicDashboardState.Loaded
            val item = old.items[intent.index] as BasicDashboardItem.WebTotp
            emit(old.copy(events = old.events.plus(WebTotpLongPressedEvent(item))))
        }
    }

    private fun clickWorkstation(
        intent: BasicDashboardIntent.Workstation.Clicked
    ): Flow<BasicDashboardState> = flow {
        if (state.value is BasicDashboardState.Loaded) {
            val old = state.value as BasicDashboardState.Loaded
            val item = old.items[intent.index] as BasicDashboardItem.Workstation
            emit(old.withEvents(old.events.plus(WorkstationClickedEvent(item))))
        }
    }

    private fun lockWorkstation(
        intent: BasicDashboardIntent.Workstation.Lock
    ): Flow<BasicDashboardState.Loaded> =
        sendWorkstationCommand(
            command = WorkstationCommand.LOCK,
            item = intent.workstation,
            intent = intent
        )

    private fun logoutWorkstation(
        intent: BasicDashboardIntent.Workstation.Logout
    ): Flow<BasicDashboardState.Loaded> =
        sendWorkstationCommand(
            command = WorkstationCommand.LOGOUT,
            item = intent.workstation,
            intent = intent
        )

    private fun longPressWorkstation(
        intent: BasicDashboardIntent.Workstation.LongPressed
    ): Flow<BasicDashboardState> = flow {
        if (state.value is BasicDashboardState.Loaded) {
            val old = state.value as BasicDashboardState.Loaded
            val item = old.items[intent.index] as BasicDashboardItem.Workstation
            emit(old.withEvents(old.events.plus(WorkstationLongPressedEvent(item))))
        }
    }

    private fun unpairWorkstation(
        intent: BasicDashboardIntent.Workstation.Unpair
    ): Flow<BasicDashboardState.Loaded> =
        sendWorkstationCommand(
            command = WorkstationCommand.UNPAIR,
            item = intent.workstation,
            intent = intent
        )

    private fun sendWorkstationCommand(
        command: WorkstationCommand,
        item: BasicDashboardItem.Workstation,
        intent: BasicDashboardIntent.Workstation
    ): Flow<BasicDashboardState.Loaded> = flow {
        // The state is captured once. Both the loading emit and the finish emit copy this same
        // snapshot, so changes made to the state while the command runs are overwritten.
        val old = state.value as BasicDashboardState.Loaded
        val workstation = item.workstation

        // Shows the loading flag while the command runs and updates the workstation on success.
        suspend fun send(
            sdkRequest: WorkstationCommandRequest?,
            secureRequest: AccepttoSecureJwtRequest?
        ) {
            // A command with a missing request is skipped silently, and no loading state is shown
            // for it.
            if (sdkRequest == null || secureRequest == null) return

            ItsMeSDK.workstationCommand(
                SecureRequestHolder(sdkRequest, secureRequest)
            ).toObservable().asFlow()
                .onStart { this@flow.emit(old.copy(isLoading = true)) }
                .collect { response ->
                    if (response.success) {
                        // On success, the lock status is changed on the workstation object held by
                        // the row, and the list is not rebuilt. Unpair instead reloads the list,
                        // since the row must disappear.
                        when (command) {
                            WorkstationCommand.LOCK ->
                                workstation.setState(LockStatus.LOCKED)

                            WorkstationCommand.LOGIN,
                            WorkstationCommand.UNLOCK ->
                                workstation.setState(LockStatus.UNLOCKED)

                            WorkstationCommand.LOGOUT ->
                                workstation.setState(LockStatus.LOGGED_OUT)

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
     * With replay = 0 and WhileSubscribed, the single empty list is delivered only to a collector
     * that is already subscribed when sharing starts.
     */
    private suspend fun initialLoadFlow(): SharedFlow<List<BasicDashboardItem>> =
        flow<List<BasicDashboardItem>> { emit(emptyList()) }
            .shareIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(),
                replay = 0
            )

    private suspend fun delayedLoadFlow(): SharedFlow<List<BasicDashboardItem>> =
        flow<List<BasicDashboardItem>> { emit(emptyList()) }
            .shareIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(),
                replay = 0
            )


    private fun itemsFlow(): Flow<Pair<List<BasicDashboardItem>, List<BasicDashboardItem>>> = flow {
        emit(Pair(emptyList<BasicDashboardItem>(), emptyList<BasicDashboardItem>()))
    }

    /**
     * The flag flow starts with false, and each emission from the loaded or updated subject
     * restarts the 200 ms debounce, so rapid TOTP updates collapse into one value.
     */
    private fun flagsFlow(): Flow<Boolean> =
        merge(
            TotpManager.getLoadedSubject().asFlow(),
            TotpManager.getUpdatedSubject().asFlow()
        )
            .onStart { emit(false) }
            .transformLatest { loaded -> emit(loaded) }
            .debounce(200)


}
