/*
 * Renders a flat list of section headers and on/off flags. SimpleListItemHeader entries get view
 * type 1 and a header holder, and every other entry gets type 2 and a switch row. Toggling a
 * switch first writes the new state into the LocalFlag held in items, then reports the position to
 * onItemClick. The items list itself therefore carries the current flag states.
 */
package app.accountlist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import app.banner.SectionHeaderViewHolder
import app.ui.binding.ListItemDefaultHeaderBinding
import app.ui.binding.LocalFlagItemBinding
import com.soldenix.common.model.LocalFlag
import com.soldenix.common.model.SimpleListItemHeader
import com.soldenix.common.model.SimpleListItemInterface

class SimpleListAdapter(
    val items: List<SimpleListItemInterface>,
    val onItemClick: (position: Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = items.size

    /**
     * Every non-header entry becomes type 2 and is later cast to LocalFlag, so each entry that is
     * not a header must be a LocalFlag.
     */
    override fun getItemViewType(position: Int) =
        if (items[position] is SimpleListItemHeader) 1 else 2

    inner class FlagViewHolder(
        private val binding: LocalFlagItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Created lazily and shared by every bind of this holder. It looks up the flag from
         * bindingAdapterPosition when the toggle happens instead of capturing the flag bound at
         * the time.
         */
        private val toggleListener by lazy {
            CompoundButton.OnCheckedChangeListener { _, checked ->
                val flag = items[bindingAdapterPosition] as LocalFlag
                flag.checked = checked
                onItemClick(bindingAdapterPosition)
            }
        }

        fun bind(flag: LocalFlag) {
            val switch = binding.statusSwitch
            switch.text = flag.title
            // The listener is detached before setting isChecked. Otherwise restoring a recycled
            // row's state would fire toggleListener, overwrite another flag and report a click
            // nobody made.
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = flag.checked
            switch.setOnCheckedChangeListener(toggleListener)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FlagViewHolder -> {
                holder.bind(items[position] as LocalFlag)
            }
            else -> {
                (holder as SectionHeaderViewHolder).bind(items[position] as SimpleListItemHeader)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 comes from getItemViewType for header entries. Any other value builds a flag
        // row.
        return if (viewType == 1) {
            //Header

            val binding = ListItemDefaultHeaderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            SectionHeaderViewHolder(binding)
        } else {
            val binding = LocalFlagItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            FlagViewHolder(binding)
        }
    }

}
