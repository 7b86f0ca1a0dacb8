/*
 * Shows a list of workstations, with pinned ones in a top section, and lets the user log out or
 * lock one after an authentication step. It also keeps the launcher shortcuts and an offline
 * banner in step with the data. Data flows from SdkFacade.getWorkstations through
 * LoadWorkstations, which fills workstations and hands them to TotpManager. sortWorkstations then
 * orders them, and rebuildList turns them into expandableItems with headers and submits that same
 * list to the adapter. Adapter callbacks index into expandableItems, so it must mirror the rows on
 * screen. Account, TOTP-refresh and auth-bus emissions all lead back to fetchWorkstations while
 * the fragment is resumed.
 */
package com.soldenix.common.ui.workstationDevice

import background.IoScheduler
import mainthread.MainThreadSchedulers
import account.ui.AccountBottomSheetDialogFragment
import app.account.pairing.AccountListProvider
import app.account.pairing.ActiveAccountFlowProvider
import app.accountlist.WorkstationListAdapter
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravora.android.sdk.api.WorkstationCommand
import com.bravora.android.sdk.api.errors.ErrorType
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.WorkstationCommandRequest
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.soldenix.common.AuthEventBus
import com.soldenix.common.FlavorPolicy
import com.soldenix.common.database.TotpStore
import app.ui.binding.WorkstationListBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.ExpandableHeader
import com.soldenix.common.model.ExpandableItem
import com.soldenix.common.model.ExpandableLoading
import com.soldenix.common.model.Totp
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.fingerprint.authenticateFromFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import com.soldenix.style.ItsMeTextView
import app.devices.ListRefreshable
import app.devices.SortType
import io.reactivex.disposables.Disposable
import app.account.SdkFacade
import kotlinx.coroutines.launch
import app.ui.listeners.AccountActionListener
import app.totp.authenticateWithBiometrics
import app.totp.showMfaPrompt
import prefs.AppPrefs
import secureauth.android.token.R
import app.utils.ShortcutManager
import app.totp2.TotpManager
import app.account.ListResult
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.soldenix.common.SessionState
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import network.connectivityFlow
import app.account.pairing.AccountNameFormatter
import app.account.pairing.AccountNameFormatter.DisplayNameStyles.DisplayNameStyle
import app.account.pairing.AccountsFlowProvider
import app.payload.SecureResult
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest

/**
 * Fragment to show the list of PC
 */
class WorkstationFragment : BaseFragment(R.layout.fragment_workstation) {
    private val binding by viewBinding(WorkstationListBinding::bind)

    /**
     * Host activity, set in onAttach. The add button and the add-account callback call its
     * refresh, so reading it before onAttach would throw for an uninitialized lateinit.
     */
    private lateinit var listener: ListRefreshable
    internal lateinit var adapter: WorkstationListAdapter
    /**
     * Source list as fetched and then sorted in place. LoadWorkstations replaces its contents, and
     * rebuildList reads it and marks each entry pinned or not.
     */
    internal val workstations = mutableListOf<WorkstationResponse>()
    /**
     * Rows exactly as submitted to the adapter, section headers included, so adapter positions
     * index straight into it. rebuildList also reads its old expanded flags before replacing it.
     */
    internal val expandableItems = mutableListOf<ExpandableItem<*>>()

    internal var disposables = arrayListOf<Disposable>()
    /**
     * Set to false after a successful activity result to turn the lock off, and back to true in
     * onStart and on account changes. isPasscodeGateOpen returns false whenever this is false.
     */
    internal var refreshAllowed = true

    /**
     * Registered as a property initializer because the activity result API requires registration
     * before the fragment is created.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            // reload all the QR views according passcode in the shared pref
            refreshAllowed = false
            // With refreshAllowed now false this evaluates to false, so every row redraws
            // unlocked.
            adapter.lockEnabled = isPasscodeGateOpen()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Evaluated on first access and then reused. If there is no context at that moment, the null
     * result is kept and ConnectivityObserver returns early.
     */
    private val connectivityManagerLazy = lazy {
        context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    }
    /**
     * Last connectivity state written by NetworkStateCollector. onSDKAlwaysError uses it to choose
     * the banner text, and it starts true so a first online emission does not refetch.
     */
    private var serverReachable = true

    companion object {
        fun createFragment(): WorkstationFragment {
            return WorkstationFragment()
        }
    }

    /**
     * Rebuild the pinned list (top) + unpinned list (bottom) and preserve the expanded state of each workstation
     */
    private fun rebuildList() {
        // Built fresh on each call and then shared: it becomes both the adapter's list and the new
        // expandableItems.
        val tempList = mutableListOf<ExpandableItem<*>>()
        val pinnedList = mutableListOf<ExpandableItem<*>>()
        val unpinnedList = mutableListOf<ExpandableItem<*>>()

        // pinned is first
        // find pinned workstations
        AppPrefs.pinnedWorkstations.toList().let { res ->
            workstations.filter {
                // Keys have the form uniqueWorkstationId + "+" + uniqueUserId, the same form
                // setWorkstationPinned stores and onAccountSwitch compares. For example, ids W1
                // and U7 give W1+U7.
                res.contains(it.uniqueWorkstationId + "+" + it.uniqueUserId)
            }.forEach {
                // The pinned flag is written onto the response objects themselves, so it reflects
                // the stored set as of the latest rebuild.
                it.pinned = true
                pinnedList.add(ExpandableItem(it))
            }
        }

        // find unpinned workstations
        AppPrefs.pinnedWorkstations.toList().let { res ->
            workstations.filter {
                !res.contains(it.uniqueWorkstationId + "+" + it.uniqueUserId)
            }.forEach {
                it.pinned = false
                unpinnedList.add(ExpandableItem(it))
            }
        }

        // Each non-empty section gets one untitled header row in front. With workstations A, B and
        // C and only B pinned, the rows are header, B, header, A, C (five rows); with none pinned
        // they are header, A, B, C.
        if (pinnedList.isNotEmpty()) {
            val header = ExpandableHeader("")
            tempList.add(ExpandableItem(header))
            tempList.addAll(pinnedList)
        }

        if (unpinnedList.isNotEmpty()) {
            val header = ExpandableHeader("")
            tempList.add(ExpandableItem(header))
            tempList.addAll(unpinnedList)
        }

        // Copies the expanded flag from the previous rows, matched by workstation id. This must
        // run before expandableItems is cleared below; a workstation new to this cycle keeps
        // ExpandableItem's default.
        tempList.forEach {
            if (it.item is WorkstationResponse) {
                expandableItems.firstOrNull { item ->
                    item.item is WorkstationResponse && (item.item as WorkstationResponse).id == (it.item as WorkstationResponse).id
                }?.let { item ->
                    it.expanded = item.expanded
                }
            }
        }

        // clear used objects for this cycle
        expandableItems.clear()
        expandableItems.addAll(tempList)

        // The same list object stays in expandableItems, so adapter positions and expandableItems
        // indices stay aligned. The range notification then asks the adapter to rebind every row
        // from 0 to size - 1.
        adapter.submitList(tempList)
        adapter.notifyItemRangeChanged(0, tempList.size)

        // Both loading indicators are stopped here, which is why onSDKAlwaysError calls this
        // method even on failure.
        showProgressBar(false)
        binding.swipeRefresh.isRefreshing = false

        updateEmptyView()

        // Shortcut state follows workstations rather than the rows, so any fetched entry counts.
        updateShortcuts()
    }

    /**
     * Network request to download the workstation list and display it or an error in the UI
     */
    internal fun fetchWorkstations() {
        // A loading placeholder is added only when nothing is listed yet, so expandableItems is
        // not empty while the first fetch runs; rebuildList later replaces it.
        if (expandableItems.isEmpty()) {
            expandableItems.add(ExpandableItem(ExpandableLoading()))
        }
        showProgressBar(true)
        SdkFacade.getWorkstations()
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribeOn(IoScheduler.io())
            .subscribe { result ->
                if (result.success) {
                    // A result served from cache leaves any offline banner in place; only a fresh
                    // network result hides it.
                    if (!result.fromCache) {
                        binding.noInternetView.hide()
                    }

                    // LoadWorkstations suspends, so sorting, and with it rebuildList, runs only
                    // after the new items are stored.
                    lifecycleScope.launch {
                        LoadWorkstations(this@WorkstationFragment, result)
                        sortWorkstations()
                    }
                } else {
                    // On failure only the spinner is stopped, and the rows on screen stay as they
                    // were.
                    showProgressBar(false)
                }
            }.manageUntilPaused()
    }

    /**
     * Suspends for as long as the accounts flow keeps emitting, so callers run it inside a
     * coroutine that can be cancelled.
     */
    private suspend fun collectSessionChanges() {
        /**
         *  observer session account changed in order to reload the list of workstation
         *  like removed or added account
         */
        AccountsFlowProvider.getAccounts().collect {
            when {
                // With no accounts left, the host activity is closed.
                it.isEmpty() -> {
                    activity?.finish()
                    adapter.notifyDataSetChanged()
                }
                else -> {
                    // reload the lock state and the list view
                    refreshAllowed = true
                    adapter.lockEnabled = isPasscodeGateOpen()
                    adapter.notifyDataSetChanged()
                    fetchWorkstations()
                }
            }
        }
    }

    /**
     * pin or unpin a workstation in the local preferences
     */
    internal fun setWorkstationPinned(workstation: WorkstationResponse, remove: Boolean) {
        // Writes a whole new set rather than editing the stored one. Because it is a set, adding a
        // key that is already pinned or removing one that is not leaves it unchanged. Nothing is
        // rebuilt here, so the row moves between sections only on the next rebuildList.
        AppPrefs.apply {
            // make a copy
            val pinned = mutableSetOf<String>()
            pinned.addAll(pinnedWorkstations)

            val key = workstation.uniqueWorkstationId + "+" + workstation.uniqueUserId
            when {
                remove -> {
                    pinned.remove(key)
                }
                !remove -> {
                    pinned.add(key)
                }
            }
            setPinnedWorkstations(pinned)
        }
    }

    /**
     * Send command to workstation to sign out or lock the PC
     */
    internal fun sendWorkstationCommand(
        position: Int,
        workstationCommand: WorkstationCommand
    ) {
        // position is an index into expandableItems, which mirrors the adapter rows including
        // headers.
        val workstation = expandableItems[position].item as WorkstationResponse
        val sessionState = workstation.sessionState
        val command = WorkstationCommandRequest(workstation.id, workstationCommand)
        // The command request is built first and handed to the authentication step. The network
        // call runs only inside the callback, using the request the callback supplies, so nothing
        // is sent unless authentication calls back.
        authenticateFromFragment(ItsMeError("-0072"), null, command, { workstationRequest: AccepttoSecureJwtRequest ->
            SdkFacade.sendWorkstationCommand(
                SecureResult(command, workstationRequest)
            )
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(IoScheduler.io())
                .subscribe { result ->
                    // refresh the list from the network
                    if (result.success) {
                        // A successful command is followed by a full refetch rather than a local
                        // edit, so the new session state comes from a fresh fetch.
                        fetchWorkstations()
                    }
                }.manageUntilPaused()
        })
    }

    /**
     * Shows the empty view when there is nothing in the list
     */
    private fun updateEmptyView() {
        // Reads expandableItems, so the loading placeholder added by fetchWorkstations also keeps
        // the empty view hidden.
        binding.noDataLayout.visibility = if (expandableItems.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Returns true if the selected account requires a passcode for the TOTP or is secured,
     * and refreshing is still allowed
     *
     * @return
     */
    internal fun isPasscodeGateOpen(): Boolean {
        val accountList = SdkFacade
        val unsecuredAccountCurrentlySelected =
            accountList.primaryAccount?.userSettings?.isPasscodeRequiredToTotp == true
        // True only when refreshAllowed holds and the primary account either requires a passcode
        // for TOTP or reports isSecure. With no primary account both checks fail and the result is
        // false. For example, a secure account right after a successful activity result gives
        // false because refreshAllowed was cleared.
        return (unsecuredAccountCurrentlySelected || accountList.primaryAccount?.isSecure() == true) && refreshAllowed
    }

    private fun showAccessDialog() {
        // launchWhenStarted holds the work until the view lifecycle is at least started. The sheet
        // is created and added only after loadAccounts returns.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            AccountListProvider.loadAccounts(true)

            val accountDialog = AccountBottomSheetDialogFragment.create()
            // commitAllowingStateLoss lets the transaction run even after state has been saved, in
            // which case the sheet is not restored later.
            childFragmentManager.beginTransaction().add(accountDialog, BaseFragment.TAG)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Adds or removes the launcher shortcuts for unlocking a workstation
     */
    private fun updateShortcuts() {
        // Launcher shortcuts exist from API 25 (N_MR1), so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            context?.let { context ->
                if (workstations.size > 0 && AppPrefs.userSettings.isDashboardWorkstationsEnabled()) {
                    ShortcutManager.addUnlockWorkstation90SecShortcut(context)
                    ShortcutManager.addUnlockWorkstation6HoursShortcut(context)
                } else {
                    ShortcutManager.disableShortcut(context, "SHORTCUT_UNLOCK_WORKSTATION")
                    ShortcutManager.disableShortcut(context,
                        "SHORTCUT_UNLOCK_WORKSTATION_6HOURS"
                    )
                }
            }
        }
    }

    private fun applyPairingUid(
        dbTotps: List<Totp>,
        workstations: List<WorkstationResponse>,
        pairingUid: String
    ) {
        // Every workstation is compared against every stored TOTP by encodedTotpId. match is
        // overwritten on each hit, so only the last matching TOTP in iteration order is updated
        // and saved. Empty lists, or no hit at all, leave the store untouched.
        var match: Totp? = null
        workstations.forEach {
            dbTotps.forEach { totp ->
                if (it.encodedTotpId() == totp.id) {
                    match = totp
                }
            }
        }

        match?.apply {
            this.pairingUid = pairingUid
            TotpStore.updateTotp(this)
        }
    }

    private fun setUIStrings() {
        binding.readyText.text =
            LocalizedStrings.string(getString(R.string.workstations_ready_to_add_your_first_workstation))
        binding.addButton.text = LocalizedStrings.string(getString(R.string.workstations_add_workstation))
    }

    private fun setupAdapter() {
        // Adapter callbacks pass row positions, which are looked up in expandableItems.
        adapter = WorkstationListAdapter(object : AccountActionListener {
            override fun onAccountClick(position: Int) {
                // A row click sends LOGOUT and the delete action sends LOCK, each through
                // sendWorkstationCommand and its authentication step.
                sendWorkstationCommand(position, WorkstationCommand.LOGOUT)
            }

            override fun onAccountDelete(position: Int) {
                sendWorkstationCommand(position, WorkstationCommand.LOCK)
            }

            override fun onAddAccount() {
                // Three cases follow. If secure storage is required and fingerprint is enabled,
                // the biometric prompt runs with the host refresh as its callback. If secure
                // storage is required without fingerprint, the MFA prompt is shown only for
                // flavors flagged by isNotAuthenticateFlavor. Without secure storage the host is
                // refreshed directly.
                if (SdkFacade.getUserSettings()?.requireSecureStorage == true && AppPrefs.isUserFingerprint) {
                    this@WorkstationFragment.authenticateWithBiometrics {
                        listener.refresh()
                    }
                } else if (SdkFacade.getUserSettings()?.requireSecureStorage == true) {
                    if (FlavorPolicy.isNotAuthenticateFlavor) {
                        this@WorkstationFragment.showMfaPrompt()
                    }
                } else {
                    listener.refresh()
                }
            }

            override fun onAccountEdit(position: Int) {
                val workstation = expandableItems[position].item
                // Header and loading rows are ignored; only a workstation row opens its settings
                // sheet, with a PairingDialogListener that keeps the row position.
                if (workstation is WorkstationResponse) {
                    val dialog = WorkstationSettingsBottomSheetFragment.newInstance(workstation)
                    dialog.callback = PairingDialogListener(this@WorkstationFragment, workstation, position)
                    childFragmentManager.beginTransaction().add(dialog, BaseFragment.TAG).commitAllowingStateLoss()
                }
            }

            override fun onAccountSwitch(position: Int) {
                // Read before the preference is overwritten, so the previously expanded
                // workstation can still be found.
                val previousKey = AppPrefs.expandedWorkstation
                val item = expandableItems[position]
                if (item.item is WorkstationResponse) {
                    // The row's current expanded flag decides what is stored: its key when
                    // expanded, null when collapsed.
                    if (item.expanded) {
                        val workstation = item.item as WorkstationResponse
                        AppPrefs.expandedWorkstation =
                            workstation.uniqueWorkstationId + "+" + workstation.uniqueUserId
                    } else {
                        AppPrefs.expandedWorkstation = null
                    }

                    // collapse the previously expanded workstation
                    expandableItems.filter { it.item is WorkstationResponse }
                        .firstOrNull {
                            val workstation = it.item as WorkstationResponse
                            workstation.uniqueWorkstationId + "+" + workstation.uniqueUserId == previousKey
                        }?.expanded = false

                    adapter.notifyDataSetChanged()
                }
            }
        }).apply {
            // The lock state is taken once at creation; onStart and account changes recompute it.
            lockEnabled = isPasscodeGateOpen()
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            // With no item animator, the frequent full-dataset notifications redraw rows without
            // change animations.
            itemAnimator = null
            adapter = this@WorkstationFragment.adapter
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement ListRefreshable. Any other host fails here with a
        // RuntimeException, before the first refresh is attempted.
        if (context is ListRefreshable) {
            listener = context
        } else {
            throw RuntimeException("OnWorkstationClickListener not implemented in context")
        }
    }

    override fun onPause() {
        super.onPause()
        // The banner is hidden and TOTP subscriptions are disposed when leaving; later fetches and
        // network events can show the banner again.
        binding.noInternetView.hide()
        TotpManager.disposeTotpSubscriptions()
        TotpManager.disposeUpdateSubscriptions()
    }

    override fun onResume() {
        super.onResume()

        // Each value on the auth bus refetches the list and then disposes every still-active entry
        // in disposables.
        AuthEventBus.booleanState
            .subscribeOn(IoScheduler.io())
            .observeOn(MainThreadSchedulers.mainThread())
            .doOnNext {
                fetchWorkstations()

                disposables.forEach {
                    if (!it.isDisposed) {
                        it.dispose()
                    }
                }
            }.subscribe()
            .manageUntilPaused()
    }

    override fun onSDKAlwaysError(error: ItsMeError) {
        // The list is rebuilt first, so it shows the current workstations and both loading
        // indicators stop whatever the error.
        rebuildList()
        when (val errorType = error.errorType) {
            ErrorType.Server -> {
                // Server errors show the error code followed by the clock-sync text.
                showCustomMessage("${error.getCode()}" + LocalizedStrings.string(R.string.dialog_clock_time_not_synced_description))
            }
            is ErrorType.Unknown, ErrorType.Timeout -> {
                // serverReachable comes from NetworkStateCollector: a device last seen online gets
                // the server-offline text, and one without network gets the no-network text.
                if (serverReachable) {
                    binding.noInternetView.showOffline(LocalizedStrings.string(R.string.offline_view_server_offline))
                } else {
                    binding.noInternetView.showOffline(LocalizedStrings.string(R.string.offline_view_no_network))
                }
            }
            else -> {
                // Any other error type shows both a message and the server-offline banner.
                showCustomMessage(LocalizedStrings.string(R.string.offline_view_network_unavailable))
                binding.noInternetView.showOffline(LocalizedStrings.string(R.string.offline_view_server_offline))
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // store any state necessary
        outState.putParcelable(RECYCLER_VIEW, binding.recyclerView.layoutManager?.onSaveInstanceState())
        // A copy of the rows is saved, which requires ExpandableItem to be Parcelable;
        // onViewCreated reads it back under the same key.
        outState.putParcelableArrayList(RECYCLER_VIEW_DATA_SET, ArrayList(expandableItems))

        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        // Each start re-enables the lock gate, so rows for a passcode-secured account show locked
        // again after the fragment restarts.
        refreshAllowed = true
        adapter.lockEnabled = isPasscodeGateOpen()
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUIStrings()
        // The adapter must exist before anything below can rebuild or notify it.
        setupAdapter()

        savedInstanceState?.apply {
            // restore the list
            getParcelable<Parcelable>(RECYCLER_VIEW)?.run {
                binding.recyclerView.layoutManager?.onRestoreInstanceState(this)
            }

            // Restored rows only seed expandableItems, so the next rebuildList can carry their
            // expanded flags over; the adapter receives rows only from that rebuild.
            getParcelableArrayList<ExpandableItem<*>>(RECYCLER_VIEW_DATA_SET)?.run {
                expandableItems.addAll(this)
            }
        }

        // The result can be null when the host layout has no such view, which is why the click
        // handler below uses a safe call.
        val accountTitleTextView = requireActivity().findViewById<ItsMeTextView>(R.id.toolbarSubtitle)

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts on each resume and is cancelled on pause; every accounts emission
            // triggers a fetch.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                AccountsFlowProvider.getAccounts()
                    .collect {
                        fetchWorkstations()
                    }
            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            accountTitleTextView?.setOnClickListener {
                showAccessDialog()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // TOTP refresh signals are collected only while the fragment is resumed.
                FlagObserver(this@WorkstationFragment)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // while the fragment is resumed, reload the list when the session accounts change
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                collectSessionChanges()
            }
        }
        binding.swipeRefresh.setOnRefreshListener {
            // The swipe spinner is set here; rebuildList is what clears it.
            binding.swipeRefresh.isRefreshing = true
            fetchWorkstations()
        }
        binding.addButton.setOnClickListener {
            listener.refresh()
        }

        // workstations lives on the fragment instance and survives view recreation, so a rebuilt
        // view is filled at once from the last sorted data instead of waiting for a fetch.
        if (!workstations.isEmpty()) {
            sortWorkstations()
        }
    }

    /**
     * Sorts the workstations by the given sort type, or by the stored one when none is given, and rebuilds the list
     */
    fun sortWorkstations(sort: SortType? = null) {
        // A given sort is stored by its ordinal and then used. With none, the stored ordinal is
        // mapped back through SortType.values(), so the stored number must match the enum's order.
        when (if (sort != null) {
            AppPrefs.setSortTypeWorkstations(sort.ordinal)
            sort
        } else {
            SortType.values()[AppPrefs.sortTypeWorkstations]
        }) {
            SortType.COMPUTER_NAME -> {
                // Primary key first, then tie-breakers. For example, two PCs named PC1 are ordered
                // by username, bob before carl, and then by operating system.
                workstations.sortWith(
                    compareBy(
                        { it.name },
                        { it.username },
                        { it.operatingSystem }
                    )
                )
            }
            SortType.USER_NAME -> {
                workstations.sortWith(
                    compareBy(
                        { it.username },
                        { it.name },
                        { it.operatingSystem }
                    )
                )
            }
            SortType.OS_TYPE -> {
                workstations.sortWith(
                    compareBy(
                        { it.operatingSystem },
                        { it.name },
                        { it.username }
                    )
                )
            }
            else -> {}
        }

        // The list is always rebuilt, even when no sort branch applied, so pinned state and
        // headers are refreshed. Any other SortType keeps the current order.
        rebuildList()
    }

    private suspend fun ReloadWorkstationsCoroutine(fragment: WorkstationFragment) {
        // Suspends as long as collectSessionChanges does for the given fragment.
        fragment.collectSessionChanges()
    }

    private suspend fun AccountListObserver(
        view: ItsMeTextView,
        fragment: WorkstationFragment
    ) {
        // Each list emission goes to an AccountListCollector, which shows or hides the given view.
        AccountsFlowProvider.getAccounts().collect(AccountListCollector(view, fragment))
    }

    private suspend fun FlagObserver(fragment: WorkstationFragment) {
        // collectLatest cancels the handling of the previous value when a new one arrives. A true
        // value starts collectSessionChanges for the fragment; a false value does nothing.
        TotpManager.instance.refreshFlow.collectLatest { do_refresh ->
            if (do_refresh) {
                fragment.collectSessionChanges()
                TotpManager.instance.refreshTotpsAsync(update = false)
            }
        }
    }

    internal suspend fun ConnectivityObserver(fragment: WorkstationFragment) {
        // Returns at once when there is no ConnectivityManager or no connectivity flow. Otherwise
        // each state goes to a NetworkStateCollector, which updates the banner and
        // serverReachable.
        val connectivityManager = fragment.connectivityManagerLazy.value ?: return
        connectivityManager.connectivityFlow()?.collect(NetworkStateCollector(fragment))
    }

    private suspend fun LoadWorkstations(
        fragment: WorkstationFragment,
        result: ListResult<WorkstationResponse>
    ) {
        // The full result, including non-persistent entries, goes to SessionState,
        // TotpManager.setWorkstations and fragment.workstations; only the TOTP load below is
        // filtered.
        SessionState.workstations = result.items
        TotpManager.instance.setWorkstations(result.items)

        fragment.workstations.clear()
        fragment.workstations.addAll(result.items)

        // Workstations explicitly marked as not persistent are left out
        val displayablWorks = fragment.workstations.filter{ it.persistent != false }
        // When TotpManager reports true, a second rebuild runs on the main thread 200 ms later.
        // This is in addition to the rebuild that sortWorkstations performs after this function
        // returns.
        if (TotpManager.instance.loadWorkstations(displayablWorks, updateTotpsEvery30Sec = true)) {
            fragment.lifecycleScope.launch(Dispatchers.Main) {
                delay(200)
                fragment.rebuildList()
            }
        }
    }

    /**
     * For each emitted account it recomputes the lock state, sets the toolbar subtitle, attaches
     * the pairing uid to the matching stored TOTP and refetches.
     */
    private inner class AccountCollector : FlowCollector<ItsMeAccount> {
        override suspend fun emit(value: ItsMeAccount) { updateAccount(value) }

        private suspend fun updateAccount(acct: ItsMeAccount) {
           adapter.lockEnabled = isPasscodeGateOpen()
           adapter.notifyDataSetChanged()
            val title = AccountNameFormatter.formatLabel(
                acct,
                DisplayNameStyle.SHORT,
                true
            )
            val subtitle =
                requireActivity().findViewById<ItsMeTextView>(R.id.toolbarSubtitle)
            val userDisplayName = SdkFacade.getDisplayName(acct.accountKey)
            subtitle.text = if (userDisplayName.isBlank()) {
                "${acct.email} ($title)"
            } else {
                title
            }
            subtitle.setSingleLine()
            subtitle.isSelected = true

            // first() takes one snapshot of the stored TOTPs instead of observing later changes.
            val seeds = TotpStore.observeTotpsFlow().first()
            // Matching uses SessionState.workstations, which holds the last fetched result.
            applyPairingUid(seeds, SessionState.workstations, acct.pairingUId)
            fetchWorkstations()
        }
    }

    private class AccountListCollector(
        private val view: ItsMeTextView,
        private val fragment: WorkstationFragment
    ) : FlowCollector<List<ItsMeAccount>> {

       override suspend fun emit(value: List<ItsMeAccount>) {
           updateVisibility(value)
       }

        // The account switcher is only offered when more than one account exists
        private fun updateVisibility(list: List<ItsMeAccount>) {
            if (list.size > 1) {
                view.visibility = View.VISIBLE
                // The click listener is set again on each emission with more than one account,
                // replacing the previous one.
                view.setOnClickListener { v -> onSwitcherClick(fragment, v) }
            } else {
                view.visibility = View.GONE
            }
        }

        private fun onSwitcherClick(fragment: WorkstationFragment, v: View) {
            fragment.showAccessDialog()
        }
    }

    /**
     * Passes connectivity states into the fragment by writing serverReachable and the offline
     * banner.
     */
    private class NetworkStateCollector(
        private val fragment: WorkstationFragment
    ) : FlowCollector<Boolean> {
      override suspend fun emit(value: Boolean) { updateOnlineStatus(value) }

        private fun updateOnlineStatus(online: Boolean) {
            // The old value is read before it is overwritten, so a return to online can be
            // detected.
            val wasReachable = fragment.serverReachable
            fragment.serverReachable = online

            if (!online) {
                fragment.binding.noInternetView.showOffline(
                    LocalizedStrings.string(R.string.offline_view_no_network)
                )
            } else {
                fragment.binding.noInternetView.hide()

                // Refetches only on a transition back online: false then true triggers one fetch,
                // while true then true triggers none.
                if (!wasReachable) {
                    fragment.fetchWorkstations()
                }
            }
        }
    }

    /**
     * A function object equivalent to WorkstationListBinding::bind, the same binder the binding
     * delegate receives.
     */
    private object WorkstationBindFunction : (View) -> WorkstationListBinding {
        override fun invoke(p1: View) = WorkstationListBinding.bind(p1)
    }
}

/**
 * Bundle keys shared by onSaveInstanceState and the restore in onViewCreated; private to this
 * file.
 */
private const val RECYCLER_VIEW = "STATE_RECYCLER_VIEW"
private const val RECYCLER_VIEW_DATA_SET = "STATE_RECYCLER_VIEW_DATA_SET"
