/*
 * Shows the user's one-time-password entries as a sectioned list, built by combining the
 * registered-accounts flow with the stored TOTP stream, and lets the user copy a code, remove or
 * reorder entries, and lock or unlock the list. observeTotps rebuilds the `totps` list in place on
 * each combined emission, and its collector then notifies the adapter and picks a ViewState. A
 * single `state` field drives the toolbar items, the empty-state layout and the close button
 * through applyState, which does nothing while the fragment is not visible. The lock flag in
 * AppPrefs is set on start and pause and cleared only after a passcode or biometric check
 * succeeds. Scroll position, list contents and state are saved to the Bundle and restored in
 * onViewCreated before observation begins.
 */
package app.totp

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.account.pairing.AccountNameFormatter
import app.account.pairing.AccountsFlowProvider
import app.accountlist.TotpAdapter
import app.utils.Analytics
import app.totp.convert.TotpType
import crypto.KeyStoreManager
import databinding.FragmentTotpBinding
import app.idle.IdleTimer
import app.ui.listeners.DialogClickListener
import app.ui.listeners.TotpAdapterListener
import app.totp2.TotpManager
import app.pairing.model.SessionStatus
import prefs.AppPrefs
import app.account.SdkFacade
import app.timer.TimerManager
import app.totp.TotpFragment.Companion.ViewState

import io.reactivex.disposables.Disposable

import com.bravora.android.sdk.api.account.ItsMeAccount
import com.soldenix.common.DialogFactory
import com.soldenix.common.FlavorPolicy
import com.soldenix.common.database.AppDatabase
import com.soldenix.common.database.TotpStore
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.SimpleBannerItem
import com.soldenix.common.model.SimpleListItemHeader
import com.soldenix.common.model.SimpleListItemInterface
import com.soldenix.common.model.Totp
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.totp.TotpActivity
import com.soldenix.common.ui.viewbinding.viewBinding
import com.google.android.material.appbar.MaterialToolbar

import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow

import secureauth.android.token.R

import java.util.concurrent.TimeUnit

class TotpFragment : BaseFragment(R.layout.fragment_totp) {

    private val binding by viewBinding(FragmentTotpBinding::bind)

    /**
     * Null until setupAdapter runs in onViewCreated, so every use is null-safe.
     */
    private var adapter: TotpAdapter? = null
    /**
     * Assigned in setupAdapter. The adapter's drag callback reads it, so it is set before any view
     * holder can be bound.
     */
    private lateinit var touchHelper: ItemTouchHelper
    /**
     * Comes from the PARAM_OFFLINE_MODE argument. When true, it overrides any saved or computed
     * state with OFFLINE on view creation and on every resume.
     */
    private var offlineMode = false
    private var disposable: Disposable? = null

    /**
     * Receives the passcode screen opened by onSyncRequested. Only RESULT_OK clears the lock flag.
     * Any other result code leaves the list locked.
     */
    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            AppPrefs.setLockTotp(false)
            adapter?.setEditable(false)
        }
    }

    /**
     * Flat display list of section headers, an optional policy banner and Totp entries, in screen
     * order. Adapter callbacks index into it by position, so a position may point at a header
     * rather than a Totp.
     */
    private val totps = mutableListOf<SimpleListItemInterface>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        // Paired with TimerManager.stop in onDestroy.
        TimerManager.start()

        context?.let { context ->
            appDatabase = AppDatabase.getInstance(context)!!
        }
        // offlineMode is only overwritten when the key is present, so it stays false without
        // arguments.
        arguments?.let {
            if (it.containsKey(PARAM_OFFLINE_MODE)) {
                offlineMode = it.getBoolean(PARAM_OFFLINE_MODE)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUIStrings()
        // Must run before the restore below. It creates the LayoutManager and the adapter that the
        // restored scroll state and items are applied to.
        setupAdapter()

        savedInstanceState?.let {
            // Restore RecyclerView state
            val recyclerViewState = it.getParcelable<Parcelable>(STATE_RECYCLER_VIEW)
            recyclerViewState?.let { state -> binding.recyclerTotp.layoutManager?.onRestoreInstanceState(state) }

            // The restored entries show until the first combined emission of observeTotps, which
            // clears and rebuilds the list.
            val totps = it.getParcelableArrayList<SimpleListItemInterface>(STATE_RECYCLER_VIEW_DATA_SET)
            totps?.let { localTotps ->
                this.totps.addAll(localTotps)
                adapter?.items = this.totps
            }
            // Only the field is set here. The views are updated later by applyState in onResume or
            // the collector. A missing key reads as 0, which maps to DEFAULT.
            state = ViewState.fromValue(it.getInt(STATE_TOTPS_STATE))
        }

        binding.btnAddAccount.setOnClickListener { view1 -> onAddClicked(view1) }

        // Offline mode wins over whatever state was restored just above.
        if (offlineMode) {
            state = ViewState.OFFLINE
            binding.btnClose.visibility = View.VISIBLE
            binding.btnClose.setOnClickListener { view1 -> onCloseClicked(view1) }
        }


        // Started last, so that the restored list and state are in place before the first emission
        // replaces them.
        observeTotps()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.totp, menu)
        // Only the titles are set here. Which items are visible is decided in applyState through
        // the activity's toolbar.
        menu.findItem(R.id.action_totp_add).title = LocalizedStrings.string(getString(R.string.totp_item_add))
        menu.findItem(R.id.action_totp_edit).title = LocalizedStrings.string(getString(R.string.totp_item_edit))
        menu.findItem(R.id.action_totp_stop_edit).title = LocalizedStrings.string(getString(R.string.totp_item_done))
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.action_totp_add -> {
                showAddTotpFragment()
                true
            }

            R.id.action_totp_edit -> {
                switchToEditMode()
                true
            }

            R.id.action_totp_stop_edit -> {
                switchToDefaultMode()
                true
            }

            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    override fun onStart() {
        super.onStart()
        // Re-locks the list every time the fragment starts.
        enableSecureMode()
    }

    override fun onResume() {
        super.onResume()

        // A key is requested under this alias on every resume, before any code can be shown.
        KeyStoreManager.createKey("TOTP_AES_KEY_CBC", false)
        // The idle timer receives 1 second converted to milliseconds, which is 1000.
        IdleTimer.start(TimeUnit.MILLISECONDS.convert(1L, TimeUnit.SECONDS))

        if (!offlineMode) {
            // Re-applies the current state so that the toolbar items match it after returning to
            // the screen.
            applyState(state)
        } else {
            applyState(ViewState.OFFLINE)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer that onCreate started.
        TimerManager.stop()
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }

    override fun onPause() {
        super.onPause()

        enableSecureMode()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // To save RecyclerView state
        outState.putParcelable(
            STATE_RECYCLER_VIEW, binding.recyclerTotp.layoutManager?.onSaveInstanceState()
        )
        // To save the TOTPs
        outState.putParcelableArrayList(
            STATE_RECYCLER_VIEW_DATA_SET, ArrayList(totps)
        )
        // Store current state
        outState.putInt(STATE_TOTPS_STATE, state.value)
        super.onSaveInstanceState(outState)
    }

    private fun onAddClicked(view: View) {
        showAddTotpFragment()
    }

    private fun onCloseClicked(view: View) {
        // Finishes the whole host activity. The button is only shown and wired in offline mode.
        activity?.finish()
    }

    private fun enableSecureMode() {
        // Sets the lock flag and passes true to setEditable. The unlock paths pass false, so the
        // two calls always move together.
        AppPrefs.setLockTotp(true)
        adapter?.setEditable(true)
    }

    private fun setUIStrings() {
        binding.btnClose.text = LocalizedStrings.string(getString(R.string.totp_close_no_internet_mode))

        binding.text1.text = LocalizedStrings.string(getString(R.string.totp_ready_to))
        binding.text2.text = LocalizedStrings.string(getString(R.string.totp_add_your_first_account))
        binding.btnAddAccount.text = LocalizedStrings.string(getString(R.string.totp_add_account))
    }

    private fun setupAdapter() {
        // The list handed to the adapter is the same `totps` object that observeTotps later clears
        // and refills.
        adapter = TotpAdapter(totps, object : TotpAdapterListener {


            override fun onViewHolderBound(totpViewHolder: RecyclerView.ViewHolder) {
                // Starts a drag for every holder the adapter reports through this callback.
                touchHelper.startDrag(totpViewHolder)
            }

            override fun onDeleteClick(position: Int) {
                // Opens TotpActivity with the entry at this position as the "param_totp" extra.
                // The entry must be Parcelable.
                val i = Intent(context, TotpActivity::class.java)
                i.putExtra("param_totp", totps[position])
                startActivity(i)
            }

            override fun onAddClick() {
                showInfoDialog()
            }

            override fun onRefreshClick(position: Int) {
                // Asks for confirmation before removing the entry. The dialog's confirm button
                // uses the red color.
                val dialog = DialogFactory.buildDialog(requireContext(),
                    LocalizedStrings.string(R.string.totp_dialog_delete_item_title),
                    LocalizedStrings.string(R.string.totp_dialog_delete_item_message),
                    LocalizedStrings.string(R.string.totp_dialog_remove),
                    LocalizedStrings.string(R.string.totp_dialog_cancel),
                    null, null, object : DialogClickListener {
                        override fun clickOk() {
                            // The entry is captured before removeAt, so the delayed store deletion
                            // still receives it after it has left the list.
                            val totp = totps[position]
                            totps.removeAt(position)

                            adapter?.notifyItemRemoved(position)

                            // The row disappears at once. The stored entry is deleted 1000 ms
                            // later on the main looper.
                            val handler = Handler(Looper.getMainLooper())
                            handler.postDelayed({
                                deleteTotp(totp)
                            }, 1000)
                            val bundle = Bundle()
                            bundle.putString("TOTP_TYPE", "DELETE")
                            Analytics.logEvent("TOTP", bundle)
                        }

                        private fun deleteTotp(totp: SimpleListItemInterface) {
                            // Assumes the position held a Totp. A header or banner here would fail
                            // the cast.
                            TotpStore.deleteTotpsInBackground(totp as Totp)
                        }

                        override fun clickCancel() {
                        }
                    }, null, ContextCompat.getColor(requireContext(), R.color.color_red)
                )
                dialog.show()
            }

            override fun onSwipeDelete(position: Int) {
            }

            override fun onSyncRequested() {
                // An unlocked list is only offered a lock confirmation. The unlock paths below run
                // only when the list is locked.
                if (!AppPrefs.isLockTotp) {
                    showLockConfirmation()
                } else {
                    val userSettings = SdkFacade.getUserSettings()
                    // Biometrics are used only when secure storage is required and fingerprint is
                    // enabled. A successful check clears the lock and redraws every row.
                    if (userSettings != null && userSettings.requireSecureStorage && AppPrefs.isUserFingerprint) {
                        this@TotpFragment.authenticateWithBiometrics {
                            AppPrefs.setLockTotp(false)
                            adapter?.setEditable(false)
                            adapter?.notifyDataSetChanged()
                        }
                    } else {
                        val currentUserSettings = SdkFacade.getUserSettings()
                        // Secure storage without fingerprint shows the MFA prompt, but only for
                        // flavors where isNotAuthenticateFlavor is true. Otherwise nothing
                        // happens.
                        if (currentUserSettings != null && currentUserSettings.requireSecureStorage) {
                            if (FlavorPolicy.isNotAuthenticateFlavor) {
                                this@TotpFragment.showMfaPrompt()
                            }
                        } else {
                            // No secure-storage requirement falls back to the passcode screen,
                            // whose RESULT_OK unlocks the list through activityResultLauncher.
                            this@TotpFragment.openPasscodeForResult(activityResultLauncher)
                        }
                    }
                }
            }

            override fun onEditClick(position: Int) {
                // Tapping entries does nothing in edit mode. Otherwise it copies the entry's code.
                if (state == ViewState.EDIT)
                    return

                // Assumes the tapped row is a Totp, not a header or banner.
                val totpItem = totps[position] as Totp
                val code = totpItem.code
                val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                // The code is used as both the clip label and the clip text.
                val clip = ClipData.newPlainText(code, code)
                clipboard.setPrimaryClip(clip)

                Toast.makeText(context, LocalizedStrings.string(getString(R.string.totp_code_copied)), Toast.LENGTH_SHORT).show()
            }
        }
        ).apply { setEditable(AppPrefs.isLockTotp) }

        // Drag handle support for reordering the list
        val callback = DragReorderCallback(adapter!!)
        // The touch helper must be attached to the same RecyclerView the adapter is set on for
        // drag reordering to reach it.
        touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(binding.recyclerTotp)
        binding.recyclerTotp.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@TotpFragment.adapter
        }
    }

    private fun observeTotps() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is tied to the view lifecycle, so it stops when the view is destroyed and
            // restarts with a new view.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Runs again whenever either source emits, once both have emitted at least once,
                // and always recomputes from the latest pair.
                combineTransform<List<ItsMeAccount>, List<Totp>, List<SimpleListItemInterface>>(
                    AccountsFlowProvider.getAccounts(),
                    TotpStore.observeTotps().asFlow(),
                ) { registeredAccounts, dbTotps ->
                    dbTotps.forEach { totp ->
                        registeredAccounts.firstOrNull { it.pairingUId == totp.pairingUid }?.let { account ->
                            totp.displayName = AccountNameFormatter.formatLabel(account, AccountNameFormatter.DisplayNameStyles.DisplayNameStyle.FULL, false)
                            // An entry is enabled when its account requires a passcode for TOTP or
                            // is secure. Entries with no matching account keep their current
                            // displayName, isEnabled and isHidden.
                            totp.isEnabled = account.userSettings?.isPasscodeRequiredToTotp == true || account.isSecure()
                            // Entries whose account session has been invalidated are marked
                            // hidden.
                            totp.isHidden = account.status == SessionStatus.INVALIDATED
                        }
                    }

                    // Rebuilt in place. The adapter is only told about the change in the collector
                    // below.
                    totps.clear()
                    // TotpManager receives every stored entry, unsorted and without headers.
                    TotpManager.setTotps(dbTotps)
                    Analytics.logEvent(
                        "TOTP",
                        bundleOf(
                            "TOTP_TYPE" to "COUNT",
                            "DESCRIPTION" to dbTotps.size.toString()
                        )
                    )

                    // The header and lock banner come first, but only when the passcode policy is
                    // on and there is at least one stored entry.
                    if (AppPrefs.userSettings.isPasscodeRequiredToTotp() && dbTotps.isNotEmpty()) {
                        val policiesHeader = LocalizedStrings.string(getString(R.string.totp_section_policies)).uppercase()
                        totps.add(SimpleListItemHeader(policiesHeader))
                        totps.add(
                            SimpleBannerItem(
                                LocalizedStrings.string(getString(R.string.totp_banner_locked_title)),
                                LocalizedStrings.string(getString(R.string.totp_banner_locked_description)),
                                R.drawable.ic_lockpad_locked
                            )
                        )
                    }

                    // Filter on SecureAuth TOTP accounts
                    val secureAuthTotps = dbTotps.filter { it.type == TotpType.SECURE_AUTH_TOTP }
                    // Filter on Web TOTP accounts
                    val webTotps = dbTotps.filter { it.type == TotpType.TOTP }
                    // Filter on Workstation accounts
                    val workstationTotps = dbTotps.filter { it.type == TotpType.WORKSTATION }
                    // Sorted by OS, then title, then account, ignoring case through uppercase. A
                    // null OS sorts before any non-null OS. Entries whose type is none of the
                    // three filtered types never reach the list.
                    val sortedWorkstationTotps = workstationTotps.sortedWith(
                        compareBy(
                            { it.workstationOs?.uppercase() },
                            { it.title.uppercase() },
                            { it.account.uppercase() })
                    )

                    // Section order is workstations, web, then SecureAuth, and a section is
                    // skipped when it is empty. For example, 1 workstation and 2 web entries with
                    // no policy give 5 rows: a header, the workstation, a header and the two web
                    // entries.
                    if (sortedWorkstationTotps.isNotEmpty()) {
                        val workstationsHeader = LocalizedStrings.string(getString(R.string.totp_section_workstations))
                        totps.add(SimpleListItemHeader(workstationsHeader))
                        totps.addAll(sortedWorkstationTotps)
                    }
                    if (webTotps.isNotEmpty()) {
                        val webHeader = LocalizedStrings.string(getString(R.string.totp_section_web))
                        totps.add(SimpleListItemHeader(webHeader))
                        totps.addAll(webTotps)
                    }
                    if (secureAuthTotps.isNotEmpty()) {
                        val saHeader = LocalizedStrings.string(getString(R.string.totp_section_sa))
                        totps.add(SimpleListItemHeader(saHeader))
                        totps.addAll(secureAuthTotps)
                    }

                    // Emits the same list object the fragment and adapter hold.
                    emit(totps)
                }.collect {
                    // The first call applies the current state. The chain below then settles the
                    // final state from the rebuilt list.
                    applyState(state)
                    adapter?.setEditable(AppPrefs.isLockTotp)
                    adapter?.notifyDataSetChanged()

                    // An empty list gives NO_DATA. A non-empty list keeps EDIT or OFFLINE, and any
                    // other state, including NO_DATA and HIDDEN, becomes DEFAULT.
                    if (totps.isEmpty()) {
                        applyState(ViewState.NO_DATA)
                    } else if (state == ViewState.EDIT) {
                        applyState(ViewState.EDIT)
                    } else if (state == ViewState.OFFLINE) {
                        applyState(ViewState.OFFLINE)
                    } else {
                        applyState(ViewState.DEFAULT)
                    }

                    // The progress bar is hidden after each processed emission.
                    showProgressBar(false)
                }
            }
        }
    }

    private fun showAddTotpFragment() {
        // Leaves edit mode before the add sheet opens.
        applyState(ViewState.DEFAULT)

        adapter?.notifyDataSetChanged()
        val fragment = TotpCreateBottomSheetFragment.newInstance()
        // commitAllowingStateLoss lets the sheet be added even after the state has been saved,
        // without throwing.
        childFragmentManager.beginTransaction().add(fragment, BaseFragment.TAG).commitAllowingStateLoss()
    }

    private fun applyState(state: ViewState) {
        // An invisible fragment neither stores nor applies the state. onResume and the collector
        // re-apply it later.
        if (!isVisible) {
            return
        }

        this.state = state
        // An empty list forces NO_DATA for every state except HIDDEN. The adapter still receives
        // the requested state, not the forced one.
        if (totps.isEmpty() && state != ViewState.HIDDEN)
            this.state = ViewState.NO_DATA

        // Pass the requested mode to the adapter so the visible views are updated too
        adapter?.setMode(state)

        val toolbar = activity?.findViewById<MaterialToolbar>(R.id.toolbar)
        // Every container child is made visible first, so only the HIDDEN branch hides them again.
        binding.totpContainer.children.forEach { it.isVisible = true }
        when (this.state) {
            ViewState.DEFAULT -> {
                binding.btnClose.visibility = View.GONE
                binding.layoutNoData.visibility = View.INVISIBLE
                binding.recyclerTotp.setPadding(0, 0, 0, 0) // Hide padding

                toolbar?.menu?.findItem(R.id.action_totp_add)?.setVisible(true)
                toolbar?.menu?.findItem(R.id.action_totp_edit)?.setVisible(true)
                toolbar?.menu?.findItem(R.id.action_totp_stop_edit)?.setVisible(false)

                adapter?.notifyItemRangeChanged(0, totps.size)
            }

            ViewState.EDIT -> {
                binding.btnClose.visibility = View.GONE
                binding.recyclerTotp.setPadding(0, 0, 0, 0) // Hide padding

                binding.layoutNoData.visibility = View.GONE

                toolbar?.menu?.findItem(R.id.action_totp_add)?.setVisible(false)
                toolbar?.menu?.findItem(R.id.action_totp_edit)?.setVisible(false)
                toolbar?.menu?.findItem(R.id.action_totp_stop_edit)?.setVisible(true)

                // The "EDIT_MODE" payload asks the adapter for a partial rebind of every row
                // instead of a full one.
                adapter?.notifyItemRangeChanged(0, totps.size, "EDIT_MODE")
            }

            ViewState.NO_DATA -> {
                binding.btnClose.visibility = View.GONE
                binding.recyclerTotp.setPadding(0, 0, 0, 0) // Hide padding

                binding.layoutNoData.visibility = View.VISIBLE

                toolbar?.menu?.findItem(R.id.action_totp_add)?.setVisible(true)
                toolbar?.menu?.findItem(R.id.action_totp_edit)?.setVisible(false)
                toolbar?.menu?.findItem(R.id.action_totp_stop_edit)?.setVisible(false)

                adapter?.notifyItemRangeChanged(0, totps.size)
            }

            ViewState.OFFLINE -> {
                // Unlike the other branches, the list padding is left as it is here.
                binding.btnClose.visibility = View.VISIBLE

                binding.layoutNoData.visibility = View.GONE

                toolbar?.menu?.findItem(R.id.action_totp_add)?.setVisible(false)
                toolbar?.menu?.findItem(R.id.action_totp_edit)?.setVisible(false)
                toolbar?.menu?.findItem(R.id.action_totp_stop_edit)?.setVisible(false)

                adapter?.notifyItemRangeChanged(0, totps.size)
            }

            ViewState.HIDDEN -> {
                // isInvisible keeps the children's layout space while hiding them.
                binding.totpContainer.children.forEach { it.isInvisible = true }
            }
        }
    }

    private fun showInfoDialog() {
        // The adapter's add callback shows the inactive-account dialog rather than the add sheet.
        DialogFactory.createAccountInactiveDialog(requireContext()).show()
    }

    private fun showLockConfirmation() {
        DialogFactory.buildDialog(requireContext(), null, LocalizedStrings.string(getString(R.string.totp_dialog_lock_message)),
            LocalizedStrings.string(getString(R.string.totp_dialog_action_lock)), LocalizedStrings.string(getString(R.string.totp_dialog_action_cancel)), null,
            null, object : DialogClickListener {
                override fun clickOk() {
                    // Locks the list the same way enableSecureMode does, then rebinds every row
                    // with the "LOCK_MODE" payload.
                    AppPrefs.setLockTotp(true)
                    adapter?.setEditable(true)

                    adapter?.notifyItemRangeChanged(0, totps.size, "LOCK_MODE")
                }

                override fun clickCancel() {
                }
            }).show()
    }

    private fun switchToEditMode() {
        if (!isVisible)
            return

        applyState(ViewState.EDIT)
    }

    private fun switchToDefaultMode() {
        if (!isVisible)
            return

        applyState(ViewState.DEFAULT)
    }

    /**
     * Starts as NO_DATA until a saved state, offline mode or the first emission changes it.
     */
    private var state: ViewState = ViewState.NO_DATA

    private lateinit var appDatabase: AppDatabase

    companion object {
        private val CLASS_NAME: String = TotpFragment::class.java.name

        private const val STATE_RECYCLER_VIEW = "STATE_RECYCLER_VIEW"
        private const val STATE_RECYCLER_VIEW_DATA_SET = "STATE_RECYCLER_VIEW_DATA_SET"

        private const val STATE_TOTPS_STATE = "STATE_TOTPS_STATE"

        /**
         * Public so callers can put it into the fragment's arguments. onCreate reads it.
         */
        const val PARAM_OFFLINE_MODE = "PARAM_OFFLINE_MODE"

        /**
         * Passes no arguments, so the fragment it creates never starts in offline mode.
         */
        fun newInstance() = TotpFragment()

        /**
         * Each state is saved to the Bundle as its int value and read back through fromValue.
         */
        enum class ViewState(val value: Int) {
            DEFAULT(0),
            EDIT(1),
            NO_DATA(2),
            OFFLINE(3),
            HIDDEN(4);

            companion object {
                /**
                 * Unknown values fall back to DEFAULT. For example, fromValue(7) returns DEFAULT
                 * and fromValue(3) returns OFFLINE.
                 */
                fun fromValue(value: Int) = values().firstOrNull { it.value == value } ?: DEFAULT
            }
        }
    }
}
