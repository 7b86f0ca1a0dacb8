/*
 * Shows a list of local preference flags, each a checkable row, and saves a row's checked state
 * whenever that row is clicked. populateFlags reads each flag's current value from AppPrefs local
 * prefs into a list, and setupList binds that list to the RecyclerView. The click callback then
 * looks up the same list by position to find the row's key. Clicking the localization-key flag
 * also rebuilds the screen.
 */
package com.soldenix.common.ui.about

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.accountlist.SimpleListAdapter
import app.ui.binding.LocalFlagsBinding
import app.util.lazyFactory
import com.soldenix.common.Constants2
import com.soldenix.common.model.LocalFlag
import com.soldenix.common.model.SimpleListItemHeader
import com.soldenix.common.model.SimpleListItemInterface
import com.soldenix.common.ui.BaseActivity
import prefs.AppPrefs
import prefs.PrefsStore

class LocalFlagActivity : BaseActivity() {
    private val binding by lazyFactory { LocalFlagsBinding.inflate(layoutInflater) }

    override var showFlavorTag: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews(binding.container)

        setupToolbar(true, "LOCAL FLAGS", true)

        populateFlags()
    }

    private fun populateFlags() {
        val flags = mutableListOf<SimpleListItemInterface>()

        // The list given to the adapter is the same list the click handler indexes, so adapter
        // positions count this header as well.
        flags.add(SimpleListItemHeader(null))

        val appPrefs = AppPrefs.instance

        // Each LocalFlag pairs a preference key, a display label and the value currently held in
        // local prefs, so the rows open showing the stored state.
        flags.add(LocalFlag(
            "LOCAL_PREF_WORKSTATION_SHOW_AUTO_UNLOCK_SHORTCUT",
            "Workstation - Show AUTO Unlock",
            appPrefs.localPrefs.isWorkstationAutoUnlockShortcutShown)
        )
        flags.add(LocalFlag(
            "LOCAL_PREF_DASHBOARD_SHIELD_V1",
            "Dashboard - Force Shield v1.0",
            appPrefs.localPrefs.isDashboardShieldEnabled)
        )
        flags.add(LocalFlag(
            "LOCAL_PREF_SHOW_LOCALIZATION_KEY",
            "Show Localization Keys",
            appPrefs.localPrefs.isLocalizationKeyShown)
        )

        // The guide flag is listed only when Constants2.DEFAULT_FLAG is true.
        if (Constants2.DEFAULT_FLAG) {
            flags.add(LocalFlag(
                "LOCAL_PREF_FORCE_SHOW_GUIDE_NEXT_OPENING",
                "Force GuideScreen next opening",
                appPrefs.localPrefs.isForceShowGuideNextOpening)
            )
        }

        setupList(flags)
    }

    private fun setupList(flags: List<SimpleListItemInterface>) {
        binding.rvFlags.layoutManager = LinearLayoutManager(this)
        binding.rvFlags.adapter = SimpleListAdapter(flags) { position ->
            // An enabled flag is stored, a disabled one is cleared from the preferences
            val local = flags[position] as LocalFlag
            if (local.checked)
                PrefsStore.put(local.id, local.checked)
            else
                PrefsStore.remove(local.id)

            // Showing localization keys changes visible text, so recreate() reloads the activity
            // to redraw its labels; when DEFAULT_FLAG is set, a second key is written with the
            // same value.
            if (local.id == "LOCAL_PREF_SHOW_LOCALIZATION_KEY") {
                if (Constants2.DEFAULT_FLAG) {
                    PrefsStore.put("LOCAL_PREF_SHOW_LOCALIZATION_TOOGLE_BUTTON", local.checked)
                }
                recreate()
            }
        }
    }
}
