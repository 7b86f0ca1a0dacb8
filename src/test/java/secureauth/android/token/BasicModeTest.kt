package secureauth.android.token

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.dashboard.audit.DashboardItemAdapter
import com.google.gson.JsonObject
import com.soldenix.basic.BasicModeActivity
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.common.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.camera.CameraFeed
import stubs.server.AppServer
import java.io.File
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class BasicModeTest {
    private lateinit var server: AppServer
    private val app = AppDriver()
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    private fun admin(path: String, vararg fields: Pair<String, Any>): JsonObject {
        val body = JsonObject().apply {
            addProperty("email", "ann@example.com")
            fields.forEach { (k, v) -> if (v is JsonObject) add(k, v) else addProperty(k, v.toString()) }
        }
        return AppDriver.admin(server, path, body)
    }

    @Before
    fun setUp() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // The active network is given the internet capability, so any connectivity check sees the
        // device as online.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        server = AppServer.start(0)
        val code = server.createInvitation(JsonObject().apply { addProperty("email", "ann@example.com") }).get("code").asString
        AppDriver.register(code)
        // Basic mode is switched on at the server after registration and before the app starts.
        admin("settings", "settings" to JsonObject().apply { addProperty("isEnableBasicMode", true) })
    }

    @After
    fun tearDown() = server.stop()

    /** RFC 6238's SHA-1 six-digit code of a raw key, for the current or the previous 30-second step. */
    private fun rfc6238(key: String, back: Long = 0): String {
        // Steps are 30 seconds long. For example, 95_000 ms gives step 3, and back = 1 gives step
        // 2.
        val step = System.currentTimeMillis() / 30_000 - back
        // The key is the string's own bytes with no Base32 decoding, so callers pass the raw key,
        // not the seed sent to the server.
        val h = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.toByteArray(), "RAW")) }
            .doFinal(ByteBuffer.allocate(8).putLong(step).array())
        // The low 4 bits of the last byte of the 20-byte SHA-1 pick an offset from 0 to 15. o + 3
        // is at most 18, so it stays in range.
        val o = h[19].toInt() and 0xf
        // Masking the top byte with 0x7f keeps the 31-bit value non-negative before the modulo.
        val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
            ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        // Short results are left-padded, so 42 becomes "000042".
        return (bin % 1_000_000).toString().padStart(6, '0')
    }

    private fun qr(text: String): File = File.createTempFile("otpauth", ".png").also { png ->
        val m = com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300)
        val img = java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB)
        // A set module is drawn black (0) and every other pixel white.
        for (x in 0 until 300) for (y in 0 until 300) img.setRGB(x, y, if (m[x, y]) 0 else 0xffffff)
        javax.imageio.ImageIO.write(img, "png", png)
    }

    /**
     * The list is depth-first, with each view before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    /**
     * single throws on zero or several matches, so each name or application value must be unique
     * in the server state.
     */
    private fun serverState(kind: String, key: String, value: String) =
        admin("state")[kind].asJsonArray.map { it.asJsonObject }.single { it[key].asString == value }

    @Test
    fun basicDashboardListsTheRequestAndWorkstationAndActsOnThem() {
        admin("request", "application" to "Payroll")
        admin("workstation", "name" to "Desk PC", "totp_seed" to "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ")

        val screen = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), BasicModeActivity::class.java)
        assertTrue(screen.javaClass.name, screen is BasicModeActivity)

        // The toolbar's QR button opens the scanner; the camera is a stand-in: the lens sees a PNG of a web code's QR.
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        // This is the first ImageButton whose parent is the Toolbar, in depth-first order.
        views(screen.window.decorView).first { it is ImageButton && it.parent is Toolbar }.performClick()
        app.settle()
        CameraFeed.show(qr("otpauth://totp/Shop:ann@shop?secret=O5TWER8MFZBXTEUNSXRHM77SMCBGT83T&issuer=Shop"))

        // the scanner closes, and the dashboard lists the scanned code
        app.settleUntil { (screen.findViewById<RecyclerView>(R.id.rcl_logs)?.adapter as DashboardItemAdapter?)?.currentList.orEmpty()
            .any { it is BasicDashboardItem.WebTotp && it.totp?.title == "Shop" } }
        val list = screen.findViewById<RecyclerView>(R.id.rcl_logs)
        val items = (list.adapter as DashboardItemAdapter).currentList
        // These positions come from one snapshot, and rows are fetched by position later, so the
        // list order must not change meanwhile.
        val request = items.indexOfFirst { it is BasicDashboardItem.Mfa && it.auditLog.application == "Payroll" }
        val desk = items.indexOfFirst { it is BasicDashboardItem.Workstation && it.workstation.name == "Desk PC" }
        val shop = items.indexOfFirst { it is BasicDashboardItem.WebTotp && it.totp?.title == "Shop" }
        assertTrue(app.texts().toString(), shop >= 0)
        fun row(index: Int): View {
            // A view holder exists only for a bound row, so the list scrolls there first.
            // Otherwise findViewHolderForAdapterPosition returns null and !! throws.
            list.scrollToPosition(index)
            app.settle()
            return list.findViewHolderForAdapterPosition(index)!!.itemView
        }
        // A tap on a code's row copies its current one-time code.
        fun copied(index: Int, key: String) {
            row(index).performClick()
            app.settle()
            val code = context.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text.toString()
            // The previous step is also accepted, so a code copied just before a 30-second
            // boundary still matches.
            assertTrue(code, code == rfc6238(key) || code == rfc6238(key, 1))
        }
        copied(shop, "webcodeseed-for-shop")
        copied(desk, "12345678901234567890")

        // A long press opens its sheet; Lock locks it at the server.
        row(desk).performLongClick()
        app.settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_lock).performClick()
        // The assertion repeats the check, so the test fails here if the state never changed.
        app.settleUntil { serverState("workstations", "name", "Desk PC")["session_state"].asString == "locked" }
        assertEquals("locked", serverState("workstations", "name", "Desk PC")["session_state"].asString)

        // Accept answers the pending request.
        row(request).findViewById<View>(R.id.btn_authenticate).performClick()
        app.settleUntil { serverState("audit_logs", "application", "Payroll")["status"].asString == "approved" }
        assertEquals("approved", serverState("audit_logs", "application", "Payroll")["status"].asString)
    }
}
