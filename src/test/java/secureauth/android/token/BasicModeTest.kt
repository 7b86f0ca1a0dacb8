package secureauth.android.token

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import app.account.SdkFacade
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.soldenix.basic.BasicModeActivity
import com.soldenix.common.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import stubs.server.AppServer
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class BasicModeTest {
    private lateinit var server: AppServer
    private val app = AppDriver()

    private fun admin(path: String, body: JsonObject): JsonObject {
        val connection = URL(server.baseUrl() + "admin/" + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        return connection.inputStream.reader().use { JsonParser.parseReader(it).asJsonObject }
    }

    @Before
    fun setUp() {
        ShadowLog.stream = System.out
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        server = AppServer.start(0)
        val code = server.createInvitation(JsonObject().apply { addProperty("email", "ann@example.com") }).get("code").asString
        assertTrue(SdkFacade.register(qrCode = code, os = "android", appVersion = "1", deviceModel = "Robolectric",
            deviceBrand = "Android", osVersion = "15", packageName = "secureauth.android.token",
            serverUrl = "https://unused.invalid", appKey = "mfa").blockingGet().success)
        admin("settings", JsonObject().apply {
            addProperty("email", "ann@example.com")
            add("settings", JsonObject().apply { addProperty("isEnableBasicMode", true) })
        })
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun startEndsOnTheBasicDashboard() {
        admin("request", JsonObject().apply { addProperty("email", "ann@example.com"); addProperty("application", "Payroll") })
        admin("workstation", JsonObject().apply { addProperty("email", "ann@example.com"); addProperty("name", "Desk PC") })
        val screen = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        println("SCREEN " + screen.javaClass.name + " " + app.texts())
        assertTrue(screen.javaClass.name, screen is BasicModeActivity)
    }
}
