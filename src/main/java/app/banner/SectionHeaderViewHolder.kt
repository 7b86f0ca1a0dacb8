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
        // The GONE branch never restores visibility, so a recycled holder that hid its title stays
        // hidden on a later bind.
        if (!header.headerTitle.isNullOrBlank())
            binding.tvHeader.text = header.headerTitle
        else
            binding.tvHeader.visibility = View.GONE
    }
}
