/*
 * Shows a row of three attachment slots, each either empty or an image loaded from its uri. Every
 * list passes through the overridden submitList, which trims or pads it to three, so the initial
 * submit in init yields three empty slots. Tapping a slot's screenshot calls onAddAttachment for
 * an empty slot and onRemoveAttachment with that attachment otherwise.
 */
package app.accountlist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.totp.convert.Attachment
import app.ui.binding.AttachmentItemBinding
import com.bumptech.glide.Glide
import secureauth.android.token.R

class AttachmentAdapter(
    private val onAddAttachment: () -> Unit,
    private val onRemoveAttachment: (item: Attachment) -> Unit
) : ListAdapter<Attachment, AttachmentAdapter.AttachmentViewHolder>(diffCallback()) {

    companion object {
        private val placeholders = List(3) { Attachment() }

        /**
         * Identity and content are both judged by equals, so a changed attachment is treated as
         * one item removed and another inserted rather than as an update.
         */
        private fun diffCallback() = object : DiffUtil.ItemCallback<Attachment>() {
            override fun areItemsTheSame(oldItem: Attachment, newItem: Attachment) = oldItem == newItem
            override fun areContentsTheSame(oldItem: Attachment, newItem: Attachment) = oldItem == newItem
        }
    }

    init {
        submitList(placeholders)
    }

    inner class AttachmentViewHolder(private val binding: AttachmentItemBinding)
        : RecyclerView.ViewHolder(binding.root) {
        fun bind(attachment: Attachment) {
            if (attachment.uri == null) {
                binding.screenshot.setImageResource(R.drawable.shape_gray_border10)
                binding.attachmentAction.setImageResource(R.drawable.ic_add_black_24dp)
            } else {
                Glide.with(binding.screenshot)
                        .load(attachment.uri)
                        .into(binding.screenshot)
                binding.attachmentAction.setImageResource(R.drawable.ic_delete_logs)
            }
        }

        fun getBinding(): AttachmentItemBinding = binding
    }

    // Always shows exactly three slots: extra items are cut off, missing ones are filled with empty placeholders
    override fun submitList(list: List<Attachment>?) {
        // A null list is ignored and the slots already shown stay as they are.
        if (list == null) return
        if (list.size >= 3) {
            super.submitList(list.take(3))
        } else {
            // Example: a list [a] becomes two new placeholders with a inserted at index 0, giving
            // [a, empty, empty]; a list of five keeps only its first three.
            super.submitList(
                    MutableList(3 - list.size) { Attachment() }.also {
                        it.addAll(0, list)
                    })
        }
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        val attachment = getItem(position)
        holder.bind(attachment)
        // The listener is replaced on each bind and captures this attachment, so a recycled view
        // acts on the item it currently shows.
        holder.getBinding().screenshot.setOnClickListener {
            if (attachment.uri == null) {
                onAddAttachment()
            } else {
                onRemoveAttachment(attachment)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        val binding = AttachmentItemBinding
                .inflate(LayoutInflater.from(parent.context), parent, false)
        return AttachmentViewHolder(binding)
    }
}
