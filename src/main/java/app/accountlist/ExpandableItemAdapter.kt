/*
 * Feeds a RecyclerView from a fixed list of ExpandableItem wrappers and picks a row layout from
 * the runtime type of each wrapper's item. getItemViewType classifies a position.
 * onCreateViewHolder builds the holder for that code, and onBindViewHolder then pushes the item
 * into it by checking the holder's class. The casts in binding hold only because the view type and
 * the holder come from the same item, so the two mappings must be changed together.
 */
package app.accountlist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.banner.ExpandableHeaderViewHolder
import app.banner.ExpandableViewHolder
import app.banner.FidoTransactionViewHolder
import app.banner.LoadingViewHolder
import app.banner.TransactionHeaderViewHolder
import app.ui.binding.CenteredHeaderItemBinding
import app.ui.binding.FidoListItemBinding
import app.ui.binding.FidoLoadingBinding
import app.ui.listeners.AuthenticateListener
import com.bravora.android.sdk.api.models.response.TransactionResponse
import com.soldenix.common.model.ExpandableHeader
import com.soldenix.common.model.ExpandableItem
import com.soldenix.common.model.ExpandableLoading

class ExpandableItemAdapter(
    private val items: List<ExpandableItem<*>>,
    private val callback: AuthenticateListener
) : RecyclerView.Adapter<ExpandableViewHolder>() {

    /**
     * These are the view type codes that getItemViewType returns and onCreateViewHolder switches
     * on. Any item that is neither a header nor a transaction gets TYPE_UNKNOWN.
     */
    companion object{
        const val TYPE_ITEM = 10
        const val TYPE_HEADER = 20
        const val TYPE_UNKNOWN = 99
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ExpandableViewHolder {
        val viewHolder: ExpandableViewHolder
        when (viewType) {
             TYPE_HEADER -> {
                val binding = CenteredHeaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                viewHolder = ExpandableHeaderViewHolder(binding, false)
             }
            TYPE_ITEM -> {
                val binding = FidoListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                viewHolder = FidoTransactionViewHolder(binding, callback)
                // The position is read when the click happens, not when the holder is made, so a
                // recycled holder acts on whatever row it shows at that moment.
                viewHolder.itemView.setOnClickListener {
                    viewHolder.bindExpandable(items[viewHolder.bindingAdapterPosition])
                }
            }
            else -> {
                val binding = FidoLoadingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                viewHolder = TransactionHeaderViewHolder(binding)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ExpandableViewHolder, position: Int) {
        if(holder is FidoTransactionViewHolder){
            // The unchecked cast relies on this holder class being created only for TYPE_ITEM,
            // which getItemViewType returns only when the item is a TransactionResponse.
            holder.bind(items[position] as ExpandableItem<TransactionResponse>)
        }else if(holder is ExpandableHeaderViewHolder) {
            holder.bind(items[position] as ExpandableItem<ExpandableHeader>)
        }else if(holder is LoadingViewHolder) {
            holder.showLoading(items[position] as ExpandableItem<ExpandableLoading>)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
    override fun getItemViewType(position: Int): Int {
        val item = items[position].item
        if (item is ExpandableHeader) {
            return TYPE_HEADER
        } else if (item is TransactionResponse){
            return TYPE_ITEM
        } else {
            return TYPE_UNKNOWN
        }
    }
}
