package secureauth.android.token

import android.Manifest.permission
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Looper
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import app.account.SdkFacade
import app.behavior.BehaviorManager
import app.sensing.SensingFacade
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import prefs.AppPrefs
import prefs.PrefsStore
import stubs.keystore.AndroidKeyStoreProvider
import stubs.server.AppServer
import sync.SyncScheduler
import us.bravora.solrato.jobs.worker.SolratoServerWorker

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TelemetryTest {
    private lateinit var server: AppServer
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        server = AppServer.start(0)
        runBlocking {
            SdkFacade.initialize(app, object : app.logging.Logger {
                override fun log(tag: String, message: String) = Unit
            })
        }
    }

    @After
    fun tearDown() = server.stop()

    private fun admin(path: String, body: JsonObject = JsonObject()): JsonObject {
        val http = URL(server.baseUrl() + "admin/" + path).openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.outputStream.use { it.write(body.toString().toByteArray()) }
        return http.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
    }

    private fun serverAccount() = admin("state").getAsJsonArray("accounts")[0].asJsonObject

    private fun scheduledFetch() = serverAccount().get("silent_push")?.takeIf { it.isJsonObject }

    private fun <T : Any> await(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
        }
    }

    private fun count(sql: String): Int {
        val file = app.getDatabasePath("solrato_" + SensingFacade.getStatus().userId)
        if (!file.exists()) return -1
        // the file can exist before Room has created its tables
        return runCatching {
            SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) }
            }
        }.getOrDefault(-1)
    }

    @Test
    fun readingsAreStoredAndSentOnlyOnceLocationIsAllowed() {
        val code = server.createInvitation(JsonObject().apply { addProperty("email", "tia@example.com") }).get("code").asString
        assertTrue(SdkFacade.register(
            qrCode = code, os = "android", appVersion = "1", deviceModel = "Robolectric", deviceBrand = "Android",
            osVersion = "15", packageName = "secureauth.android.token", serverUrl = "https://unused.invalid", appKey = "mfa"
        ).blockingGet().success)
        val account = SdkFacade.primaryAccount!!
        admin("settings", JsonObject().apply {
            addProperty("pairing_uid", account.pairingUId)
            add("settings", JsonObject().apply { addProperty("isEnableTrack", true) })
        })
        val settings = SdkFacade.getSettingsResponse(account).blockingGet().data
        runBlocking { SdkFacade.updateUserSettings(account, settings) }
        SdkFacade.saveUserSettings(settings)
        PrefsStore.init(app)
        AppPrefs.setSolratoOptIn(true, account.pairingUId)
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
        BehaviorManager.initialize(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val workers = { WorkManager.getInstance(app).getWorkInfosByTag(SolratoServerWorker::class.java.name).get() }

        BehaviorManager.requestLocationPermissions(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(SensingFacade.isActive())
        assertTrue(workers().isEmpty())
        assertEquals(null, scheduledFetch())

        shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION,
            permission.ACCESS_BACKGROUND_LOCATION)
        BehaviorManager.requestLocationPermissions(activity)
        assertTrue(SensingFacade.isActive())
        await("the location fetch scheduled on the server") { scheduledFetch() }
        await("the sync worker enqueued") { workers().takeIf { it.size == 1 } }

        val scan = ScanResult().apply { SSID = "cafe-guest"; BSSID = "02:00:00:00:00:01"; timestamp = 1234L }
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setScanResults(listOf(scan))
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true))
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
            .putExtra(BatteryManager.EXTRA_SCALE, 100))
        val ssid = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest("cafe-guest".toByteArray()), Base64.DEFAULT)
        await("stored readings") {
            true.takeIf { count("SELECT count(*) FROM WifiEntityRoom WHERE ssdi = '$ssid'") == 1 &&
                count("SELECT count(*) FROM BatteryEntityRoom WHERE level = 42 AND scale = 100") == 1 }
        }

        // tracking re-enqueues the sync each time it starts (MainActivity.onResume); that run sends what is stored
        SyncScheduler.enqueuePeriodicWork()
        val sent = await("behaviour data on the server") {
            serverAccount().getAsJsonArray("behavior_data").map { it.asJsonObject["anonymous_behavior_data"].asJsonObject }
                .firstOrNull { data -> data["type_wifi"].asJsonArray.any { it.asJsonObject["ssdi"].asString == ssid } }
        }
        assertEquals(sent.toString(), 1, sent["type_wifi"].asJsonArray.size())
        await("sent readings removed from the store") { true.takeIf { count("SELECT count(*) FROM WifiEntityRoom") == 0 } }
    }
}
