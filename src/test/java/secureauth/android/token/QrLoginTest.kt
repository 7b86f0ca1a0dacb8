package secureauth.android.token

import android.Manifest
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.camera.CameraFeed
import stubs.server.AppServer
import java.awt.image.BufferedImage
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class QrLoginTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server, which tearDown
     * stops.
     */
    private val server = AppServer.start(0)
    private val app = AppDriver()

    @After
    fun tearDown() = server.stop()

    private fun admin(path: String, vararg fields: Pair<String, String>) = AppDriver.admin(server, path, *fields)

    private fun qrImage(text: String): File {
        // The QR code is encoded into a 400×400 module matrix, which is drawn pixel for pixel
        // below.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        val image = BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB)
        // A set module is drawn black (0) and a clear one white (0xFFFFFF). For example, a true
        // matrix[3, 7] gives a black pixel at (3, 7).
        for (x in 0 until 400) for (y in 0 until 400) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        return File.createTempFile("qr-code", ".png").also { ImageIO.write(image, "png", it) }
    }

    /**
     * Holds the image in front of the camera (the stand-in is fed from the file) and lets its frames be decoded on their
     * own thread until [done]; returns what the screen shows then.
     */
    private fun scan(image: File, done: (List<String>) -> Boolean): List<String> {
        CameraFeed.show(image)
        app.settleUntil { done(app.texts()) }
        return app.texts().also { app.settle() }
    }

    @Test
    fun loginQrSignsTheWebChannelIn() {
        // The camera permission is granted before the scanner opens from the main screen.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        val code = admin("invitation", "email" to "ann@example.com")["code"].asString
        AppDriver.register(code)
        val screen = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java)
        assertTrue(screen.javaClass.name, screen is MainActivity)
        screen.findViewById<View>(R.id.action_qrcode).performClick()
        app.settle()

        val invalid = app.activity().getString(R.string.base_qrcode_error_qr_code_invalid)
        // Plain text is not in the app's QR format, so the app's own "invalid" string is shown.
        assertTrue(invalid in scan(qrImage("hello there")) { invalid in it })
        // This payload is Base64 JSON in the expected shape but names a channel the server does
        // not know. It gets a different message from the plain-text case.
        val unknown = Base64.getEncoder().encodeToString("""{"app_uid":"x","channel":"nope"}""".toByteArray())
        assertTrue("QR code is not valid or has expired" in scan(qrImage(unknown)) { "QR code is not valid or has expired" in it })

        val channel = admin("qr_channel", "application" to "Web portal")
        val channels = { admin("state")["qr_channels"].asJsonArray }
        // The wait ends on the server's channel state, not on the screen, since that state is what
        // the scan must change.
        scan(File(channel["qr_png"].asString)) { channels().single().asJsonObject["status"].asString == "logged_in" }
        val state = channels().single().asJsonObject
        assertEquals("logged_in", state["status"].asString)
        // The channel must be signed in with the pairing uid of the one paired account.
        assertEquals(admin("state")["accounts"].asJsonArray.single().asJsonObject["pairing_uid"], state["pairingUid"])
    }
}
