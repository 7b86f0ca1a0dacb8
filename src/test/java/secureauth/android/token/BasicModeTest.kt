package secureauth.android.token

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.account.SdkFacade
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
import stubs.server.AppServer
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
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        server = AppServer.start(0)
        val code = server.createInvitation(JsonObject().apply { addProperty("email", "ann@example.com") }).get("code").asString
        assertTrue(SdkFacade.register(qrCode = code, os = "android", appVersion = "1", deviceModel = "Robolectric",
            deviceBrand = "Android", osVersion = "15", packageName = "secureauth.android.token",
            serverUrl = "https://unused.invalid", appKey = "mfa").blockingGet().success)
        admin("settings", "settings" to JsonObject().apply { addProperty("isEnableBasicMode", true) })
    }

    @After
    fun tearDown() = server.stop()

    /** RFC 6238's SHA-1 code of the seed "12345678901234567890" (Base32 below) for a 30-second step. */
    private fun rfc6238(step: Long): String {
        val h = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec("12345678901234567890".toByteArray(), "RAW")) }
            .doFinal(ByteBuffer.allocate(8).putLong(step).array())
        val o = h[19].toInt() and 0xf
        val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
            ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        return (bin % 1_000_000).toString().padStart(6, '0')
    }

    private fun serverState(kind: String, key: String, value: String) =
        admin("state")[kind].asJsonArray.map { it.asJsonObject }.single { it[key].asString == value }

    @Test
    fun basicDashboardListsTheRequestAndWorkstationAndActsOnThem() {
        admin("request", "application" to "Payroll")
        admin("workstation", "name" to "Desk PC", "totp_seed" to "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ")

        val screen = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        assertTrue(screen.javaClass.name, screen is BasicModeActivity)
        val list = screen.findViewById<RecyclerView>(R.id.rcl_logs)
        val items = (list.adapter as DashboardItemAdapter).currentList
        val request = items.indexOfFirst { it is BasicDashboardItem.Mfa && it.auditLog.application == "Payroll" }
        val desk = items.indexOfFirst { it is BasicDashboardItem.Workstation && it.workstation.name == "Desk PC" }
        fun row(index: Int): View {
            list.scrollToPosition(index)
            app.settle()
            return list.findViewHolderForAdapterPosition(index)!!.itemView
        }

        // A tap copies the workstation's one-time code for its seed.
        row(desk).performClick()
        app.settle()
        val copied = context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        val step = System.currentTimeMillis() / 30_000
        assertTrue(copied, copied == rfc6238(step) || copied == rfc6238(step - 1))

        // A long press opens its sheet; Lock locks it at the server.
        row(desk).performLongClick()
        app.settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_lock).performClick()
        app.settle()
        assertEquals("locked", serverState("workstations", "name", "Desk PC")["session_state"].asString)

        // Accept answers the pending request.
        row(request).findViewById<View>(R.id.btn_authenticate).performClick()
        app.settle()
        assertEquals("approved", serverState("audit_logs", "application", "Payroll")["status"].asString)
    }
}
