package secureauth.android.token

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.fido3.ApkKeyHasher
import app.utils.FidoAuthHelper
import com.bravora.accepttofidocore.client.AttestCert
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.core.AccepttoFIDO
import com.bravora.fidoandroidclient.enums.AccepttoFIDOAuthenticator
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.fido.FidoHomeFragment
import com.soldenix.common.ui.splash.SplashActivity
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import stubs.server.AppServer

@RunWith(RobolectricTestRunner::class)
class FidoTest {
    private val app = AppDriver()
    private val server = AppServer.start(0)

    @After
    fun tearDown() = server.stop()

    private fun registrations() =
        AppDriver.admin(server, "state").getAsJsonArray("uaf_registrations")

    /** Starts the activity [from] started, as Android would, and lets it run. */
    private fun next(from: Activity): Activity {
        repeat(5) { if (shadowOf(from).peekNextStartedActivity() == null) app.settle() }
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get().also { app.settle() }
    }

    private fun fidoTab(): MainActivity {
        val main = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)) as MainActivity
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
        // An installed app has a signing certificate; the server trusts the facet id made from it. The FIDO
        // server address is the FIDO library's own setting; this server isn't at its default port.
        val pm = start.packageManager
        shadowOf(pm).getInternalMutablePackageInfo(start.packageName).signatures = arrayOf(Signature(Base64.getDecoder().decode(AttestCert.base64DERCert)))
        val facet = ApkKeyHasher.computeSigningHash(pm.getPackageInfo(start.packageName, PackageManager.GET_SIGNATURES))
        AppDriver.admin(server, "facet", JsonObject().apply { addProperty("id", facet) })
        AccepttoFIDO.baseUrl = server.baseUrl()

        val main = fidoTab()
        main.findViewById<View>(R.id.btn_enable_fido).performClick()
        val fido = next(main)
        assertTrue(next(fido).isFinishing) // the FIDO client's discovery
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
        client.findViewById<EditText>(R.id.acceptto_pin_entry).setText("1357")
        client.findViewById<EditText>(R.id.acceptto_confirm_pin_entry).setText("1357")
        client.findViewById<View>(R.id.acceptto_pin_confirm_button).performClick()
        repeat(3) { app.settle() }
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
            repeat(3) { app.settle() }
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
        app.settle()
        assertTrue(client.isFinishing)
        assertEquals(0, registrations().size())
    }

    @Test
    fun fingerprintWithoutHardwareIsNotOffered() {
        // Robolectric's device has no fingerprint hardware: discovery leaves the fingerprint authenticator out.
        assertEquals(listOf("Fido Pin", "Acceptto Test"), rows(authenticators()).map { it.findViewById<TextView>(R.id.tv_title).text.toString() })
    }
}
