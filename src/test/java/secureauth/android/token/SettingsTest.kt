/*
 * Robolectric tests of the settings area: lock policy, devices, unpairing, deleting the device,
 * switching accounts, the basic-mode profile, applications, language, help and guide. Each test
 * pairs accounts at its own AppServer through invitations, follows from the splash to the main
 * screen, and moves by tapping visible texts. It then waits with settleUntil or followUntil on the
 * server's admin state or on SdkFacade's local accounts, and asserts afterwards. Server state is
 * fresh for each test, but the local account database and the localized strings store persist.
 * Local checks therefore test membership rather than exact lists, and the tests run in name order.
 */
package secureauth.android.token

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import app.account.SdkFacade
import com.google.gson.JsonObject
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.basic.BasicModeActivity
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.guide.GuideActivity
import com.soldenix.common.ui.help.HelpWebViewActivity
import com.soldenix.common.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.AppServer

/**
 * NAME_ASCENDING order makes aLanguageSwitchChangesTheTexts run first in the class.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SettingsTest {
    private val app = AppDriver()
    /**
     * A new server for each test, and tearDown stops it.
     */
    private val server = AppServer.start(0)
    private val context: android.content.Context get() = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = server.stop()

    /**
     * Pairs a new account for the e-mail and returns its pairing id.
     */
    private fun pair(email: String) = AppDriver.register(server.createInvitation(JsonObject().apply { addProperty("email", email) }).get("code").asString)

    private fun admin(path: String, body: JsonObject = JsonObject()): JsonObject {
        return AppDriver.admin(server, path, body)
    }

    /** The pairing ids stored on the device; the account database outlives each test of the class, so other tests' accounts may stay. */
    private fun locals() = kotlinx.coroutines.runBlocking { SdkFacade.loadAllAccounts() }.map { it.pairingUId }

    /**
     * The e-mails in the server's order, so comparisons with listOf depend on that order too.
     */
    private fun serverEmails() = admin("state").getAsJsonArray("accounts").map { it.asJsonObject["email"].asString }

    /** Taps the view showing [text] (or its nearest clickable parent) and follows what it opens. */
    private fun tap(text: String) = app.tap(text)

    /** Two paired accounts, the app started, its settings opened from the "more" tab. */
    private fun openSettings(): Activity {
        pair("ann@example.com")
        pair("bob@example.com")
        // Follows from the splash for up to about 30 s until the main screen shows.
        app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java)
        return settingsFromMoreTab()
    }

    @Test
    fun policyIsShownAndChangedOnTheServer() {
        openSettings()
        // tap returns the activity the tap leads to, here the policies screen.
        val policies = tap(app.activity().getString(R.string.settings_policies))
        val switch = policies.findViewById<android.widget.CompoundButton>(R.id.switchPolicyEnabled)!!
        // The switch must start off.
        assertEquals(false, switch.isChecked)
        // The label text is tapped, and the driver climbs to its nearest clickable parent.
        tap("Lock policy enabled")
        // bob reads the server state again on each call, and single() requires exactly one user
        // with that e-mail.
        val bob = { admin("state").getAsJsonArray("users").map { it.asJsonObject }.single { it["email"].asString == "bob@example.com" } }
        // Waits until the switch is on and the server holds a policy for bob.
        app.settleUntil { switch.isChecked && bob().getAsJsonObject("policies").entrySet().isNotEmpty() }
        assertTrue(switch.isChecked)
        // The policies object must hold exactly one entry, with lock_policy_enabled true.
        assertEquals(true, bob().getAsJsonObject("policies").entrySet().single().value.asJsonObject["lock_policy_enabled"].asBoolean)
    }

    @Test
    fun devicesAreListedAndAnUnpairedAccountIsGoneOnTheServerAndLocally() {
        val ann = pair("ann@example.com")
        val bob = pair("bob@example.com")
        val main = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java) as MainActivity
        tap(app.activity().getString(R.string.profile_devices))
        // Matches a row whose text ends with a bullet, a space and the paired label.
        val paired = { app.texts().any { it.endsWith("\u2022 " + app.activity().getString(R.string.devices_paired)) } }
        app.settleUntil(paired)
        assertTrue(app.texts().toString(), paired())
        // Launches the main screen again with its original intent to get back from the devices
        // list.
        app.launch(MainActivity::class.java, main.intent)
        (app.activity() as MainActivity).binding.contentContainer.bottomNavigation.selectedItemId = R.id.action_more
        app.settle()
        tap(app.activity().getString(R.string.bottom_item_settings))
        tap("bob@example.com")
        tap("Remove account")
        // Removing the account asks for confirmation, and the unpair button confirms it.
        tap(app.activity().getString(R.string.settings_bottom_sheet_btn_unpair))
        // Waits until unpairing reaches both the server and the local database.
        app.settleUntil { serverEmails() == listOf("ann@example.com") && bob !in locals() }
        assertEquals(listOf("ann@example.com"), serverEmails())
        val local = locals()
        // Other tests' accounts may remain locally, so only the two ids are checked.
        assertTrue(local.toString(), ann in local && bob !in local)
    }

    @Test
    fun deleteDeviceUnpairsEachAccountOnTheServer() {
        openSettings()
        tap(app.activity().getString(R.string.settings_delete_device))
        tap(app.activity().getString(R.string.settings_bottom_sheet_delete_device_btn_reset))
        // Resetting the device must unpair every account at the server, leaving no e-mails.
        app.settleUntil { serverEmails().isEmpty() }
        assertEquals(emptyList<String>(), serverEmails())
    }

    @Test
    fun theOpenStartScreenHandlesANewIntentsPairingUid() {
        val ann = pair("ann@example.com")
        val bob = pair("bob@example.com")
        // Built directly instead of launched, so the splash stays the current screen and nothing
        // is followed.
        val start = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        // as at the first start: an account that is not the primary one is unpaired on the device
        val other = listOf(ann, bob).first { it != SdkFacade.primaryAccount?.pairingUId }
        // Sends the pairing id to the splash that is already open as a new intent.
        start.newIntent(Intent().putExtra("PARAM_PAIRING_UID", other))
        app.settleUntil { other !in locals() }
        assertFalse(locals().toString(), other in locals())
    }

    @Test
    fun switchToAccountMakesThatAccountActiveAndKeepsItPaired() {
        val ann = pair("ann@example.com")
        val bob = pair("bob@example.com")
        app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java)
        val settings = settingsFromMoreTab()
        // getActiveAccount()!! throws if no account is active. other is whichever of the two is
        // not active.
        val other = if (SdkFacade.getActiveAccount()!!.pairingUId == bob) ann else bob
        val rows = settings.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.accountRowList)!!
        // indexOfFirst returns -1 if no row holds the account, and then the view holder lookup
        // below returns null and the !! throws.
        val position = (rows.adapter as app.accountlist.AccountListAdapter).currentList.indexOfFirst { it.account.pairingUId == other }
        rows.scrollToPosition(position)
        app.settle()
        // shown throws AssertionError if the switch button is hidden or has no size.
        AppDriver.shown(rows.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.btn_switch_account)).performClick()
        app.settleUntil { SdkFacade.getActiveAccount()?.pairingUId == other }
        assertEquals(other, SdkFacade.getActiveAccount()?.pairingUId)
        val local = locals()
        // Switching must keep both accounts paired.
        assertTrue(local.toString(), ann in local && bob in local)
    }

    @Test
    fun profileInBasicModeShowsTheServersDataAndARenameReachesTheServer() {
        val connectivity = context.getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        pair("ann@example.com")
        // the profile screen is reached only from basic mode's settings (the normal settings screen hides its row)
        admin("settings", JsonObject().apply { addProperty("email", "ann@example.com"); add("settings", JsonObject().apply { addProperty("isEnableBasicMode", true) }) })
        val basic = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), BasicModeActivity::class.java)
        basic.findViewById<View>(R.id.action_settings)!!.performClick()
        app.settle()
        tap(context.getString(R.string.dashboard_item_profile))
        app.settleUntil { "ann@example.com" in app.texts() }
        assertTrue(app.texts().toString(), "ann@example.com" in app.texts())
        // The name is set and focused before the save button is tapped.
        val name = app.activity().findViewById<android.widget.EditText>(R.id.editValue)!!
        name.setText("Ann Lee")
        name.requestFocus()
        tap(context.getString(R.string.profile_edit_save_name))
        val user = { admin("state").getAsJsonArray("users").map { it.asJsonObject }.single { it["email"].asString == "ann@example.com" } }
        // Comparing the JSON text avoids asString, which Gson throws on for a JSON null. The wait
        // can therefore run while last_name is still null.
        app.settleUntil { user()["last_name"].toString() == "\"Lee\"" }
        val ann = user()
        // "Ann Lee" is expected to split into first name "Ann" and last name "Lee".
        assertEquals("Ann" to "Lee", ann["first_name"].asString to ann["last_name"].asString)
    }

    @Test
    fun applicationsAreListed() {
        pair("ann@example.com")
        // Creates an application named Payroll at the server before the app starts.
        admin("application", JsonObject().apply { addProperty("name", "Payroll") })
        val main = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java) as MainActivity
        main.binding.contentContainer.bottomNavigation.selectedItemId = R.id.action_more
        app.settle()
        tap(app.activity().getString(R.string.bottom_item_applications))
        app.settleUntil { "Payroll" in app.texts() }
        assertTrue(app.texts().toString(), "Payroll" in app.texts())
        // With an application listed, the empty-list text must not show.
        assertFalse(app.texts().toString(), app.activity().getString(R.string.applications_nodata) in app.texts())
    }

    // runs first: the strings store keeps the app context of the class's first test (one app process per test class)
    @Test
    fun aLanguageSwitchChangesTheTexts() {
        openSettings()
        // outside basic mode the settings screen has no profile row
        assertFalse(app.texts().toString(), context.getString(R.string.dashboard_item_profile) in app.texts())
        // Opens the language list by its English label.
        tap(context.getString(R.string.settings_language))
        // the stand-in server serves the Spanish strings file
        tap("Español")
        // the strings file comes from the server
        app.followUntil { LocalizedStrings.string(R.string.settings_language) == "Idioma" }
        // Opens settings again so the screen shows the new labels.
        settingsFromMoreTab()
        assertTrue(app.texts().toString(), "Ajustes" in app.texts() && "Idioma" in app.texts())
        // The English label must be gone once the texts are in Spanish.
        assertFalse(app.texts().toString(), context.getString(R.string.settings_language) in app.texts())
        tap("Idioma")
        // Tapping "Idioma" must open the list under its Spanish title.
        assertTrue(app.texts().toString(), "Idiomas" in app.texts())
        tap("English")
        // Waits until the store returns the same label as the English resource.
        app.followUntil { LocalizedStrings.string(R.string.settings_language) == context.getString(R.string.settings_language) }
        settingsFromMoreTab()
        assertTrue(app.texts().toString(), context.getString(R.string.settings_language) in app.texts())
        assertFalse(app.texts().toString(), "Idioma" in app.texts())
    }

    /** Opens the settings from the "more" tab of the main screen, by the label it shows. */
    private fun settingsFromMoreTab(): Activity {
        (app.activity() as MainActivity).binding.contentContainer.bottomNavigation.selectedItemId = R.id.action_more
        app.settle()
        // Uses the localized label, so this works in either language.
        return tap(LocalizedStrings.string(R.string.bottom_item_settings))
    }

    @Test
    fun helpAndGuideOpen() {
        openSettings()
        val help = tap(app.activity().getString(R.string.settings_help))
        // The help screen must load exactly this address in its WebView.
        assertEquals("https://www.example.com/help", shadowOf(help.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // this flavour's splash goes on to the start screen (location tracking), so the guide is opened as the splash opens it
        val guide = app.launch(GuideActivity::class.java, Intent()) as GuideActivity
        val pager = guide.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPagerGuide)!!
        // Jumps to the guide's last page, where its pair button shows.
        pager.currentItem = pager.adapter!!.itemCount - 1
        app.settle()
        // Tapping "Pair device" must lead away from the guide.
        assertFalse(tap("Pair device") is GuideActivity)
    }
}
