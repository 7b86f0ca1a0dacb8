/*
 * Lists applications by name with a color stripe and reports the tapped row's position to an
 * ItemClickListener. The list given at construction is kept as items and read directly for
 * counting and binding; each click passes holder.adapterPosition so the listener can index the
 * same list.
 */
package app.accountlist

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.logging.Logger
import app.ui.binding.PolicyItemBinding
import app.ui.listeners.ItemClickListener
import com.bravora.android.sdk.api.models.response.ApplicationResponse
import secureauth.android.token.R

class PolicyApplicationAdapter(
    mDataSet: List<ApplicationResponse>,
    private val mOnListItemClickListener: ItemClickListener
) : RecyclerView.Adapter<PolicyApplicationAdapter.PolicyViewHolder>() {

    companion object {
        private val TAG = PolicyApplicationAdapter::class.java.name
    }

    private val items = mDataSet

    class PolicyViewHolder(private val binding: PolicyItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(application: ApplicationResponse) {
            binding.textTitle.text = application.name

            // A color string that Color.parseColor rejects, e.g. a malformed hex value, falls back
            // to the primary dark color instead of failing the bind.
            try {
                binding.viewColor.setBackgroundColor(Color.parseColor(application.color))
            } catch (e: Exception) {
                binding.viewColor.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_primary_dark
                    )
                )
            }
        }
    }

    override fun onBindViewHolder(holder: PolicyViewHolder, position: Int) {
        Logger.log("Element $position")
        val item = items[position]
        holder.bind(item)
    }

    private fun handleItemClick(
        application: PolicyApplicationAdapter,
        holder: PolicyViewHolder,
        view: View
    ) {
        application.mOnListItemClickListener.onItemClick(holder.adapterPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PolicyViewHolder {
        val holder = PolicyViewHolder(
            PolicyItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
        // The click listener is attached once per created holder and reads the position at click
        // time, so it stays correct after the holder is recycled to another row.
        holder.itemView.setOnClickListener {
            handleItemClick(
                this,
                holder,
                it
            )
        }
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
