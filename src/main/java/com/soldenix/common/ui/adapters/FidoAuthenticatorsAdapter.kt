package com.soldenix.common.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FidoAuthenticatorItemBinding
import com.soldenix.common.model.FidoAuthenticator
import java.util.Collections

/**
 * The FIDO authenticators to choose from: a row shows the title, subtitle and a check when
 * selected; a tap reports the row's position, and rows can be dragged into another order.
 */
class FidoAuthenticatorsAdapter(
    private val authenticators: MutableList<FidoAuthenticator>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<FidoAuthenticatorsAdapter.ViewHolder>() {

    class ViewHolder(val binding: FidoAuthenticatorItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(FidoAuthenticatorItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val authenticator = authenticators[position]
        holder.binding.tvTitle.text = authenticator.title
        holder.binding.tvSubtitle.text = authenticator.subtitle
        holder.binding.ivCheck.isVisible = authenticator.isSelected
        holder.binding.root.setOnClickListener {
            // The position is read at tap time, so a row that was dragged reports where it is now.
            onClick(holder.bindingAdapterPosition)
            // The row is redrawn after onClick so its check shows the selection onClick left.
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }

    override fun getItemCount() = authenticators.size

    fun onItemMoved(from: Int, to: Int) {
        // This changes the list passed to the constructor, so the caller sees the new order.
        Collections.swap(authenticators, from, to)
        notifyItemMoved(from, to)
    }
}
