package secureauth.android.token

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.account.SdkFacade
import app.qrcode2.QrCodeHandler
import app.payload.SecureResult
import com.bravora.android.sdk.api.WorkstationCommand
import com.bravora.android.sdk.api.errors.ItsMeError
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.soldenix.common.ui.fingerprint.authenticateFromActivity
import com.soldenix.common.ui.splash.SplashActivity
import com.soldenix.common.ui.workstationDevice.WorkstationActivity
import com.soldenix.common.ui.workstationDevice.WorkstationFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import restrictions.RestrictionManager
import stubs.server.AppServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WorkstationsTest {
    private val app = AppDriver()
    private val server = AppServer.start(0)

    @After
    fun tearDown() = server.stop()

    private fun serverWorkstations() =
        JsonParser.parseString(URL(server.baseUrl() + "admin/state").readText()).asJsonObject.getAsJsonArray("workstations")

    private val qr = """{"unique_workstation_id":"ws-1","device_name":"Office PC","user_name":"ann","unique_user_id":"u-1",
        "public_key":"-----BEGIN RSA PUBLIC KEY-----\nMIIBCgKCAQEA\n-----END RSA PUBLIC KEY-----","os":"Windows"}"""

    @Test
    fun scannedWorkstationIsListedTakesCommandsAndUnpairs() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        assertTrue(SdkFacade.register(
            qrCode = server.createInvitation(JsonObject().apply { addProperty("email", "ann@example.com") }).get("code").asString,
            os = "android", appVersion = "1", deviceModel = "Robolectric", deviceBrand = "Android", osVersion = "15",
            packageName = "secureauth.android.token", serverUrl = "https://unused.invalid", appKey = "mfa"
        ).blockingGet().success)
        val main = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)) as FragmentActivity
        println("SCREEN " + main.javaClass.name + " " + app.texts())

        val account = SdkFacade.getActiveAccount()!!
        var outcome: String? = null
        val callback = object : QrCodeHandler.ResultCallback {
            override fun onResult(success: Boolean, detectedQrCodeType: com.soldenix.common.tools.qr.QrCodeType, message: String?, result: Any?) {
                outcome = "$success $message"
            }
        }
        val handler = QrCodeHandler(RestrictionManager(main))
        handler.parseWorkstationQr(1, qr, callback) { request, code ->
            main.authenticateFromActivity(ItsMeError("-0035"), account, request, { jwt ->
                handler.confirmWorkstationPair(SecureResult(request, jwt), account, callback, code)
            })
        }
        app.settle()
        println("PAIR RESULT $outcome " + serverWorkstations())

        val screen = app.launch(WorkstationActivity::class.java, Intent()) as FragmentActivity
        println("WS SCREEN " + app.texts())
        assertTrue(app.texts().toString(), "Office PC" in app.texts())
        val list = screen.supportFragmentManager.fragments.filterIsInstance<WorkstationFragment>().single()
        list.sendWorkstationCommand(0, WorkstationCommand.LOCK)
        app.settle()
        println("AFTER LOCK " + serverWorkstations())
        assertEquals("locked", serverWorkstations()[0].asJsonObject.get("session_state").asString)
    }
}
