/*
 * Creates and removes the app's dynamic launcher shortcuts. One is a fast-lock shortcut that opens
 * PasscodeActivity; two are workstation-unlock shortcuts that open MainActivity. The workstation
 * ones are built on a Default-dispatcher coroutine, after an account count query, and are skipped
 * when several accounts exist. Removal goes through disableShortcuts, which greys out pinned
 * copies with the disabled message and drops the dynamic entries. The bulk removal methods then
 * also clear every remaining dynamic shortcut. Shortcut ids are plain strings shared between the
 * add and remove methods, so they must match exactly.
 */
package app.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Icon
import androidx.core.content.ContextCompat
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.lock.PasscodeActivity
import app.account.db.AccountRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import secureauth.android.token.R

object ShortcutManager {
    fun addFastLockShortcut(context: Context) {
        val shortcutManager =  ContextCompat.getSystemService(context, android.content.pm.ShortcutManager::class.java)
        val intent = Intent(context, PasscodeActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            // NEW_TASK plus CLEAR_TASK starts PasscodeActivity in a fresh task, with any existing
            // activities of that task cleared. CLEAR_TASK only takes effect together with
            // NEW_TASK.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            // custom extras
            putExtra("ARG_FAST_LOCK", true)
        }

        val shortcut = ShortcutInfo.Builder(context, "FAST_LOCK")
            .apply {
                setDisabledMessage(LocalizedStrings.string(context.getString(R.string.shortcut_disabled_message)))
                setShortLabel(LocalizedStrings.string(context.getString(R.string.shortcut_fastlock_short_label)))
                setLongLabel(LocalizedStrings.string(context.getString(R.string.shortcut_fastlock_long_label)))
                setIcon(Icon.createWithResource(context, R.drawable.ic_fast_lock_shortcut))
                setIntent(intent)
                // Ranks sort ascending among this app's dynamic shortcuts, so the workstation
                // shortcuts (rank 0) come before fast lock.
                setRank(1)
                setCategories(setOf("FAST_LOCK"))
            }.build()

        // Adding a dynamic shortcut whose id already exists updates that shortcut, so repeated
        // calls do not create duplicates.
        if (shortcutManager != null) {
            shortcutManager.addDynamicShortcuts(listOf(shortcut))
        }
    }

    fun addUnlockWorkstation90SecShortcut(context: Context) {
        // The job is launched and not kept, so the function returns at once and the shortcut
        // appears only after the count query finishes.
        CoroutineScope(Dispatchers.Default).launch {
            // the shortcut is only offered while there is at most one account
            val accountsCount = AccountRepository.countAccounts()
            // A count of 0 or 1 continues on to add the shortcut; a count of 2 or more returns
            // with no change.
            if (accountsCount > 1) {
                return@launch
            }

            val shortcutManager =  ContextCompat.getSystemService(context, android.content.pm.ShortcutManager::class.java)
            val intent = Intent(context, MainActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                // custom extras
                putExtra("ARG_UNLOCK_WORKSTATION_90SEC", "ARG_UNLOCK_WORKSTATION_90SEC")
            }



            // Shares its disabled message and icon with the 6-hour variant but uses a different
            // id, so both can exist together.
            val shortcut = ShortcutInfo.Builder(context, "SHORTCUT_UNLOCK_WORKSTATION")
                .apply {
                    setDisabledMessage(LocalizedStrings.string(context.getString(R.string.shortcut_disabled_message)))
                    setShortLabel(LocalizedStrings.string(context.getString(R.string.shortcut_workstation_unlock90sec_short_label)))
                    setLongLabel(LocalizedStrings.string(context.getString(R.string.shortcut_workstation_unlock90sec_long_label)))
                    setIcon(Icon.createWithResource(context, R.drawable.ic_unlock_workstation_shortcut))
                    setIntent(intent)
                    setRank(0)
                    setCategories(setOf("MFA"))
                }.build()

            if (shortcutManager != null) {
                shortcutManager.addDynamicShortcuts(listOf(shortcut))
            }
        }
    }


    /**
     * Same flow as the 90-second variant: count accounts off the main thread, stop above one, then
     * add or update the shortcut.
     */
    fun addUnlockWorkstation6HoursShortcut(context: Context) {
        CoroutineScope(Dispatchers.Default).launch {
            // the shortcut is only offered while there is at most one account
            val accountsCount = AccountRepository.countAccounts()
            if (accountsCount > 1) {
                return@launch
            }

            val shortcutManager =  ContextCompat.getSystemService(context, android.content.pm.ShortcutManager::class.java)
            val intent = Intent(context, MainActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                // custom extras
                putExtra("ARG_UNLOCK_WORKSTATION_6HOURS", "ARG_UNLOCK_WORKSTATION_6HOURS")
            }



            // This id must match the one in removeAllShortcuts for removal to reach this shortcut.
            val shortcut = ShortcutInfo.Builder(context, "SHORTCUT_UNLOCK_WORKSTATION_6HOURS")
                .apply {
                    setDisabledMessage(LocalizedStrings.string(context.getString(R.string.shortcut_disabled_message)))
                    setShortLabel(LocalizedStrings.string(context.getString(R.string.shortcut_workstation_unlock6hours_short_label)))
                    setLongLabel(LocalizedStrings.string(context.getString(R.string.shortcut_workstation_unlock6hours_long_label)))
                    setIcon(Icon.createWithResource(context, R.drawable.ic_unlock_workstation_shortcut))
                    setIntent(intent)
                    setRank(0)
                    setCategories(setOf("MFA"))
                }.build()

            if (shortcutManager != null) {
                shortcutManager.addDynamicShortcuts(listOf(shortcut))
            }
        }
    }

    /**
     * Each id is disabled first so that pinned copies stop working and show the disabled message.
     * Then every dynamic shortcut is removed, including any not listed here.
     */
    fun removeAllShortcuts(context: Context) {
        disableShortcut(context, "ENABLE_MFA_FOR_90_SEC_ID")
        disableShortcut(context, "FAST_LOCK")
        disableShortcut(context, "SHORTCUT_UNLOCK_WORKSTATION")
        disableShortcut(context, "SHORTCUT_UNLOCK_WORKSTATION_6HOURS")
        val shortcutManager =  ContextCompat.getSystemService(context, android.content.pm.ShortcutManager::class.java)
        if (shortcutManager != null) {
            shortcutManager.removeAllDynamicShortcuts()
        }
    }

    /**
     * Only the listed ids are disabled. But removeAllDynamicShortcuts also takes the workstation
     * shortcuts off the dynamic list, while any pinned copies of them stay enabled.
     */
    fun removeMfaAndFastLockShortcuts(context: Context){
        disableShortcut(context, "ENABLE_MFA_FOR_90_SEC_ID")
        disableShortcut(context, "FAST_LOCK")
        val shortcutManager =  ContextCompat.getSystemService(context, android.content.pm.ShortcutManager::class.java)
        if(shortcutManager!=null){
            shortcutManager.removeAllDynamicShortcuts()
        }
    }

    /**
     * Re-enables a previously disabled shortcut by id; if the system service is unavailable,
     * nothing happens.
     */
    fun enableShortcut(context: Context, id: String) {
        ContextCompat.getSystemService(context, android.content.pm.ShortcutManager::class.java)
            ?.enableShortcuts(listOf(id))
    }

    fun disableShortcut(context: Context, id: String) {
        disableShortcuts(context, listOf(id))
    }

    /**
     * Disables the ids, so pinned copies show the disabled message, then removes the same ids from
     * the dynamic list. Ids that are not present are skipped by the platform calls.
     */
    fun disableShortcuts(context: Context, ids: List<String>) {
        val shortcutManager =  ContextCompat.getSystemService(context, android.content.pm.ShortcutManager::class.java)
        if (shortcutManager != null) {
            shortcutManager.disableShortcuts(ids)
        }

        if (shortcutManager != null) {
            shortcutManager.removeDynamicShortcuts(ids)
        }
    }
}
