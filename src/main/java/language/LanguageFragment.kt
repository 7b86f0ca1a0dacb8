/*
 * Shows the available languages in a recycler view. When a row is tapped, it stores that
 * language's country code in preferences, reloads the localized strings and restarts the activity
 * so the choice takes effect.
 */
package language

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.accountlist.LanguageListAdapter
import app.ui.binding.LanguagesBinding
import navigation.ActivityNavigator
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import prefs.AppPrefs
import secureauth.android.token.R

class LanguageFragment : BaseFragment(R.layout.fragment_language) {
    private val binding by viewBinding(LanguagesBinding::bind)

    private fun setUIStrings() = with(binding) {
        // The header title is the resource string passed through LocalizedStrings.string.
        header.binding.tvHeader.text = LocalizedStrings.string(getString(R.string.language_section))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUIStrings()
        val languages = LocalizedStrings.languages
        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(context)
            adapter = LanguageListAdapter(languages) { position ->
                AppPrefs.setLanguageId(languages[position].locale.country)
                LocalizedStrings.load()
                // The restart is skipped if the fragment has no activity.
                activity?.let { ActivityNavigator.restart(it) }
            }
        }
    }

    companion object {
        fun newInstance() = LanguageFragment()
    }
}
