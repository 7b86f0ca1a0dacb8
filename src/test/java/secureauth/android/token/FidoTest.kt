package secureauth.android.token

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.fido3.ApkKeyHasher
import app.fido3.ServerConfig
import app.utils.FidoAuthHelper
import com.bravora.accepttofidocore.client.AttestCert
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.core.AccepttoFIDO
import com.bravora.fidoandroidclient.enums.AccepttoFIDOAuthenticator
import com.bravora.fidoandroidclient.views.SettingsActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.soldenix.common.AccepttoFirebaseMessagingService
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.fido.FidoHomeFragment
import com.soldenix.common.ui.splash.SplashActivity
import fido.protocol.FidoVersion
import java.security.KeyStore
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import stubs.server.AppServer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowRetrofitPlatform::class], instrumentedPackages = ["retrofit2"])
class FidoTest {
    private val app = AppDriver()
    private val server = AppServer.start(0)

    @After
    fun tearDown() = server.stop()

    private fun registrations() =
        AppDriver.admin(server, "state").getAsJsonArray("uaf_registrations")

    private fun credential() = AppDriver.admin(server, "state").getAsJsonArray("fido2_credentials").single().asJsonObject

    private fun status(uuid: String) = AppDriver.admin(server, "state")["audit_logs"].asJsonArray.map { it.asJsonObject }
        .single { it["uuid"].asString == uuid }["status"].asString

    private fun view(activity: Activity, text: String) =
        ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()

    /** Saves this server as the FIDO library's server on its settings screen, as a user does. */
    private fun saveFidoServer() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<EditText>(R.id.server).setText(server.baseUrl())
        view(settings, "Save").performClick()
        assertEquals(settings.getString(R.string.settings_saved_msg), settings.findViewById<TextView>(R.id.settings_msgs).text.toString())
    }

    /** The phone's platform authenticator (Google Play services' screen) that [fido2] opened runs; its result goes back as Android hands it. */
    private fun platformAuthenticator(fido2: Activity) {
        val authenticator = next(fido2)
        shadowOf(fido2).callOnActivityResult(shadowOf(fido2).lastIntentSenderRequest.requestCode,
            shadowOf(authenticator).resultCode, shadowOf(authenticator).resultIntent)
    }

    /** Starts the activity [from] started, as Android would, and lets it run. */
    private fun next(from: Activity): Activity {
        app.settleUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get().also { app.settle() }
    }

    private fun fidoTab(): MainActivity {
        val main = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java) as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.action_fido
        app.settle()
        return main
    }

    /** Pairs an account with FIDO on, opens the FIDO tab and its authenticators screen (discovery done). */
    private fun authenticators(): Activity {
        val start = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        val invitation = JsonObject().apply {
            addProperty("email", "ann@example.com")
            add("settings", JsonObject().apply { addProperty("isEnableFido", true) })
        }
        AppDriver.register(AppDriver.admin(server, "invitation", invitation)["code"].asString)
        // The app starts the FIDO library on FIDO 2.0; its UAF path is the library initialized for UAF 1.0, on the
        // server its settings screen keeps.
        saveFidoServer()
        AccepttoFIDO.initialize(start, ServerConfig.getServerEndpoint(start), FidoVersion.FidoVersionFidoUAF10)
        // An installed app has a signing certificate; the server trusts the facet id made from it.
        val pm = start.packageManager
        shadowOf(pm).getInternalMutablePackageInfo(start.packageName).signatures = arrayOf(Signature(Base64.getDecoder().decode(AttestCert.base64DERCert)))
        val facet = ApkKeyHasher.computeSigningHash(pm.getPackageInfo(start.packageName, PackageManager.GET_SIGNATURES))
        AppDriver.admin(server, "facet", JsonObject().apply { addProperty("id", facet) })

        val main = fidoTab()
        main.findViewById<View>(R.id.btn_enable_fido).performClick()
        val fido = next(main)
        val discovery = next(fido) // the FIDO client's discovery
        app.settleUntil { discovery.isFinishing }
        assertTrue(discovery.isFinishing)
        fido.findViewById<RecyclerView>(R.id.rv_authenticators).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        return fido
    }

    private fun rows(fido: Activity) = fido.findViewById<RecyclerView>(R.id.rv_authenticators)
        .let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun enrolPin(): Activity {
        val fido = authenticators()
        rows(fido).first { it.findViewById<TextView>(R.id.tv_title).text == "Fido Pin" }.performClick()
        app.settle()
        val client = next(fido) // the FIDO client shows the PIN authenticator's own screen
        // its action bar's menu opens the FIDO library's settings, which hold the server this enrolment goes to
        view(client, "Settings").performClick()
        assertEquals(server.baseUrl(), next(client).findViewById<EditText>(R.id.server).text.toString())
        client.findViewById<EditText>(R.id.acceptto_pin_entry).setText("1357")
        client.findViewById<EditText>(R.id.acceptto_confirm_pin_entry).setText("1357")
        client.findViewById<View>(R.id.acceptto_pin_confirm_button).performClick()
        app.settleUntil { client.isFinishing }
        assertTrue(client.isFinishing)
        return fido
    }

    @Test
    fun pinAuthenticatorEnrolsAndTheServerHoldsItsKey() {
        val fido = enrolPin()
        assertEquals("0023#0002", registrations().single().asJsonObject["aaid"].asString)

        fido.findViewById<View>(R.id.btn_next).performClick()
        app.settle()
        for (pin in listOf("2468", "2468")) {
            fido.findViewById<EditText>(R.id.et_pin).setText(pin)
            fido.findViewById<View>(R.id.btn_go).performClick()
            app.settle()
        }
        assertEquals(fido.getString(R.string.fido_success), fido.findViewById<TextView>(R.id.tv_success).text.toString())
    }

    @Test
    fun signingInWithThePinIsVerifiedByTheServerAndAWrongPinIsRefused() {
        val fido = enrolPin()
        val results = mutableListOf<String>()
        for (pin in listOf("9999", "1357")) {
            // The app's sign-in buttons use FIDO2 (FidoAuthHelper, Google Play services' client, not here); UAF
            // sign-in is the FIDO library's authenticate, which no screen calls.
            AccepttoFIDO.authenticate(fido, FidoAuthHelper.buildFidoUserId(), AccepttoFIDOAuthenticator.PIN, object : UAFCallback<String?> {
                override fun onResponse(response: String?) { results += "$response" }
                override fun onError(errorResponse: ErrorResponse) { results += errorResponse.errorDescription }
            })
            app.settle()
            val client = next(fido)
            client.findViewById<EditText>(R.id.acceptto_pin_entry).setText(pin)
            client.findViewById<View>(R.id.acceptto_pin_confirm_button).performClick()
            app.settleUntil { client.isFinishing }
            assertTrue(client.isFinishing)
        }
        assertEquals(listOf("Incorrect PIN", """{"statusCode":1200,"Description":"Authenticated"}"""), results)
    }

    @Test
    fun deregisteringFromTheFidoTabDropsTheServersRegistration() {
        enrolPin()
        val main = fidoTab()
        (main.supportFragmentManager.findFragmentByTag(FidoHomeFragment::class.java.name) as FidoHomeFragment)
            .onOptionsItemSelected(RoboMenuItem(R.id.action_disable_fido))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.settle()
        val client = next(main)
        app.settleUntil { client.isFinishing }
        assertTrue(client.isFinishing)
        assertEquals(0, registrations().size())
    }

    @Test
    fun fingerprintWithoutHardwareIsNotOffered() {
        // Robolectric's device has no fingerprint hardware: discovery leaves the fingerprint authenticator out.
        assertEquals(listOf("Fido Pin", "Acceptto Test"), rows(authenticators()).map { it.findViewById<TextView>(R.id.tv_title).text.toString() })
    }

    /** Pairs ann (FIDO on) with push delivery, points the FIDO library at this server and enrols FIDO2 from the FIDO tab. */
    private fun enrolFido2(messaging: AccepttoFirebaseMessagingService) {
        messaging.onNewToken("fcm-1")
        app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        val invitation = JsonObject().apply {
            addProperty("email", "ann@example.com")
            add("settings", JsonObject().apply { addProperty("isEnableFido", true) })
        }
        AppDriver.register(AppDriver.admin(server, "invitation", invitation)["code"].asString)
        saveFidoServer()
        val main = fidoTab()
        main.findViewById<View>(R.id.btn_enable_fido).performClick()
        platformAuthenticator(next(main))
        assertEquals(main.getString(R.string.fido_success), next(main).findViewById<TextView>(R.id.tv_success).text.toString())
        assertEquals(-7, credential()["alg"].asInt)
    }

    /** Queues a sign-in request that asks for FIDO, delivers its push and taps Accept on the request's screen; [answered] tells when the app is done. */
    private fun acceptFidoRequest(messaging: AccepttoFirebaseMessagingService, answered: (String) -> Boolean): String {
        app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        val uuid = AppDriver.admin(server, "request", "email" to "ann@example.com", "kind" to "fido", "message" to "Sign in to Payroll")
            .getAsJsonArray("requests").single().asJsonObject["uuid"].asString
        val push = AppDriver.admin(server, "pushes")["fcm-1"].asJsonArray.last().asJsonObject
        messaging.onMessageReceived(RemoteMessage(bundleOf("from" to "fcm", *push.entrySet().map { it.key to it.value.asString }.toTypedArray())))
        // the request's screen opens and shows the request once it has read it
        val request = app.followUntil { app.activity().findViewById<TextView>(R.id.tv_mfa_description)?.text?.isNotEmpty() == true }
        request.findViewById<View>(R.id.btn_accept).performClick()
        app.settle()
        platformAuthenticator(next(request))
        app.settleUntil { answered(uuid) }
        return uuid
    }

    @Test
    fun fido2EnrolsFromTheFidoTabAndARequestAskingForFidoIsApprovedWithIt() {
        val messaging = Robolectric.buildService(AccepttoFirebaseMessagingService::class.java).create().get()
        enrolFido2(messaging)
        val uuid = acceptFidoRequest(messaging) { status(it) == "approved" }
        assertEquals(1, credential()["counter"].asInt) // the server verified the assertion's signature
        assertEquals("approved", status(uuid))
    }

    @Test
    fun aCredentialThePhoneNoLongerHoldsIsRefusedAndTheRequestStaysPending() {
        val messaging = Robolectric.buildService(AccepttoFirebaseMessagingService::class.java).create().get()
        enrolFido2(messaging)
        // the phone's key for the credential is gone from its key store (as when the lock screen is removed)
        val keys = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        keys.aliases().toList().filter { credential()["credential_id"].asString in it }.single().let(keys::deleteEntry)
        // refused: Accept is enabled again
        val uuid = acceptFidoRequest(messaging) { app.activity().findViewById<View>(R.id.btn_accept).isEnabled }
        assertEquals(0, credential()["counter"].asInt)
        assertEquals("pending", status(uuid))
        assertTrue(app.activity().findViewById<View>(R.id.btn_accept).isEnabled) // refused: the user may try again
    }
}
