package secureauth.android.token

import android.app.Application
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.account.SdkFacade
import app.audit.PushAuditMapper
import app.auth.AuthApiClient
import app.pairing.core.PairingAccountFactory
import app.qrcode.AuthenticatePairingQrCode
import app.wear.sync.WearDataSender
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.soldenix.common.ui.totp.TotpActivity
import com.soldenix.common.ui.splash.SplashActivity
import crypto.KeyStoreManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import prefs.AppPrefs
import secureauth.android.token.ui.MainActivity
import secureauth.android.token.ui.PushAcceptActivity
import stubs.server.AppServer
import timber.log.Timber

// a phone's screen, on which the phone's codes tab shows all three rows
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class WatchSyncTest {
    private lateinit var server: AppServer
    private val app = AppDriver()
    private val context: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server = AppServer.start(0)
        AppDriver().launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        KeyStoreManager.createKey("TOTP_AES_KEY_CBC", false)
    }

    @After
    fun tearDown() = server.stop()

    private fun admin(path: String, vararg fields: Pair<String, String>) = AppDriver.admin(server, path, *fields)

    private fun <T : Any> waitFor(what: String, value: () -> T?): T {
        // This waits up to 600 tries of 50 ms, about 30 s plus idling, and runs the main looper
        // each try so posted work moves on while background threads get real time.
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("Timed out waiting for $what")
    }

    /** Title to code of each row of a codes list, the phone's or the watch's. */
    private fun codes(list: RecyclerView, title: Int, code: Int) = list.children.mapNotNull { row ->
        row.findViewById<TextView>(title)?.let { it.text.toString() to row.findViewById<TextView>(code).text.toString().replace(" ", "") }
    }.sortedBy { "$it" }.toList()

    private fun watchCodes(): List<Pair<String, String>> {
        val watch = app.launch(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        return waitFor("three accounts on the watch") {
            // A null result keeps the wait going until all three rows are bound.
            codes(watch.findViewById(R.id.recycler_view), R.id.tv_account_name, R.id.tv_totp).takeIf { it.size == 3 }
        }
    }

    @Test
    fun watchListsThePhonesCodesAndAnswersASignInRequestThroughThePhone() {
        val asks = mutableListOf<String>()
        // This records each sync request the watch makes, to count them at the second start.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (message.startsWith("Received sync account")) asks += message
            }
        })
        val keyguard = shadowOf(context.getSystemService(KeyguardManager::class.java))
        keyguard.setIsDeviceSecure(true)
        // Phone: an account paired by invitation; two cloud accounts paired from their enrolment QR codes, as
        // QrCodeHandler does; a code added by hand.
        AppDriver.register(server.createInvitation(JsonObject().apply { addProperty("email", "pat@example.com") })["code"].asString)
        // Only the first cloud account is kept, to match the request's pairing below.
        val (account, _) = listOf("ann@example.com", "bob@example.com").map { email ->
            val enrollment = admin("cloud_enrollment", "account" to email)
            val qr = AuthenticatePairingQrCode.parse(Uri.parse(enrollment["qr_text"].asString))
            var enrolled: Boolean? = null
            AuthApiClient().enrollDevice(context, qr, false) { success, _ -> enrolled = success }
            // A failed enrolment gives false, which fails the assertion instead of waiting.
            assertTrue(waitFor("enrolment") { enrolled })
            PairingAccountFactory.createQrAccount(qr).also { PairingAccountFactory.createTotpFromCode(qr, it.pairingUId) }
        }
        val manual = app.launch(TotpActivity::class.java, Intent())
        manual.findViewById<EditText>(R.id.editTitle).setText("Bank")
        manual.findViewById<EditText>(R.id.editAccount).setText("me@bank")
        manual.findViewById<EditText>(R.id.editKey).setText("GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ")
        manual.findViewById<View>(R.id.saveButton).performClick()
        app.settleUntil { manual.isFinishing }

        // The codes below are read in one 30-second step.
        while (System.currentTimeMillis() % 30_000 > 10_000) Thread.sleep(200)
        val phone = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), com.soldenix.common.ui.MainActivity::class.java) as FragmentActivity
        phone.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.action_totp
        app.settleUntil { phone.findViewById<RecyclerView>(R.id.recyclerTotp)?.let { codes(it, R.id.textTitle, R.id.textTotpCode).size == 3 } == true }
        val phoneCodes = codes(phone.findViewById(R.id.recyclerTotp), R.id.textTitle, R.id.textTotpCode)
        assertEquals(phoneCodes.toString(), 3, phoneCodes.size)

        // Watch: started from its launcher, it asks the phone for its accounts and lists them with their codes.
        assertEquals(phoneCodes, watchCodes())
        // A second start asks again with the phone's data version; the phone sends nothing new.
        val version = AppPrefs.wearDataVersion
        assertEquals(phoneCodes, watchCodes())
        // Two starts make two requests, and the second carries the phone's version back unchanged.
        assertEquals(listOf(2, "Received sync account wearDataVersion: $version, dataVersion: $version"), listOf(asks.size, asks.last()))
        assertEquals(version, AppPrefs.wearDataVersion)
        // With no device lock the watch asks for one.
        keyguard.setIsDeviceSecure(false)
        // A fresh screen is built after the lock is removed; it is expected to send the user to
        // the security settings.
        val locked = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(locked).nextStartedActivity.action)

        // Phone: a pending sign-in request arrives as a push, is stored and goes on to the watch.
        val requestId = admin("cloud_request", "account" to "ann@example.com", "kind" to "PAN")["request_id"].asString
        // single() holds because only this one request has been queued since the server started.
        val push = admin("pushes").entrySet().single().value.asJsonArray.single().asJsonObject
        val log = PushAuditMapper.toAuditLogResponse(push.entrySet().associate { it.key to it.value.asString })
        // These calls suspend, so they run blocking here; the request must resolve to the first
        // cloud account before it is stored and sent to the watch.
        runBlocking {
            assertEquals(account.pairingUId, PushAuditMapper.resolvePairingUid(log))
            SdkFacade.insertAuditLog(log)
            WearDataSender().sendP2aNotify(context, log)
        }

        // Watch: the request's notification opens the accept screen; accepting replies over /p2areply.
        val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // singleOrNull() stays null while none or several notifications are shown, so the wait
        // continues.
        val shown = waitFor("request on the watch") { shadowOf(notifications).allNotifications.singleOrNull() }
        // The notification's saved intent opens the screen as a tap would.
        val screen = Robolectric.buildActivity(PushAcceptActivity::class.java, shadowOf(shown.contentIntent).savedIntent).setup().get()
        screen.findViewById<Button>(R.id.accept).performClick()

        // Phone: answers the request at the server.
        val status = waitFor("answer at the server") {
            // This waits until the server's status leaves "pending".
            admin("state")["cloud"].asJsonObject["push_requests"].asJsonArray.map { it.asJsonObject }
                .single { it["request_id"].asString == requestId }["status"].asString.takeIf { it != "pending" }
        }
        assertEquals("accepted", status)
    }
}
