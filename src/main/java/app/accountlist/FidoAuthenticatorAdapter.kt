/*
 * Lists FidoAuthenticator items with a title, a subtitle and a check mark enabled from each item's
 * selection flag, and lets rows be dragged into a new order. A tap passes the row position to
 * itemClicked and then rebinds that row from the list, so any change the callback made to the item
 * shows at once. onItemMoved reorders the same mutable list in place.
 */
package app.accountlist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.totp.OnItemMoveListener
import app.ui.binding.FidoAuthenticatorItemBinding
import com.soldenix.common.model.FidoAuthenticator
import java.util.Collections

class FidoAuthenticatorAdapter(
        val items: MutableList<FidoAuthenticator>,
        val itemClicked: (Int) -> Unit
) : RecyclerView.Adapter<FidoAuthenticatorAdapter.AuthenticatorViewHolder>(), OnItemMoveListener {

    inner class AuthenticatorViewHolder(private val binding: FidoAuthenticatorItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: FidoAuthenticator) {
            binding.tvTitle.text = item.title
            binding.tvSubtitle.text = item.subtitle
            binding.ivCheck.isEnabled = item.isSelected
        }

        init {
            itemView.setOnClickListener { view ->
                itemClicked(bindingAdapterPosition)
                this.bind(items[bindingAdapterPosition])
            }
        }
    }

    override fun onBindViewHolder(holder: AuthenticatorViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuthenticatorViewHolder {
        return AuthenticatorViewHolder(FidoAuthenticatorItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * Steps the item through neighbour swaps, so the rows between shift by one. Moving from 1 to 3
     * in [A,B,C,D] gives [A,C,B,D], then [A,C,D,B]. Equal positions swap nothing.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(items, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(items, i, i - 1)
            }
        }

        notifyItemMoved(fromPosition, toPosition)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
