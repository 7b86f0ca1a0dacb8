/*
 * Feeds the dashboard list: each BasicDashboardItem subtype gets a view type number, a layout
 * binding and its own CollapsibleViewHolder, and the audit log, MFA, TOTP and workstation holders
 * receive executeIntent to send BasicDashboardIntent values back. The enabled flag is shared state
 * read during TOTP and workstation binds. Updates that arrive with string payloads take the
 * partial bind path, which refreshes only the code, status or timer parts of a row instead of
 * rebinding it.
 */
package app.dashboard.audit

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.ui.binding.AuditLogItemBinding
import app.ui.binding.BasicDashboardTotpBinding
import app.ui.binding.DashboardLoadingBinding
import app.ui.binding.DashboardMfaItemBinding
import app.ui.binding.DashboardSectionBinding
import app.ui.viewholder.CollapsibleViewHolder
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent

class DashboardItemAdapter(
    private val executeIntent: (BasicDashboardIntent) -> Unit
) : ListAdapter<BasicDashboardItem, CollapsibleViewHolder<*>>(DashboardItemDiffCallback.get()) {

    /**
     * setEnabled only stores the flag and does not request a rebind, so rows already on screen
     * keep their old enabled state until they are bound again.
     */
    private var enabled: Boolean = true

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    // View type numbers must match the branches of onCreateViewHolder
    override fun getItemViewType(position: Int): Int =
        when (getItem(position)) {
            is BasicDashboardItem.AuditLog   -> 0
            is BasicDashboardItem.Mfa        -> 1
            is BasicDashboardItem.WebTotp    -> 2
            is BasicDashboardItem.Workstation -> 3
            is BasicDashboardItem.Section    -> 4
            is BasicDashboardItem.Loading    -> 5
        }

    /**
     * Types 2 and 3 inflate the same TOTP layout but wrap it in different holders, so WebTotp and
     * Workstation rows share a layout yet bind through different methods.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollapsibleViewHolder<*> {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> {
                val binding = AuditLogItemBinding.inflate(inflater, parent, false)
                AuditLogViewHolder(binding, executeIntent)
            }
            1 -> {
                val binding = DashboardMfaItemBinding.inflate(inflater, parent, false)
                MfaItemViewHolder(binding, executeIntent)
            }
            2 -> {
                val binding = BasicDashboardTotpBinding.inflate(inflater, parent, false)
                TotpViewHolder(binding, executeIntent)
            }
            3 -> {
                val binding = BasicDashboardTotpBinding.inflate(inflater, parent, false)
                WorkstationViewHolder(binding, executeIntent)
            }
            4 -> {
                val binding = DashboardSectionBinding.inflate(inflater, parent, false)
                SectionViewHolder(binding)
            }
            5 -> {
                val binding = DashboardLoadingBinding.inflate(inflater, parent, false)
                LoadingViewHolder(binding)
            }
            else -> super.createViewHolder(parent, viewType)
        }
    }

    /**
     * Full bind casts the item by holder type, relying on getItemViewType and onCreateViewHolder
     * pairing each subtype with its holder; a mismatch would throw ClassCastException.
     */
    override fun onBindViewHolder(holder: CollapsibleViewHolder<*>, position: Int) {
        val item = getItem(position)
        when (holder) {
            is AuditLogViewHolder -> holder.bind(item as BasicDashboardItem.AuditLog)
            is SectionViewHolder  -> holder.bind(item as BasicDashboardItem.Section)
            is MfaItemViewHolder  -> holder.bindView(item as BasicDashboardItem.Mfa)
            is TotpViewHolder     -> holder.bind(item as BasicDashboardItem.WebTotp, enabled)
            is WorkstationViewHolder -> holder.bind(item as BasicDashboardItem.Workstation, enabled)
            is LoadingViewHolder  -> holder.bind(item as BasicDashboardItem.Loading)
        }
    }

    /**
     * An empty payload list goes to super, which in RecyclerView calls the two-argument
     * onBindViewHolder above, so audit, section and loading rows always get a full bind.
     */
    override fun onBindViewHolder(
        holder: CollapsibleViewHolder<*>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val item = getItem(position)
        when (holder) {
            is AuditLogViewHolder -> super.onBindViewHolder(holder, position, payloads)
            is SectionViewHolder  -> super.onBindViewHolder(holder, position, payloads)
            is MfaItemViewHolder -> {
                if (payloads.isEmpty()) { super.onBindViewHolder(holder, position, payloads); return }
                val mfa = item as? BasicDashboardItem.Mfa
                // Only MFA_TIME_MODE acts here: a payload list holding just CODE_MODE for an MFA
                // row leaves the holder untouched.
                if (payloads.any { it == "MFA_TIME_MODE" } && mfa != null) holder.bindTime(mfa)
            }
            is WorkstationViewHolder -> {
                if (payloads.isEmpty()) { super.onBindViewHolder(holder, position, payloads); return }
                item as BasicDashboardItem.Workstation
                // The two checks are independent: payloads [CODE_MODE, TIME_MODE] run updateStatus
                // and then refreshCode, while an unrecognised payload triggers neither.
                if (payloads.any { it == "CODE_MODE" }) holder.updateStatus(item, enabled)
                if (payloads.any { it == "TIME_MODE" }) holder.refreshCode()
            }
            is TotpViewHolder -> {
                if (payloads.isEmpty()) { super.onBindViewHolder(holder, position, payloads); return }
                item as BasicDashboardItem.WebTotp
                // Same pattern as the workstation branch: CODE_MODE re-renders the code using the
                // current enabled flag, and TIME_MODE only updates the timer badge.
                if (payloads.any { it == "CODE_MODE" }) holder.renderCode(item, enabled)
                if (payloads.any { it == "TIME_MODE" }) holder.updateTimerBadge()
            }
            is LoadingViewHolder -> super.onBindViewHolder(holder, position, payloads)
        }
    }

}
