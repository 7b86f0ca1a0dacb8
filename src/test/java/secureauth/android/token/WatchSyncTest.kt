package secureauth.android.token

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import app.account.SdkFacade
import app.audit.PushAuditMapper
import app.auth.AuthApiClient
import app.pairing.core.PairingAccountFactory
import app.qrcode.AuthenticatePairingQrCode
import app.totp2.TotpManager
import app.wear.sync.WearDataSender
import com.google.gson.JsonObject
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
import secureauth.android.token.repository.WearRepository
import secureauth.android.token.repository.db.WearDatabase
import secureauth.android.token.ui.PushAcceptActivity
import stubs.server.AppServer

@RunWith(RobolectricTestRunner::class)
class WatchSyncTest {
    private lateinit var server: AppServer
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
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("Timed out waiting for $what")
    }

    @Test
    fun watchGetsTheAccountsAndAnswersASignInRequestThroughThePhone() {
        // Phone: a cloud account paired from its enrolment QR code, as QrCodeHandler does; the codes screen lists it.
        val enrollment = admin("cloud_enrollment", "account" to "ann@example.com")
        val qr = AuthenticatePairingQrCode.parse(Uri.parse(enrollment["qr_text"].asString))
        var enrolled: Boolean? = null
        AuthApiClient().enrollDevice(context, qr, false) { success, _ -> enrolled = success }
        assertTrue(waitFor("enrolment") { enrolled })
        val account = PairingAccountFactory.createQrAccount(qr)
        TotpManager.setTotps(listOf(PairingAccountFactory.createTotpFromCode(qr, account.pairingUId)!!))

        // Watch: asks the connected phone for its accounts and stores what comes back over /sync_accounts.
        WearRepository(context).fetchAccounts(context)
        val (name, seed) = waitFor("accounts on the watch") {
            WearDatabase.getDatabase(context).openHelper.readableDatabase
                .query("SELECT acc_name, otp_seed FROM account_table").use {
                    if (it.moveToFirst()) it.getString(0) to it.getString(1) else null
                }
        }
        assertEquals("ann@example.com", name)
        assertEquals(enrollment["secret"].asString, KeyStoreManager.decryptAes("TOTP_AES_KEY_CBC", seed))

        // Phone: a pending sign-in request arrives as a push, is stored and goes on to the watch.
        val requestId = admin("cloud_request", "account" to "ann@example.com", "kind" to "PAN")["request_id"].asString
        val push = admin("pushes").entrySet().single().value.asJsonArray.single().asJsonObject
        val log = PushAuditMapper.toAuditLogResponse(push.entrySet().associate { it.key to it.value.asString })
        runBlocking {
            assertEquals(account.pairingUId, PushAuditMapper.resolvePairingUid(log))
            SdkFacade.insertAuditLog(log)
            WearDataSender().sendP2aNotify(context, log)
        }

        // Watch: the request's notification opens the accept screen; accepting replies over /p2areply.
        val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val shown = waitFor("request on the watch") { shadowOf(notifications).allNotifications.singleOrNull() }
        val screen = Robolectric.buildActivity(PushAcceptActivity::class.java, shadowOf(shown.contentIntent).savedIntent).setup().get()
        screen.findViewById<Button>(R.id.accept).performClick()

        // Phone: answers the request at the server.
        val status = waitFor("answer at the server") {
            admin("state")["cloud"].asJsonObject["push_requests"].asJsonArray.map { it.asJsonObject }
                .single { it["request_id"].asString == requestId }["status"].asString.takeIf { it != "pending" }
        }
        assertEquals("accepted", status)
    }
}
