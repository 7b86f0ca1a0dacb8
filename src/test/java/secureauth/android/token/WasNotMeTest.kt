package secureauth.android.token

import android.Manifest.permission
import android.app.Application
import android.app.KeyguardManager
import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.soldenix.common.AccepttoFirebaseMessagingService
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.splash.SplashActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.camera.CameraFeed
import stubs.server.AppServer

/** "Was not me" on a cloud account's sign-in request. */
@RunWith(RobolectricTestRunner::class)
class WasNotMeTest {
    /**
     * The server writes its enrolment QR images under target/qr, and the camera reads the path it
     * returns from there.
     */
    private val server = AppServer.start(0).apply { setQrDir(File("target/qr").toPath()) }
    private val app = AppDriver()

    @After
    fun tearDown() = server.stop()

    private fun admin(op: String, vararg fields: Pair<String, String>) = AppDriver.admin(server, op, *fields)

    @Test
    fun wasNotMeDeclinesTheCloudRequest() {
        val messaging = Robolectric.buildService(AccepttoFirebaseMessagingService::class.java).create().get()
        // The push token is set before enrolment; the server's queued pushes are looked up by it
        // at the request below.
        messaging.onNewToken("fcm-1")
        val enrolment = admin("cloud_enrollment", "account" to "carol@example.com")
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context).grantPermissions(permission.CAMERA)
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true) // a phone with a screen lock
        app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        // no camera under Robolectric: the camera stand-in shows the server's QR image to the scanner
        CameraFeed.show(File(enrolment.get("qr_png").asString))
        assertTrue(app.follow(MainActivity::class.java) is MainActivity)

        val request = admin("cloud_request", "account" to "carol@example.com", "was_not_me" to "true")
        val push = admin("pushes")[request["push_token"].asString].asJsonArray.single().asJsonObject
        // No Firebase delivery under Robolectric: the push the server queued is handed to the service.
        messaging.onMessageReceived(RemoteMessage(bundleOf("from" to "fcm", *push.entrySet().map { it.key to it.value.asString }.toTypedArray())))
        // the service opens the request's screen from a background thread: wait until it shows
        app.followUntil { "Was not me" in app.texts() }
        app.activity().findViewById<View>(R.id.btn_decline).performClick()
        // getLatestDialog() is null until a dialog shows, hence the null-safe wait before the
        // click.
        app.settleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.textBlock) != null }
        // the "was not me" choice sits in a bottom sheet dialog over the request
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textBlock).performClick()
        app.settleUntil { "Request was declined" in app.texts() }
        assertTrue(app.texts().toString(), "Request was declined" in app.texts())
        // single() fails unless exactly one request reached the server.
        val answered = admin("state").getAsJsonObject("cloud").getAsJsonArray("push_requests").single().asJsonObject
        // "Was not me" is expected to be stored as status "fraud" with the answer "denied".
        assertEquals(answered.toString(), "fraud", answered["status"].asString)
        assertEquals("denied", answered.getAsJsonObject("answer")["response"].asString)
    }
}
