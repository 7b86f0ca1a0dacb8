package secureauth.android.token

import android.Manifest.permission
import android.app.Application
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import app.account.SdkFacade
import app.sensing.SensingFacade
import app.totp.convert.FragmentId
import com.google.gson.JsonObject
import com.soldenix.common.ui.EmptyActivity
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.splash.SplashActivity
import com.soldenix.solrato.ui.miranasecrets.SolratoSecretsActivity
import java.security.MessageDigest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.AppServer
import sync.SyncScheduler
import us.bravora.solrato.jobs.worker.SolratoServerWorker

@RunWith(RobolectricTestRunner::class)
class TelemetryTest {
    private val server = AppServer.start(0)
    private val app = AppDriver()
    private val context: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = server.stop()

    private fun admin(path: String, body: JsonObject = JsonObject()): JsonObject {
        return AppDriver.admin(server, path, body)
    }

    private fun serverAccount() = admin("state").getAsJsonArray("accounts")[0].asJsonObject

    // a one-off fetch (enabled false) is asked for while tracking is off; tracking schedules the repeating one
    private fun scheduledFetch() = serverAccount().get("silent_push")?.takeIf { it.isJsonObject && it.asJsonObject["enabled"].asBoolean }

    /**
     * This polls for up to 60 seconds (60_000 ms) of wall-clock time, settling the app on each
     * pass. It returns the first non-null value, or throws with [what] in the message.
     */
    private fun <T : Any> await(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            app.settle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        }
    }

    private fun count(sql: String): Int {
        val file = context.getDatabasePath("solrato_" + SensingFacade.getStatus().userId)
        // -1 means "not there yet". It never equals a count being waited for.
        if (!file.exists()) return -1
        // the file can exist before Room has created its tables
        return runCatching {
            SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) }
            }
        }.getOrDefault(-1)
    }

    /** The Location Trust screen, opened as the account screen's row opens it. */
    private fun locationTrust() = app.launch(EmptyActivity::class.java, Intent(context, EmptyActivity::class.java)
        .putExtra("param_fragment", FragmentId.FRAG_SOLRATO).putExtra("param_toolbar", true)
        .putExtra("param_bundle", Bundle().apply { putParcelable("ARG_MENU_ITEM_ACCOUNT", SdkFacade.primaryAccount) }))

    @Test
    fun readingsAreStoredSentAndShownOnlyOnceLocationIsAllowed() {
        app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        val invitation = JsonObject().apply {
            addProperty("email", "tia@example.com")
            // isDebugMode is needed for the long press on the switch further down.
            add("settings", JsonObject().apply { addProperty("isEnableTrack", true); addProperty("isDebugMode", true) })
        }
        AppDriver.register(admin("invitation", invitation)["code"].asString)
        assertTrue(app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java) is MainActivity)
        // Sync workers are found by the tag of the worker class name.
        val workers = { WorkManager.getInstance(context).getWorkInfosByTag(SolratoServerWorker::class.java.name).get() }

        // opting in with location denied: nothing runs, and the screen's authorise row asks to enable location
        var trust = locationTrust()
        trust.findViewById<SwitchCompat>(R.id.switchSolrato).isChecked = true
        app.settle()
        trust.findViewById<View>(R.id.btnAuthorize).performClick()
        app.settle()
        assertEquals(context.getString(R.string.solrato_snackbar_permission_enable_location), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertFalse(SensingFacade.isActive())
        assertTrue(workers().isEmpty())
        assertEquals(null, scheduledFetch())

        // allowed: the next start of the main screen starts tracking
        shadowOf(context).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION,
            permission.ACCESS_BACKGROUND_LOCATION)
        app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java)
        assertTrue(SensingFacade.isActive())
        await("the location fetch scheduled on the server") { scheduledFetch() }
        // Exactly one sync worker must be queued. A second queued copy keeps this waiting until it
        // times out.
        await("the sync worker enqueued") { workers().takeIf { it.size == 1 } }

        val scan = ScanResult().apply { SSID = "cafe-guest"; BSSID = "02:00:00:00:00:01"; timestamp = 1234L }
        shadowOf(context.getSystemService(Context.WIFI_SERVICE) as WifiManager).setScanResults(listOf(scan))
        context.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true))
        context.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
            .putExtra(BatteryManager.EXTRA_SCALE, 100))
        // The SSID is stored as Base64 of its SHA-256 digest. Base64.DEFAULT ends the text with a
        // newline, so the query matches only a value encoded the same way.
        val ssid = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest("cafe-guest".toByteArray()), Base64.DEFAULT)
        await("stored readings") {
            // Each reading must be stored exactly once.
            true.takeIf { count("SELECT count(*) FROM WifiEntityRoom WHERE ssdi = '$ssid'") == 1 &&
                count("SELECT count(*) FROM BatteryEntityRoom WHERE level = 42 AND scale = 100") == 1 }
        }
        // in debug mode a long press on the switch opens the stored-data screen
        locationTrust().findViewById<View>(R.id.switchSolrato).performLongClick()
        val secrets = app.follow()
        assertTrue(secrets.javaClass.name, secrets is SolratoSecretsActivity)
        // it shows the store's anonymous id and its count of location records (no fix is given here)
        val shown = listOf(SensingFacade.getStatus().anonymous_user_id.toString(), "0 " + context.getString(R.string.solrato_secrets_records_count))
        app.settleUntil { app.texts().containsAll(shown) }
        assertTrue(app.texts().toString(), app.texts().containsAll(shown))

        // tracking re-enqueues the sync each time it starts (MainActivity.onResume); that run sends what is stored
        SyncScheduler.enqueuePeriodicWork()
        val sent = await("behaviour data on the server") {
            serverAccount().getAsJsonArray("behavior_data").map { it.asJsonObject["anonymous_behavior_data"].asJsonObject }
                .firstOrNull { data -> data["type_wifi"].asJsonArray.any { it.asJsonObject["ssdi"].asString == ssid } }
        }
        // Only the one scanned network is sent.
        assertEquals(sent.toString(), 1, sent["type_wifi"].asJsonArray.size())
        // Sent readings are removed: the Wi-Fi table must end empty.
        await("sent readings removed from the store") { true.takeIf { count("SELECT count(*) FROM WifiEntityRoom") == 0 } }

        // the trust map shows the level the server computed from what it received
        trust = locationTrust()
        // The level page is loaded from data rather than from a URL.
        val page = await("the level page") { shadowOf(trust.findViewById<WebView>(R.id.webViewLoa)).lastLoadDataWithBaseURL }
        assertTrue(page.data, "1 behaviour sample(s) received" in page.data)
    }
}
