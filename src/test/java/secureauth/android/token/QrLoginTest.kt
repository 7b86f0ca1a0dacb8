package secureauth.android.token

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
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
    private val server = AppServer.start(0)
    private val app = AppDriver()

    @After
    fun tearDown() = server.stop()

    private fun admin(path: String, vararg fields: Pair<String, String>) = AppDriver.admin(server, path, *fields)

    private fun qrImage(text: String): File {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        val image = BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 400) for (y in 0 until 400) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        return File.createTempFile("qr-code", ".png").also { ImageIO.write(image, "png", it) }
    }

    /** Holds the image in front of the camera (the stand-in is fed from the file) and lets its frames be decoded on their own thread. */
    private fun scan(image: File): List<String> {
        CameraFeed.show(image)
        repeat(50) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        app.settle()
        return app.texts().also { app.settle() }
    }

    @Test
    fun loginQrSignsTheWebChannelIn() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        val code = admin("invitation", "email" to "ann@example.com")["code"].asString
        AppDriver.register(code)
        val screen = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        assertTrue(screen.javaClass.name, screen is MainActivity)
        screen.findViewById<View>(R.id.action_qrcode).performClick()
        app.settle()

        assertTrue(app.activity().getString(R.string.base_qrcode_error_qr_code_invalid) in scan(qrImage("hello there")))
        val unknown = Base64.getEncoder().encodeToString("""{"app_uid":"x","channel":"nope"}""".toByteArray())
        assertTrue("QR code is not valid or has expired" in scan(qrImage(unknown)))

        val channel = admin("qr_channel", "application" to "Web portal")
        scan(File(channel["qr_png"].asString))
        val state = admin("state")["qr_channels"].asJsonArray.single().asJsonObject
        assertEquals("logged_in", state["status"].asString)
        assertEquals(admin("state")["accounts"].asJsonArray.single().asJsonObject["pairing_uid"], state["pairingUid"])
    }
}
