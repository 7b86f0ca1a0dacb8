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
import com.soldenix.common.databinding.FragmentWorkstationBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.messages.showCustomMessage
import com.soldenix.common.messages.showProgressBar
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
import listeners.WorkstationActionListener
import pairing.requestPasscode
import pairing.showSecureStorageRequired
import pairing.startPairing
import prefs.AppPrefs
import secureauth.android.token.R
import shortcuts.ShortcutManager
import app.totp2.TotpManager

/**
 * Fragment to show the list of PC
 */
class WorkstationFragment : BaseFragment(R.layout.fragment_workstation) {
    private val binding by viewBinding(FragmentWorkstationBinding::bind)

    private lateinit var listener: ListRefreshable
    private lateinit var adapter: WorkstationListAdapter
    private val workstations = mutableListOf<WorkstationResponse>()
    private val expandableItems = mutableListOf<ExpandableItem<*>>()

    private var disposables = arrayListOf<Disposable>()
    private var refreshAllowed = true

    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            // reload all the QR views according passcode in the shared pref
            refreshAllowed = false
            adapter.lockEnabled = isPasscodeGateOpen()
            adapter.k()
        }
    }

    private val connectivityManagerLazy = lazy {
        context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    }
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
        val tempList = mutableListOf<ExpandableItem<*>>()
        val pinnedList = mutableListOf<ExpandableItem<*>>()
        val unpinnedList = mutableListOf<ExpandableItem<*>>()

        // pinned is first
        // find pinned workstations
        AppPrefs.pinnedWorkstations.toList().let { res ->
            workstations.filter {
                res.contains(it.uniqueWorkstationId + "+" + it.uniqueUserId)
            }.forEach {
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

        tempList.forEach {
            if (it.item is WorkstationResponse) {
                expandableItems.firstOrNull { item ->
                    item.item is WorkstationResponse && (item.item as WorkstationResponse).id == (it.item as WorkstationResponse).id
                }?.let { item ->
                    it.isExpanded = item.isExpanded
                }
            }
        }

        // clear used objects for this cycle
        expandableItems.clear()
        expandableItems.addAll(tempList)

        adapter.updateItems(tempList)
        adapter.p(0, tempList.size)

        showProgressBar(false)
        binding.swipeRefresh.isRefreshing = false

        updateEmptyView()

        updateShortcuts()
    }

    /**
     * Network request to download the workstation list and display it or an error in the UI
     */
    private fun fetchWorkstations() {
        if (expandableItems.isEmpty()) {
            expandableItems.add(ExpandableItem(ExpandableLoading()))
        }
        showProgressBar(true)
        SdkFacade.getWorkstations()
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribeOn(IoScheduler.io())
            .subscribe { result ->
                if (result.success) {
                    if (!result.fromCache) {
                        binding.noInternetView.hide()
                    }

                    lifecycleScope.launch {
                        workstations.clear()
                        workstations.addAll(result.data)
                        sortWorkstations()
                    }
                } else {
                    showProgressBar(false)
                }
            }.manageUntilPaused()
    }

    private suspend fun collectSessionChanges() {
        /**
         *  observer session account changed in order to reload the list of workstation
         *  like removed or added account
         */
        ActiveAccountFlowProvider.getInstance().collect {
            when {
                it.isEmpty() -> {
                    activity?.finish()
                    adapter.k()
                }
                else -> {
                    // reload the lock state and the list view
                    refreshAllowed = true
                    adapter.lockEnabled = isPasscodeGateOpen()
                    adapter.k()
                    fetchWorkstations()
                }
            }
        }
    }

    /**
     * pin or unpin a workstation in the local preferences
     */
    private fun setWorkstationPinned(workstation: WorkstationResponse, remove: Boolean) {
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
            pinnedWorkstations = pinned
        }
    }

    /**
     * Send command to workstation to sign out or lock the PC
     */
    private fun sendWorkstationCommand(
        position: Int,
        workstationCommand: WorkstationCommand
    ) {
        val workstation = expandableItems[position].item as WorkstationResponse
        val sessionState = workstation.sessionState
        val command = WorkstationCommandRequest(workstation.id, workstationCommand)
        authenticateFromFragment(ItsMeError("-0072"), null, command, { workstationRequest: WorkstationCommandRequest? ->
            SdkFacade.sendWorkstationCommand(
                workstationRequest!!
            )
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(IoScheduler.io())
                .subscribe { result ->
                    // refresh the list from the network
                    if (result.success) {
                        fetchWorkstations()
                    }
                }.manageUntilPaused()
        })
    }

    /**
     * Shows the empty view when there is nothing in the list
     */
    private fun updateEmptyView() {
        binding.layoutNoData.visibility = if (expandableItems.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Returns true if the selected account requires a passcode for the TOTP or is secured,
     * and refreshing is still allowed
     *
     * @return
     */
    private fun isPasscodeGateOpen(): Boolean {
        val accountList = SdkFacade
        val unsecuredAccountCurrentlySelected =
            accountList.primaryAccount?.userSettings?.isPasscodeRequiredToTotp == true
        return (unsecuredAccountCurrentlySelected || accountList.primaryAccount?.isSecure == true) && refreshAllowed
    }

    private fun showAccessDialog() {
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            AccountListProvider.loadAccounts(true)

            val accountDialog = AccountBottomSheetDialogFragment.newInstance()
            childFragmentManager.p().add(accountDialog, BaseFragment.dialogTag)
                .j()
        }
    }

    /**
     * Adds or removes the launcher shortcuts for unlocking a workstation
     */
    private fun updateShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            context?.let { context ->
                if (workstations.size > 0 && AppPrefs.userSettings.isUnlockEnabled()) {
                    ShortcutManager.createShortcuts(context)
                    ShortcutManager.refreshShortcuts(context)
                } else {
                    ShortcutManager.removeShortcut(context, "SHORTCUT_UNLOCK_WORKSTATION")
                    ShortcutManager.removeShortcut(context,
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
            TotpStore.removeTotp(this)
        }
    }

    private fun setUIStrings() {
        binding.readyText.text =
            LocalizedStrings.string(getString(R.string.workstations_ready_to_add_your_first_workstation))
        binding.addButton.text = LocalizedStrings.string(getString(R.string.workstations_add_workstation))
    }

    private fun setupAdapter() {
        adapter = WorkstationListAdapter(object : WorkstationActionListener {
            override fun onLogout(position: Int) {
                sendWorkstationCommand(position, WorkstationCommand.LOGOUT)
            }

            override fun onLock(position: Int) {
                sendWorkstationCommand(position, WorkstationCommand.LOCK)
            }

            override fun onAddWorkstation() {
                if (SdkFacade.userSettings?.requireSecureStorage == true && AppPrefs.isPasscodeEnabled) {
                    this@WorkstationFragment.requestPasscode {
                        this@WorkstationFragment.startPairing(resultLauncher)
                    }
                } else if (SdkFacade.userSettings?.requireSecureStorage == true) {
                    if (FlavorPolicy.isSecureStorageSupported()) {
                        this@WorkstationFragment.showSecureStorageRequired()
                    }
                } else {
                    this@WorkstationFragment.startPairing(resultLauncher)
                }
            }

            override fun onOpenDetails(position: Int) {
                val workstation = expandableItems[position].item
                if (workstation is WorkstationResponse) {
                    val dialog = WorkstationDetailsDialog.newInstance(workstation)
                    dialog.setOnPinListener { unpin: Boolean ->
                        setWorkstationPinned(workstation, unpin)
                        sortWorkstations()
                    }
                    childFragmentManager.p().add(dialog, BaseFragment.dialogTag).j()
                }
            }

            override fun onToggleExpanded(position: Int) {
                val previousKey = AppPrefs.expandedWorkstation
                val item = expandableItems[position]
                if (item.item is WorkstationResponse) {
                    if (item.isExpanded) {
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
                        }?.isExpanded = false

                    adapter.k()
                }
            }
        }).apply {
            lockEnabled = isPasscodeGateOpen()
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = null
            adapter = this@WorkstationFragment.adapter
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ListRefreshable) {
            listener = context
        } else {
            throw RuntimeException("OnWorkstationClickListener not implemented in context")
        }
    }

    override fun onPause() {
        super.onPause()
        binding.noInternetView.hide()
        TotpManager.disposeTotpSubscriptions()
        TotpManager.disposeUpdateSubscriptions()
    }

    override fun onResume() {
        super.onResume()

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
        rebuildList()
        when (val errorType = error.errorType) {
            ErrorType.Server -> {
                showCustomMessage("${error.code}" + LocalizedStrings.string(R.string.dialog_clock_time_not_synced_description))
            }
            is ErrorType.Unknown, ErrorType.Timeout -> {
                if (serverReachable) {
                    binding.noInternetView.show(LocalizedStrings.string(R.string.offline_view_server_offline))
                } else {
                    binding.noInternetView.show(LocalizedStrings.string(R.string.offline_view_no_network))
                }
            }
            else -> {
                showCustomMessage(LocalizedStrings.string(R.string.offline_view_network_unavailable))
                binding.noInternetView.show(LocalizedStrings.string(R.string.offline_view_server_offline))
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // store any state necessary
        outState.putParcelable(RECYCLER_VIEW, binding.recyclerView.layoutManager?.onSaveInstanceState())
        outState.putParcelableArrayList(RECYCLER_VIEW_DATA_SET, ArrayList(expandableItems))

        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        refreshAllowed = true
        adapter.lockEnabled = isPasscodeGateOpen()
        adapter.k()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUIStrings()
        setupAdapter()

        savedInstanceState?.apply {
            // restore the list
            getParcelable<Parcelable>(RECYCLER_VIEW)?.run {
                binding.recyclerView.layoutManager?.onRestoreInstanceState(this)
            }

            getParcelableArrayList<ExpandableItem<*>>(RECYCLER_VIEW_DATA_SET)?.run {
                expandableItems.addAll(this)
            }
        }

        val accountTitleTextView = requireActivity().findViewById<ItsMeTextView>(R.id.toolbarSubtitle)

        viewLifecycleOwner.lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                AccountList.instance.updateTrigger()
                    .consumeAll {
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
                QrScanFlag.instance.listen(this@WorkstationFragment)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // while the fragment is resumed, reload the list when the session accounts change
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                collectSessionChanges()
            }
        }
        binding.swipeRefresh.setOnRefreshListener {
            binding.swipeRefresh.isRefreshing = true
            fetchWorkstations()
        }
        binding.addButton.setOnClickListener {
            listener.refresh()
        }

        if (!workstations.isEmpty()) {
            sortWorkstations()
        }
    }

    /**
     * Sorts the workstations by the given sort type, or by the stored one when none is given, and rebuilds the list
     */
    fun sortWorkstations(sort: SortType? = null) {
        when (if (sort != null) {
            AppPrefs.sortTypeWorkstations = sort.ordinal
            sort
        } else {
            SortType.values()[AppPrefs.sortTypeWorkstations]
        }) {
            SortType.COMPUTER_NAME -> {
                workstations.sortWith(
                    compareBy(
                        { it.name },
                        { it.userName },
                        { it.deviceType?.name }
                    )
                )
            }
            SortType.USER_NAME -> {
                workstations.sortWith(
                    compareBy(
                        { it.userName },
                        { it.name },
                        { it.deviceType?.name }
                    )
                )
            }
            SortType.OS_TYPE -> {
                workstations.sortWith(
                    compareBy(
                        { it.deviceType?.name },
                        { it.name },
                        { it.userName }
                    )
                )
            }
            else -> {}
        }

        rebuildList()
    }

}

private const val RECYCLER_VIEW = "STATE_RECYCLER_VIEW"
private const val RECYCLER_VIEW_DATA_SET = "STATE_RECYCLER_VIEW_DATA_SET"
