/*
 * Lists languages by name and shows a check mark only on the row whose locale country, lowercased,
 * equals the language id stored in AppPrefs. A tap reports the row's adapter position to the
 * callback. The adapter never writes the stored id itself, so the mark moves only after the stored
 * id changes and the rows are bound again.
 */
package app.accountlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.DynamicMenuBinding
import com.soldenix.common.localization.Language
import prefs.AppPrefs
import secureauth.android.token.R

class LanguageListAdapter(
    private val languages: List<Language>,
    private val onItemClick: (position: Int) -> Unit
) :
    RecyclerView.Adapter<LanguageListAdapter.LanguageViewHolder>() {

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.bindLanguage(languages[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val binding = DynamicMenuBinding.inflate(
            LayoutInflater.from(parent.context)
            , parent, false
        )
        return LanguageViewHolder(binding, onItemClick)

    }

    override fun getItemCount(): Int = languages.size

    inner class LanguageViewHolder(
        private val binding: DynamicMenuBinding,
        onItemClicked: (Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        private val context: Context = itemView.context
        /**
         * Runs once per holder, not per bind. It hides the right and trailing images and loads the
         * check icon, so bindLanguage only has to switch the icon's visibility.
         */
        init {
            binding.imageRightAccessory.visibility = View.GONE
            binding.imageTrailing.visibility = View.GONE

            binding.imageLeftAccessory.setImageDrawable(
                ContextCompat.getDrawable(
                    context, R.drawable.ic_check_circle
                )
            )

            itemView.setOnClickListener {
                // The position is read at tap time, so it follows moves. While the row is being
                // removed it can be RecyclerView.NO_POSITION (-1), and that value is passed on
                // unchanged.
                onItemClicked(bindingAdapterPosition)
            }
        }

        fun bindLanguage(language: Language) {
            binding.title.text = language.name

            // Only the country part of the locale is compared. For example, a locale with country
            // "DE" shows the mark when the stored id is "de".
            binding.imageLeftAccessory.visibility =
                if (AppPrefs.instance.languageId == language.locale.country.lowercase()) View.VISIBLE else View.GONE

        }
    }
}
