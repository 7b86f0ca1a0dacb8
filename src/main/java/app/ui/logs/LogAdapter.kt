/*
 * Shows LogUiState items as RecyclerView rows. ListAdapter diffs each submitted list with the
 * callback from AsmClient.diffCallback. onCreateViewHolder inflates one row binding per holder.
 * onBindViewHolder then sets the row text and shows the spacer only on the final row.
 */
package app.ui.logs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.InternalLogItemBinding

/**
 * Adapter displaying log entries as [LogUiState] items.
 */
class LogAdapter : ListAdapter<LogUiState, LogAdapter.LogViewHolder>(AsmClient.diffCallback()) {

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        val item = getItem(position)
        // Computed at bind time from currentList: in a three-item list only position 2 counts as
        // last.
        val isLastItem = position == currentList.size - 1
        holder.bind(item, isLastItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = InternalLogItemBinding.inflate(inflater, parent, false)
        return LogViewHolder(binding)
    }

    class LogViewHolder(private val binding: InternalLogItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: LogUiState, isLastItem: Boolean) {
            binding.log.text = item.log
            // GONE rather than INVISIBLE so other rows keep no blank space. Holders are reused, so
            // both branches must set the visibility.
            binding.spacer.visibility = if (isLastItem) View.VISIBLE else View.GONE
        }
    }
}
