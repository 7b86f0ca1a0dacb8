/*
 * Shows a dashboard list that mixes profile or workstation summaries, section headers, audit log
 * rows and a loading placeholder, each wrapped in an ExpandableItem. getItemViewType picks a view
 * type constant from the runtime type of the wrapped item. onCreateViewHolder builds the matching
 * holder, and onBindViewHolder casts both holder and item to that pairing, so the three must stay
 * in step. Audit rows get a click listener that expands non-pending entries or hands pending ones
 * to the callback. The listener also tracks the single expanded position so the previously
 * expanded card is collapsed. A PAYLOAD_WS_LED partial update refreshes a workstation row without
 * a full bind.
 */
package app.accountlist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.account.pairing.AccountHolder
import app.banner.AuditLogRowHolder
import app.banner.DashboardViewHolder
import app.banner.ExpandableHeaderViewHolder
import app.banner.ExpandableViewHolder
import app.banner.ProfileSettingsViewHolder
import app.banner.ProfileViewHolder
import app.totp.convert.TransactionStatus
import app.totp.convert.parseOrDefault
import app.ui.binding.DashboardLoadingBinding2
import app.ui.binding.CenteredHeaderItemBinding
import app.ui.binding.ListItemProfileStrengthBinding
import app.ui.binding.ProfileStrengthBinding2

import app.ui.binding.TransactionItemBinding
import app.ui.listeners.ProfileActionListener
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.common.model.ExpandableHeader
import com.soldenix.common.model.ExpandableItem
import com.soldenix.common.model.ExpandableLoading

class DashboardAdapter(private val callback: ProfileActionListener)
    : ListAdapter<ExpandableItem<*>, ExpandableViewHolder>(ExpandableItemDiffs.diffCallback) {

    private var dashboardCollapsed: Boolean = false
    /**
     * Adapter position of the audit row last clicked, or -1 when none has been clicked yet.
     */
    private var expandedPosition = -1

    fun setDashboardCollapsed(collapse: Boolean) {
        dashboardCollapsed = collapse
    }

    /**
     * For Audit log view
     */
    private fun setClickListener(holder: AuditLogRowHolder) {
        // The position is read when the click happens rather than captured at creation, so the
        // listener stays correct after the holder is recycled or rows move.
        holder.itemView.setOnClickListener {

            // RecyclerView reports -1 while the holder is not bound to a position, for example
            // during a removal animation.
            if (holder.bindingAdapterPosition < 0) return@setOnClickListener

            // holder.bindingAdapterPosition is checked against -1 above before it is used as an index into
            // currentList.
            val expandableItem = currentList[holder.bindingAdapterPosition]
            // A label that does not parse falls back to AUDIT_LOG, so it is treated as expandable.
            // Only a PENDING label goes to callback.onPendingClicked.
            if ((expandableItem.label.parseOrDefault(TransactionStatus.AUDIT_LOG) != TransactionStatus.PENDING)) {
                holder.bindExpandable(expandableItem)
                notifyItemChanged(holder.bindingAdapterPosition)
            } else {
                callback.onPendingClicked(holder.bindingAdapterPosition)
            }

            //  Close the last expanded card
            if (expandedPosition != -1 && expandedPosition < currentList.size && (holder.layoutPosition != expandedPosition)) {
                currentList[expandedPosition].expanded = false
                notifyItemChanged(expandedPosition)
            }

            // Recorded for pending rows too, so a later tap elsewhere will also reset that row's
            // expanded flag.
            expandedPosition = holder.layoutPosition
        }
    }

    override fun onBindViewHolder(viewHolder: ExpandableViewHolder, position: Int) {
        val item = currentList[position]

        // The view type is recomputed here, so the casts hold only while getItemViewType returns
        // the same type that created this holder.
        when (getItemViewType(position)) {
            VIEW_TYPE_USER_WORKSTATIONS -> (viewHolder as ProfileSettingsViewHolder).bind(item as ExpandableItem<UserProfileResponse>)
            VIEW_TYPE_PROFILE -> (viewHolder as ProfileViewHolder).bind(item as ExpandableItem<UserProfileResponse>)
            VIEW_TYPE_HEADING -> (viewHolder as ExpandableHeaderViewHolder).bind(item as ExpandableItem<ExpandableHeader>)
            VIEW_TYPE_AUDIT_ROW -> (viewHolder as AuditLogRowHolder).updateRow(item as ExpandableItem<AuditLogResponse>)
            VIEW_TYPE_LOADING -> (viewHolder as DashboardViewHolder).showLoading(item as ExpandableItem<ExpandableLoading>)
        }
    }

    override fun onBindViewHolder(holder: ExpandableViewHolder, position: Int, payloads: MutableList<Any>) {
        // Any other payload, or no payload, falls to the default implementation, which performs
        // the full bind above.
        if (getItemViewType(position) == VIEW_TYPE_USER_WORKSTATIONS && payloads.contains(PAYLOAD_WS_LED)) {
            (holder as ProfileSettingsViewHolder).refresh()
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ExpandableViewHolder {
        return when (viewType) {

            VIEW_TYPE_USER_WORKSTATIONS -> {
                val itemBinding = ProfileStrengthBinding2.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                ProfileSettingsViewHolder(itemBinding, callback)
            }

            VIEW_TYPE_PROFILE -> {
                val itemBinding = ListItemProfileStrengthBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                ProfileViewHolder(itemBinding, callback)
            }

            VIEW_TYPE_HEADING -> {
                val itemBinding = CenteredHeaderItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                // The collapse setting is read when the holder is created and defaults to false
                // when there is no current account or settings.
                val dashboardCollapse = AccountHolder.currentAccount()?.userSettings?.mobileDashboardCollapse ?: false
                ExpandableHeaderViewHolder(itemBinding, dashboardCollapse, callback)
            }

            VIEW_TYPE_AUDIT_ROW -> {
                val itemBinding = TransactionItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                // The listener is attached once per holder here instead of in every bind.
                AuditLogRowHolder(itemBinding).apply {
                    setClickListener(this)
                }
            }

            VIEW_TYPE_LOADING -> {
                val itemBinding = DashboardLoadingBinding2.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                return  DashboardViewHolder(itemBinding)
            }

            else -> super.createViewHolder(viewGroup, viewType)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The row type comes from the wrapped item's runtime type. Items of any other type get the
        // base adapter's type and are created by the base adapter.
        val item = getItem(position).item
        return when (item) {
            is UserProfileResponse -> {
                // A missing account or setting counts as false and shows the plain profile row.
                if (AccountHolder.currentAccount()?.userSettings?.isDashboardWorkstations == true)
                    VIEW_TYPE_USER_WORKSTATIONS
                else
                    VIEW_TYPE_PROFILE
            }
            is ExpandableHeader -> VIEW_TYPE_HEADING
            is AuditLogResponse -> VIEW_TYPE_AUDIT_ROW
            is ExpandableLoading -> VIEW_TYPE_LOADING
            else -> super.getItemViewType(position)
        }
    }

    companion object {
        /**
         * Passed as a change payload so that a workstation row only refreshes instead of being
         * fully rebound.
         */
        const val PAYLOAD_WS_LED = "PAYLOAD_WS_LED"

        /**
         * These values key both holder creation and binding, so each must stay distinct.
         */
        const val VIEW_TYPE_USER_WORKSTATIONS = 10
        const val VIEW_TYPE_PROFILE = 11

        const val VIEW_TYPE_HEADING = 20
        const val VIEW_TYPE_AUDIT_ROW = 21

        const val VIEW_TYPE_LOADING = 99
    }
}
