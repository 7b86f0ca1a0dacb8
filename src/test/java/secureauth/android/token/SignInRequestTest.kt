package secureauth.android.token

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import app.account.SdkFacade
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.soldenix.common.AccepttoFirebaseMessagingService
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.AppServer
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SignInRequestTest {
    private val server = AppServer.start(0)
    private val app = AppDriver()

    @After
    fun tearDown() = server.stop()

    private fun admin(path: String, vararg fields: Pair<String, String>): JsonObject {
        val connection = URL(server.baseUrl() + "admin/" + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        val body = JsonObject().apply { fields.forEach { addProperty(it.first, it.second) } }
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        return connection.inputStream.reader().use { JsonParser.parseReader(it).asJsonObject }
    }

    @Ignore("unfinished: the dashboard list item (DashboardLoadingBinding2 > ProfileStrengthBinding) has no layout views such as imageShield, so MainActivity fails after pairing")
    @Test
    fun pushedRequestReachesTheDashboardAndANotification() {
        val messaging = Robolectric.buildService(AccepttoFirebaseMessagingService::class.java).create().get()
        messaging.onNewToken("fcm-1")
        app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        val code = admin("invitation", "email" to "ann@example.com")["code"].asString
        assertTrue(SdkFacade.register(qrCode = code, os = "android", appVersion = "1", deviceModel = "Robolectric", deviceBrand = "Android",
            osVersion = "15", packageName = "secureauth.android.token", serverUrl = "https://unused.invalid", appKey = "mfa").blockingGet().success)
        val screen = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        assertTrue(screen.javaClass.name, screen is MainActivity)

        admin("request", "email" to "ann@example.com", "message" to "Sign in to Web portal")
        val push = admin("pushes")["fcm-1"].asJsonArray.single().asJsonObject
        messaging.onMessageReceived(RemoteMessage(bundleOf("from" to "fcm", *push.entrySet().map { it.key to it.value.asString }.toTypedArray())))
        app.settle()
        val notifications = ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val shown = shadowOf(notifications).allNotifications
        assertEquals(1, shown.size)
    }
}
