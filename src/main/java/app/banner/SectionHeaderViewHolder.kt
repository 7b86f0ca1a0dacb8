package app.banner

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ListItemDefaultHeaderBinding
import com.soldenix.common.model.SimpleListItemHeader

/**
 * Plain section header; a null or blank title hides the text view.
 */
class SectionHeaderViewHolder(private val binding: ListItemDefaultHeaderBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(header: SimpleListItemHeader) {
        binding.tvHeader.setAllCaps(false);
        // A recycled holder may have hidden its title, so visibility is set on every bind.
        if (!header.headerTitle.isNullOrBlank()) {
            binding.tvHeader.text = header.headerTitle
            binding.tvHeader.visibility = View.VISIBLE
        } else
            binding.tvHeader.visibility = View.GONE
    }
}
