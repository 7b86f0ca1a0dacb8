/*
 * Shows section headers and menu rows in a RecyclerView and passes row clicks to an
 * OptionClickListener. getItemViewType sorts each entry into view type 1 for a
 * SimpleListItemHeader and 2 for everything else. onCreateViewHolder inflates the binding that
 * matches that type, and onBindViewHolder repeats the same type check to choose its cast and bind
 * call. The items list is fixed when the adapter is built.
 */
package app.accountlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.banner.DynamicMenuViewHolder
import app.banner.SectionHeaderViewHolder
import app.ui.binding.DynamicMenuBinding
import app.ui.binding.ListItemDefaultHeaderBinding
import app.ui.listeners.OptionClickListener
import com.soldenix.common.model.MoreItemRow
import com.soldenix.common.model.SimpleListItemHeader
import com.soldenix.common.model.SimpleListItemInterface

class MoreAdapter(
    private val items: List<SimpleListItemInterface>,
    private val mOptionClicked: OptionClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private val TAG = MoreAdapter::class.java.name
    }

    /**
     * Any entry that is not a header maps to 2, whether it is a MoreItemRow or some other type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is SimpleListItemHeader) 1
        else if (items[position] is MoreItemRow) 2
        else 2
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when(viewType) {
            1 -> {
                val layoutInflater = LayoutInflater.from(viewGroup.context)
                val binding = ListItemDefaultHeaderBinding.inflate(layoutInflater, viewGroup, false)
                SectionHeaderViewHolder(binding)
            }
            2 -> {
                val layoutInflater = LayoutInflater.from(viewGroup.context)
                val binding = DynamicMenuBinding.inflate(layoutInflater, viewGroup, false)
                val dynamicHolder = DynamicMenuViewHolder(binding)
                // The listener is attached once per holder, so a recycled holder keeps it;
                // holder.item is read only when the click happens.
                dynamicHolder.itemView.setOnClickListener { bindOptionClick(dynamicHolder, it) }
                dynamicHolder
            }
            else -> super.createViewHolder(viewGroup, 0)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)) {
            1 -> {
                val viewHolder = holder as SectionHeaderViewHolder
                viewHolder.bind(items[position] as SimpleListItemHeader)
            }
            // Type 2 binds the row's dynamicMenu rather than the row itself.
            2 -> {
                val item = items[position] as MoreItemRow
                val viewHolder = holder as DynamicMenuViewHolder
                viewHolder.bind(item.dynamicMenu)
            }
        }
    }

    private fun bindOptionClick(holder: DynamicMenuViewHolder, it: View) {
        mOptionClicked.onOptionClick(holder.item)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
