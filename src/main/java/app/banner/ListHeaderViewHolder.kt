package app.banner

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.OfflineTotpHeaderBinding
import com.soldenix.common.model.SimpleListItemHeader

/**
 * Header for the offline TOTP list; a null or blank title hides the text view.
 */
class ListHeaderViewHolder(
    private val binding: OfflineTotpHeaderBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(header: SimpleListItemHeader) {
        // Visibility is set on every bind, so a reused holder gets its title
        // back.
        if (!header.headerTitle.isNullOrBlank()) {
            binding.textHeader.text = header.headerTitle
            binding.textHeader.visibility = View.VISIBLE
        } else
            binding.textHeader.visibility = View.GONE
    }
}
