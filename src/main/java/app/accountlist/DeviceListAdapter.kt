/*
 * Shows expandable rows in a RecyclerView, each holding either a device record or a loading entry.
 * getItemViewType picks the row type from the wrapped item's class, onCreateViewHolder inflates
 * the matching binding, and onBindViewHolder casts the item and hands it to that holder. Device
 * rows get a styled one-line title and a multi-line description, and follow the item's expanded
 * flag. A tap listener is set on device rows only when the current account's license has debugging
 * enabled.
 */
package app.accountlist

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.account.pairing.AccountHolder
import app.banner.ExpandableViewHolder
import app.banner.LoadingViewHolder
import app.ui.binding.ListItemDeviceBinding
import app.ui.binding.ListItemDeviceLoadingBinding
import com.bravora.android.sdk.api.models.response.DeviceResponse
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.ExpandableItem
import com.soldenix.common.model.ExpandableLoading
import secureauth.android.token.R

class DeviceListAdapter(private val items: List<ExpandableItem<*>>) : RecyclerView.Adapter<ExpandableViewHolder>() {

    /**
     * Reads the item by the holder's current adapter position at tap time, not the position it was
     * created at, and passes it to the base holder's bindExpandable.
     */
    private fun bindDeviceClick(holder: DeviceViewHolder, adapter: DeviceListAdapter, view: View) {
        holder.bindExpandable(adapter.items[holder.bindingAdapterPosition])
    }

    override fun onBindViewHolder(holder: ExpandableViewHolder, position: Int) {
        val item = items[position]
        val itemViewType = getItemViewType(position)
        // A view type other than 10 or 99, such as the default 0, matches no branch, so the holder
        // is left unbound.
        when (itemViewType) {
            10 -> {
                val deviceHolder = holder as DeviceViewHolder
                deviceHolder.bind(item as ExpandableItem<DeviceResponse>)
            }
            99 -> {
                val loadingHolder = holder as LoadingViewHolder
                loadingHolder.showLoading(item as ExpandableItem<ExpandableLoading>)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpandableViewHolder {
        val holder: ExpandableViewHolder;
        when (viewType) {
            10 -> {
                holder = DeviceViewHolder(ListItemDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false))
                // The check runs only when a holder is created, so a recycled holder keeps or
                // lacks its listener whatever the license says later. A missing account or license
                // counts as false.
                val b = AccountHolder.currentAccount()?.license?.debugEnabled ?: false;
                if (b) {
                    holder.itemView.setOnClickListener { v -> bindDeviceClick(holder, this, v) }
                }
            }
            99 -> holder = LoadingViewHolder(ListItemDeviceLoadingBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            else -> holder = DeviceViewHolder(ListItemDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The type comes from the wrapped item, not the wrapper. ExpandableLoading gives 99,
        // DeviceResponse gives 10, and anything else gets the base default 0, which
        // onCreateViewHolder turns into a device holder.
        val item = items[position].item
        if (item is ExpandableLoading) {
            return 99
        }
        if (item is DeviceResponse) {
            return 10
        }
        return super.getItemViewType(position)
    }

    inner class DeviceViewHolder(private val binding: ListItemDeviceBinding) : ExpandableViewHolder(binding) {

        private val context: Context = itemView.context

        init {
            // Keeps the title on one line and selected, the state a TextView needs before it
            // scrolls a marquee ellipsis.
            with(binding.group.textTitle) {
                isSelected = true
                setSingleLine()
            }
        }

        fun bind(expandableItem: ExpandableItem<DeviceResponse>) {
            val item = expandableItem.item

            val text = item.name ?: ""

            // The title reads "name • paired". For the name "Pixel" (length 5), the bold and
            // primary-colour spans cover 0 to 5, and the secondary span covers 5 to the end. A
            // null name becomes empty, so the whole title is secondary colour.
            val sText = SpannableStringBuilder(text)
            sText.append(" \u2022 ")
            sText.append(LocalizedStrings.string(context.getString(R.string.devices_paired)))

            sText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_primary_text)), 0, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            sText.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            sText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_secondary_text)), text.length, sText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            binding.group.textTitle.text = sText

            // A null id prints as empty, but other nulls print as "null" through the string
            // templates.
            binding.child.textDescription.text = StringBuilder()
                    .append("${item.operatingSystem}: ${item.operatingSystemVersion}\n")
                    .append("${LocalizedStrings.string(context.getString(R.string.devices_row_is_current))} ${item.isCurrentDevice}\n")
                    .append("${LocalizedStrings.string(context.getString(R.string.devices_row_application_version))} ${item.runningItsMeVersion}\n")
                    .append("${LocalizedStrings.string(context.getString(R.string.devices_row_id))} ${item.id ?: ""}")


            // This runs on every bind, so a recycled holder takes the new item's expanded state.
            super.setChildVisibility(expandableItem.expanded)
        }
    }

    companion object
}
