/*
 * Drives a list of workstation rows, headers and a loading placeholder wrapped in ExpandableItem,
 * and diffs submitted lists with ExpandableItemDiffs. The view type comes from the wrapped item's
 * class: 10 for a workstation, 20 for a header, 99 for loading. Each holder is created and bound
 * to match that type. A seconds tick and a TOTP update stream trigger range notifications with
 * string payloads, which the payload overload of onBindViewHolder turns into partial refreshes of
 * workstation rows. Row taps and button presses become AccountActionListener calls carrying the
 * row's adapter position.
 */
package app.accountlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.banner.ExpandableHeaderViewHolder2
import app.banner.ExpandableViewHolder
import app.banner.LoadingViewHolder
import app.banner.WorkstationViewHolder
import app.timer.TimerManager
import app.totp2.TotpManager
import app.ui.binding.CenteredHeaderItemBinding
import app.ui.binding.WorkstationItemBinding
import app.ui.binding.WorkstationLoadingBinding
import app.ui.listeners.AccountActionListener
import com.bravora.android.sdk.api.WorkstationCommand
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.soldenix.common.model.ExpandableHeader
import com.soldenix.common.model.ExpandableItem
import com.soldenix.common.model.ExpandableLoading
import io.reactivex.disposables.CompositeDisposable
import prefs.AppPrefs

class WorkstationListAdapter(
    private val callback: AccountActionListener
) :
    ListAdapter<ExpandableItem<*>, ExpandableViewHolder>(ExpandableItemDiffs.diffCallback) {

    private var selectedPosition = RecyclerView.NO_POSITION

    private val disposables = CompositeDisposable()

    /**
     * The list leaves the window when its screen's view is destroyed, and that screen makes a new
     * adapter for its next view, so the subscriptions end there.
     */
    private val windowListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = Unit

        override fun onViewDetachedFromWindow(v: View) {
            disposables.clear()
        }
    }

    /**
     * The subscriptions are kept in disposables and released when the list leaves the window.
     */
    init {
        // Results are observed on the main thread because notifyItemRangeChanged must be called
        // there. Subscribing starts in the constructor, before any RecyclerView holds the adapter.
        disposables.add(TimerManager.secondsSubject
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
            .subscribe(::acceptSecondsEvent))

        disposables.add(TotpManager.updatedSubject
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
            .subscribe(::acceptTotpEvent))
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The detach listener can only be registered once a RecyclerView takes this adapter.
        // Subscriptions therefore end when that RecyclerView leaves the window.
        recyclerView.addOnAttachStateChangeListener(windowListener)
    }

    private fun bindHolderListeners(holder: WorkstationViewHolder) {
        // Listeners are set once per holder in onCreateViewHolder. Each one looks up its row
        // through bindingAdapterPosition at click time instead of capturing the item that was
        // bound.
        holder.itemView.setOnClickListener {
            val item = currentList[holder.bindingAdapterPosition]
            holder.bindExpandable(item)
            callback.onAccountSwitch(holder.bindingAdapterPosition)
        }

        holder.getBinding().child.totpView.setOnClickListener {
            // Taps on the TOTP view do nothing unless lockEnabled is true, and then they ask the
            // callback to add an account.
            if (lockEnabled) {
                callback.onAddAccount()
            }
        }

        holder.getBinding().child.logoutButton.setOnClickListener {
            val item = currentList[holder.bindingAdapterPosition].item
            // The flag is the negation of persistent. A workstation with persistent true gives
            // false, persistent false gives true, and a null persistent or a non-workstation item
            // gives false.
            val isPersistent = (item as? WorkstationResponse)?.persistent?.not() ?: false
            holder.showPendingAction(WorkstationCommand.LOGOUT, isPersistent)
            // The pending logout state is shown on the row before the callback runs. The logout
            // button reports through onAccountClick.
            callback.onAccountClick(holder.bindingAdapterPosition)
        }

        holder.getBinding().child.lockButton.setOnClickListener {
            val item = currentList[holder.bindingAdapterPosition].item
            val isPersistent = (item as? WorkstationResponse)?.persistent?.not() ?: false
            holder.showPendingAction(WorkstationCommand.LOCK, isPersistent)
            // The lock button shows its pending state and reports through onAccountDelete.
            callback.onAccountDelete(holder.bindingAdapterPosition)
        }
        holder.getBinding().group.btnSettings.setOnClickListener {
            callback.onAccountEdit(holder.bindingAdapterPosition)
        }
    }

    override fun onBindViewHolder(
        holder: ExpandableViewHolder,
        position: Int
    ) { // No List Payload
        val item = currentList[position]
        when (getItemViewType(position)) {
            10 -> { // workstation
                val workstationItem = item as ExpandableItem<WorkstationResponse>
                val payload = workstationItem.item
                // The stored opened id has the form unique workstation id, "+", unique user id.
                // For example, workstation "A" with user "B" matches "A+B". On a match the wrapper
                // is marked expanded before binding. It is never set back to false here.
                if (AppPrefs.instance.openedWorkstationId == "${payload.uniqueWorkstationId}+${payload.uniqueUserId}") {
                    selectedPosition = position
                    workstationItem.expanded = true
                }
                (holder as WorkstationViewHolder).bind(workstationItem, lockEnabled)
            }
            20 -> { // header
                (holder as ExpandableHeaderViewHolder2).bind(item as ExpandableItem<ExpandableHeader>)
            }
            99 -> { // loading
                (holder as LoadingViewHolder).showLoading(item as ExpandableItem<ExpandableLoading>)
            }
        }
    }

    /**
     * Payloads are checked in a fixed order: TOTP, then seconds, then lock mode, and only the
     * first match is applied. An empty or unknown payload list falls through to super, which
     * performs the full bind.
     */
    override fun onBindViewHolder(holder: ExpandableViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = currentList[position]
        if (getItemViewType(position) == 10) {
            val account = holder as WorkstationViewHolder
            val workstationItem = item as ExpandableItem<WorkstationResponse>
            when {
                // When a TOTP update and a seconds tick are merged into one bind, only bindTotp
                // runs for that pass.
                payloads.contains(PAYLOAD_REFRESH_TOTP) -> {
                    account.bindTotp(workstationItem)
                }
                payloads.contains(PAYLOAD_REFRESH_SECONDS) -> {
                    if (getItemViewType(position) == 10)
                        account.refreshTotp(workstationItem)
                }
                payloads.contains(LOCK_MODE) -> {
                    // Applies the current lockEnabled to the TOTP view without rebinding the rest
                    // of the row.
                    account.setTotpLocked(lockEnabled)
                }
                else -> {
                    super.onBindViewHolder(holder, position, payloads)
                }
            }
        } else {
            // Header and loading rows ignore payloads. Every range notification therefore fully
            // rebinds them, including each seconds tick.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpandableViewHolder {
        if (viewType == 10) {
            val binding = WorkstationItemBinding
                .inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            // Click listeners are attached once here, at creation, not on every bind.
            return WorkstationViewHolder(binding).also { bindHolderListeners(it) }
        } else if (viewType == 20) {
            val binding = CenteredHeaderItemBinding
                .inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            return ExpandableHeaderViewHolder2(binding)
        } else if (viewType == 99) {
            val binding = WorkstationLoadingBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return LoadingViewHolder(binding).apply {
                // The loading placeholder hides both its logged-in and logged-out header layouts.
                binding.layoutLoggedInHeader.visibility = View.GONE
                binding.layoutLoggedOutHeader.visibility = View.GONE
            }
        }
        // Reached for any other view type, such as the 0 that super.getItemViewType returns for an
        // unrecognized item. That row gets the workstation layout wrapped in a LoadingViewHolder.
        val binding = WorkstationItemBinding
            .inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        return LoadingViewHolder(binding)
    }

    // 20 = header, 10 = workstation, 99 = loading
    override fun getItemViewType(position: Int): Int {
        val item = currentList[position]
        return when (item.item) {
            is ExpandableHeader -> {
                20
            }
            is WorkstationResponse -> {
                10
            }
            is ExpandableLoading -> {
                99
            }
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Read during a full workstation bind, on a LOCK_MODE payload and on TOTP taps. Assigning it
     * does not notify the list by itself.
     */
    var lockEnabled = false

    private fun acceptSecondsEvent(event: String) {
        // Each tick marks every row as changed with the seconds payload. The event's text is not
        // used.
        notifyItemRangeChanged(0, currentList.size, PAYLOAD_REFRESH_SECONDS)
    }

    private fun acceptTotpEvent(event: Boolean) {
        // Only a true event refreshes the TOTP of every row; false is ignored.
        if (event) {
            notifyItemRangeChanged(0, currentList.size, PAYLOAD_REFRESH_TOTP)
        }
    }

    companion object {
        /**
         * These strings are the keys the payload overload of onBindViewHolder looks for. A
         * notification must pass exactly these constants to get a partial refresh.
         */
        const val PAYLOAD_REFRESH_SECONDS = "PAYLOAD_REFRESH_SECONDS"
        const val PAYLOAD_REFRESH_TOTP = "PAYLOAD_REFRESH_TOTP"
        const val LOCK_MODE = "LOCK_MODE"
    }
}
