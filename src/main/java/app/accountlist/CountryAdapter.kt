/*
 * Lists country dial codes in a RecyclerView with a search filter and reports the tapped country
 * to a CountrySelectListener. The full list stays in items while filteredItems holds what is
 * shown; getItemCount, binding and click handling all read filteredItems, so positions refer to
 * the current filter result. The filter builds a new list on its worker thread and swaps it into
 * filteredItems in publishResults, followed by a full data-set refresh.
 */
package app.accountlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.logging.Logger
import app.totp.convert.CountryDialCode
import app.ui.binding.CountryItemBinding
import java.util.Locale

class CountryAdapter(
        mDataSet: List<CountryDialCode>,
        private val mCallback: CountrySelectListener
) : RecyclerView.Adapter<CountryAdapter.CountryViewHolder>(), Filterable {

    companion object {
        private val TAG = CountryAdapter::class.java.name
    }

    private val items = mDataSet

    /**
     * Starts as the same list as items, so before any filtering every country is shown.
     */
    private var filteredItems = items;

    override fun getFilter(): Filter {
        return object: Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()

                // performFiltering runs on a worker thread, so the result is built locally and
                // filteredItems is set only in publishResults.
                val result = if (charString.isEmpty()) {
                    items
                } else {
                    val filteredList = ArrayList<CountryDialCode>()
                    // A row matches when its country name contains the query ignoring case in the
                    // default locale, or its dial code contains the query as typed; e.g. "ger"
                    // matches "Germany" and "49" matches any dial code containing 49.
                    for (row in items) {

                        if (row.countryName.lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault())) ||
                                row.dialCode!!.contains(charSequence)) {
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = result
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                filteredItems = filterResults.values as ArrayList<CountryDialCode>
                notifyDataSetChanged()
            }
        }
    }

    class CountryViewHolder(private val binding: CountryItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(country: CountryDialCode) {
            binding.textCountryName.text = country.toString()
            // The flag drawable is looked up by name from the country code, trimmed of spaces and
            // control characters and lowercased, e.g. " DE " resolves "drawable/de" in the app
            // package.
            binding.imageFlag.setImageResource(itemView.context.resources.getIdentifier(
                    "drawable/${country.countryCode.trim { it <= ' ' }.lowercase(Locale.getDefault())}",
                    null,
                    itemView.context.packageName))
        }
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        Logger.log("Element $position")
        val item = filteredItems[position]
        holder.bind(item)
    }

    private fun handleItemClick(
        application: CountryAdapter,
        holder: CountryViewHolder,
        view: View
    ) {
        // A click while the row has no position (NO_POSITION during a filter change) is ignored.
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) return
        // Reads filteredItems at the holder's current position so the callback gets the country
        // visible in that row after filtering.
        application.mCallback.onCountrySelected(filteredItems[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val holder = CountryViewHolder(
            CountryItemBinding.inflate(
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
    }

    override fun getItemCount(): Int {
        return filteredItems.size
    }

    interface CountrySelectListener {
        fun onCountrySelected(country: CountryDialCode)
    }
}
