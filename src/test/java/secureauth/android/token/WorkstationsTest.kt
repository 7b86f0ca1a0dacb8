package secureauth.android.token

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.splash.SplashActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.camera.CameraFeed
import stubs.server.AppServer
import stubs.server.Crypto

@RunWith(RobolectricTestRunner::class)
class WorkstationsTest {
    private val app = AppDriver()
    private val server = AppServer.start(0)

    @After
    fun tearDown() = server.stop()

    private fun serverWorkstations() =
        AppDriver.admin(server, "state").getAsJsonArray("workstations")

    private fun qr(text: String): File = File.createTempFile("workstation", ".png").also { png ->
        val m = com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 400, 400)
        val img = java.awt.image.BufferedImage(400, 400, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 400) for (y in 0 until 400) img.setRGB(x, y, if (m[x, y]) 0 else 0xffffff)
        javax.imageio.ImageIO.write(img, "png", png)
    }

    /**
     * The QR carries the workstation's id, name, user, key and the seed its codes come from.
     */
    private val wsQr = """{"unique_workstation_id":"ws-1","device_name":"Office PC","user_name":"ann","unique_user_id":"u-1",
        "public_key":"-----BEGIN RSA PUBLIC KEY-----\nMIIBCgKCAQEA\n-----END RSA PUBLIC KEY-----","os":"Windows","totp_secret":"JBFHX9CSUMMI2IFV"}"""

    /**
     * Buttons are TextViews, so their labels are included.
     */
    private fun texts(v: View): List<String> = if (v is android.widget.TextView) listOf(v.text.toString())
        else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf()

    /**
     * The list shows the name in capitals, while the server keeps "Office PC".
     */
    private fun row(screen: Activity) = screen.findViewById<RecyclerView>(R.id.recyclerView)
        .let { list -> (0 until list.childCount).map { list.getChildAt(it) } }.first { "OFFICE PC" in texts(it) }

    private fun ws() = serverWorkstations()[0].asJsonObject

    @Test
    fun scannedWorkstationIsListedTakesCommandsAndUnpairs() {
        AppDriver.register(server.createInvitation(JsonObject().apply { addProperty("email", "ann@example.com") }).get("code").asString)
        // the pairing screens, which register() stands in for, create the key the codes are stored under
        crypto.KeyStoreManager.createKey("TOTP_AES_KEY_CBC", false)
        val main = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java)
        val openWorkstations = { main.findViewById<View>(R.id.layoutWorkstations).performClick(); app.follow() }

        // the camera is a stand-in: the lens sees a PNG of the workstation's QR
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(openWorkstations()).clickMenuItem(R.id.action_add_workstation)
        app.follow()
        CameraFeed.show(qr(wsQr))
        // The scanner screen finishes once the workstation is stored.
        app.settleUntil { app.activity().isFinishing }
        assertTrue(app.activity().isFinishing)
        val screen = openWorkstations()
        app.settleUntil { "OFFICE PC" in app.texts() }
        assertTrue(app.texts().toString(), "OFFICE PC" in app.texts())
        assertEquals("Office PC", ws().get("name").asString)
        // the row shows the code that the seed the workstation shared gives now (or in the 30 s step it was read in)
        val code = row(screen).findViewById<android.widget.TextView>(R.id.textTotpCode).text.toString()
        val step = System.currentTimeMillis() / 30_000
        // The expected code comes from the seed the server holds, for the step read and the one
        // before.
        assertTrue(code, code in listOf(step - 1, step).map { Crypto.totp(ws().get("totp_seed").asString, it) })

        row(screen).performClick()
        app.settle()
        row(screen).findViewById<View>(R.id.btnLock).performClick()
        // the code sends no unlock command: a locked row shows its lock button disabled with the "locked" label
        app.settleUntil { screen.getString(R.string.workstations_row_btn_locked) in texts(screen.window.decorView) }
        assertEquals("locked", ws().get("session_state").asString)
        val lock = row(screen).findViewById<android.widget.TextView>(R.id.btnLock)
        assertEquals(screen.getString(R.string.workstations_row_btn_locked), lock.text.toString())
        assertFalse(lock.isEnabled)
        row(screen).findViewById<View>(R.id.btnLogout).performClick()
        app.settleUntil { ws().get("session_state").asString == "logged_out" }
        assertEquals("logged_out", ws().get("session_state").asString)

        // the unlock-workstation launcher shortcut opens the main screen with its extra: a 90-second one-time window
        app.launch(MainActivity::class.java, Intent(Intent.ACTION_VIEW).putExtra("ARG_UNLOCK_WORKSTATION_90SEC", "ARG_UNLOCK_WORKSTATION_90SEC"))
        // This is null until the shortcut's request sets the credential-provider policy.
        val policy = { AppDriver.admin(server, "state").getAsJsonArray("users")[0].asJsonObject.getAsJsonObject("policies")?.getAsJsonObject("credential_provider") }
        app.settleUntil { policy()?.get("time_limited_one_time")?.asBoolean == true }
        // It is non-null once the wait above has ended.
        val window = policy()!!
        assertTrue(window.toString(), window.get("time_limited_enabled").asBoolean && window.get("time_limited_one_time").asBoolean)

        val current = openWorkstations() as FragmentActivity
        row(current).findViewById<View>(R.id.btnSettings).performClick()
        app.settle()
        // The settings sheet is the last child of the screen's single fragment.
        current.supportFragmentManager.fragments.single().childFragmentManager.fragments.last().requireView()
            .findViewById<View>(R.id.tv_unpair).performClick()
        app.settleUntil { !ws().get("paired").asBoolean }
        assertFalse(ws().get("paired").asBoolean)
        openWorkstations()
        assertFalse(app.texts().toString(), "OFFICE PC" in app.texts())

        // the first list still shows the workstation the server no longer knows
        row(screen).findViewById<View>(R.id.btnLock).performClick()
        app.settleUntil { screen.getString(R.string.offline_view_server_offline) in texts(screen.window.decorView) }
        // The lock from the old list adds no fourth command, since the server no longer has the
        // workstation paired.
        assertEquals(listOf("lock", "logout", "unpair"), ws().getAsJsonArray("commands").map { it.asString })
        assertTrue(screen.getString(R.string.offline_view_server_offline) in texts(screen.window.decorView))
    }
}
