package app.ui.logs

import androidx.recyclerview.widget.DiffUtil

/**
 * List diffing of the internal log rows: a row is the same entry when its id is, and unchanged when
 * its text is too.
 */
object AsmClient {
    fun diffCallback(): DiffUtil.ItemCallback<LogUiState> = object : DiffUtil.ItemCallback<LogUiState>() {
        override fun areItemsTheSame(oldItem: LogUiState, newItem: LogUiState): Boolean = oldItem.id == newItem.id

        // Uses LogUiState equals, so the row is redrawn whenever equals reports any difference.
        override fun areContentsTheSame(oldItem: LogUiState, newItem: LogUiState): Boolean = oldItem == newItem
    }
}
