/*
 * Renders a mixed list of application entries and loading rows in one RecyclerView, choosing the
 * row kind from each item's runtime type. getItemViewType maps ApplicationResponse to 20 and
 * ExpandableItem to 10; onCreateViewHolder builds an application row for 20 and a
 * LoadingViewHolder for any other type, and onBindViewHolder casts the holder and item by the same
 * codes. Tapping an application row passes its adapter position to the ItemClickListener.
 */
package app.accountlist

import android.graphics.Color
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.banner.LoadingViewHolder
import app.encoding.DateUtils2
import app.ui.binding.ApplicationItemBinding
import app.ui.binding.ApplicationLoadingItemBinding
import app.ui.listeners.ItemClickListener
import com.bravora.android.sdk.api.models.response.ApplicationResponse
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.ExpandableItem
import com.soldenix.common.model.ExpandableLoading
import java.util.Locale
import secureauth.android.token.R

class MixedItemAdapter(
    private val items: List<Parcelable>,
    private val callback: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Items of any other type fall back to the base type, which is 0; such rows get a loading
     * holder but are left unbound.
     */
    override fun getItemViewType(position: Int): Int {
        return with(items[position]) {
            when (this) {
                is ApplicationResponse -> {
                    return 20 // Application
                }
                is ExpandableItem<*> -> {

                    return 10 // Loading item
                }
                else -> {
                    return super.getItemViewType(position)
                }
            }
        }
    }

    inner class ApplicationViewHolder(private val binding: ApplicationItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Taken once from the row view and reused for the label string and the fallback color.
         */
        private val context = itemView.context

        init {
            // The label text does not depend on the item, so it is set once when the holder is
            // created rather than on each bind.
            binding.labelLastTransaction.text = LocalizedStrings.string(context.getString(R.string.applications_last_transaction))
        }

        fun bind(application: ApplicationResponse) {
            binding.textTitle.text = application.name

            val language = Locale.getDefault().language
            // Spanish and French locales get a 24-hour time, all others a 12-hour time with an
            // AM/PM marker; a missing last authorization or a null formatter result shows "-".
            binding.textDateLastTransaction.text = application.applicationLastAuthorization?.let {
                if (language == "es" || language == "fr"){
                    DateUtils2.formatMillis(it.timeMillis, "yyyy-MM-dd HH:mm") ?: "-"
                } else {
                    DateUtils2.formatMillis(it.timeMillis, "yyyy-MM-dd hh:mm a") ?: "-"
                }
            } ?: "-"

            try {
                // Any exception while parsing the color string, such as an unrecognised value,
                // falls back to the primary dark color so the row still shows a stripe.
                binding.viewColor.setBackgroundColor(Color.parseColor(application.color))
            } catch (e: Exception) {
                binding.viewColor.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.color_primary_dark
                    )
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun handleItemClick(
        adapter: MixedItemAdapter,
        holder: ApplicationViewHolder,
        view: View
    ) {
        // Reports the holder's current adapter position, which indexes items, rather than the item
        // itself.
        adapter.callback.onItemClick(holder.adapterPosition)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            20 -> {
                val application = items[position] as ApplicationResponse
                (holder as ApplicationViewHolder).bind(application)

            }
            10 -> {
                val item = items[position] as ExpandableItem<ExpandableLoading>
                (holder as LoadingViewHolder).showLoading(item)
            }
            else -> {
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 20) {
            val holder = ApplicationViewHolder(
                ApplicationItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            holder.itemView.setOnClickListener {
                handleItemClick(
                    this,
                    holder,
                    it
                )
            }
            return holder
        } else {
            return LoadingViewHolder(
                ApplicationLoadingItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }
}
