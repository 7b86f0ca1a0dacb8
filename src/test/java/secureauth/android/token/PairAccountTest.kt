package secureauth.android.token

import android.Manifest.permission
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.account.SdkFacade
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.pair.additional_pair.PairOOBActivity
import com.soldenix.common.ui.splash.SplashActivity
import com.soldenix.common.ui.start.StartActivity
import java.io.File
import java.util.Base64
import app.totp2.TotpManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.camera.CameraFeed
import stubs.server.AppServer

/** Pairing from a fresh install by QR code (each class here is a fresh app process). */
@RunWith(RobolectricTestRunner::class)
class PairAccountTest {
    private val pair = PairSteps()

    @After
    fun tearDown() = pair.server.stop()

    @Test
    fun qrCodeInvitationPairsTheDevice() {
        val screen = pair.scan(pair.invitation())
        assertTrue(screen.javaClass.name + pair.app.texts(), screen is PairOOBActivity)
        assertEquals(1, pair.accounts())
        pair.click(R.id.btnOk)
        // the next start checks the login at the server before it leaves the start screen
        val next = AppDriver().run { launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)); followUntil { activity() !is StartActivity } }
        assertFalse(next.javaClass.name, next is StartActivity)
    }
}

/** Pairing by invitation link and its errors (the error case runs first, on a fresh install). */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PairAccountLinkTest {
    private val pair = PairSteps()
    private val app = pair.app

    @After
    fun tearDown() = pair.server.stop()

    private fun openLink(query: String) =
        app.launch(StartActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(pair.server.baseUrl() + "invitation?" + query)))

    /** Opens the link and returns the text of the dialog it shows, once the server has answered. */
    private fun refusedLink(query: String): String {
        val shown = ShadowDialog.getLatestDialog()
        openLink(query)
        app.settleUntil { ShadowDialog.getLatestDialog() !== shown }
        return pair.dialogText()
    }

    @Test
    fun invitationLinkPairsTheDevice() {
        val before = pair.accounts()
        openLink(pair.invitation().get("code").asString)
        assertTrue(app.follow(PairOOBActivity::class.java) is PairOOBActivity)
        assertEquals(before + 1, pair.accounts())
    }

    @Test
    fun emptyOrUnknownInvitationCodeShowsItsError() {
        val before = pair.accounts()
        var shown = refusedLink("")
        assertEquals(app.activity().getString(R.string.pair_invalid_qr_code), shown)

        val real = pair.invitation()
        val json = String(Base64.getDecoder().decode(real.get("code").asString))
        shown = refusedLink(Uri.encode(Base64.getEncoder().encodeToString(json.replace(real.get("invitation_token").asString, "0000").toByteArray())))
        assertEquals(app.activity().getString(R.string.pair_invalid_qr_code), shown)
        assertEquals(before, pair.accounts())
    }
}

/** The out-of-band check after pairing: first from a fresh install (JUnit's fixed default order), then a second pairing's Back. */
@RunWith(RobolectricTestRunner::class)
class PairAccountOobTest {
    private val pair = PairSteps()
    private val app = pair.app

    @After
    fun tearDown() = pair.server.stop()

    @Test
    fun emailCodeFromTheServerCompletesVerification() {
        val screen = pair.scan(pair.invitation("email"))
        assertTrue(screen.javaClass.name + app.texts(), screen is PairOOBActivity)
        pair.click(R.id.btnEmail) { pair.shows(R.id.btnVerify) }
        val code = pair.state().getAsJsonArray("accounts").last().asJsonObject.get("oob_code").asString
        app.activity().findViewById<EditText>(R.id.editConfirmationCode).setText(code)
        pair.click(R.id.btnVerify) { pair.shows(R.id.btnOk) }
        assertTrue(app.texts().toString(), app.activity().findViewById<View>(R.id.btnOk)?.isShown == true)
        // done: the verified account's one-time code is stored under the account the server's title names
        val stored = { runBlocking { TotpManager.getAllTotps().first() }.map { it.account } }
        pair.click(R.id.btnOk) { stored().isNotEmpty() }
        assertEquals(listOf("ann@example.com"), stored())
    }

    @Test
    fun backFromTheCodeScreenReturnsToTheChoiceOfMethod() {
        val link = Uri.parse(pair.invitation("sms", "email", phone = "+12015550123").get("link").asString)
        assertTrue(app.launch(StartActivity::class.java, Intent(Intent.ACTION_VIEW, link), PairOOBActivity::class.java) is PairOOBActivity)
        pair.click(R.id.btnMessage) { pair.shows(R.id.btnVerify) }
        assertTrue(app.texts().toString(), app.activity().findViewById<View>(R.id.btnVerify)?.isShown == true)
        app.activity().onBackPressed()
        app.follow()
        assertTrue(app.texts().toString(), app.activity().findViewById<View>(R.id.btnEmail)?.isShown == true)
        pair.click(R.id.btnEmail) { pair.shows(R.id.btnVerify) }
        val account = { pair.state().getAsJsonArray("accounts").last().asJsonObject }
        app.activity().findViewById<EditText>(R.id.editConfirmationCode).setText(account().get("oob_code").asString)
        pair.click(R.id.btnVerify) { account().get("oob_confirmed").asBoolean }
        assertTrue(account().get("oob_confirmed").asBoolean)
    }
}

/** A second account's pairing, with one account already paired, waits for its own out-of-band check. */
@RunWith(RobolectricTestRunner::class)
class PairSecondAccountOobTest {
    private val pair = PairSteps()
    private val app = pair.app

    @After
    fun tearDown() = pair.server.stop()

    private fun second() = pair.state().getAsJsonArray("accounts").last().asJsonObject

    @Test
    fun secondPairingWaitsForItsEmailCode() {
        AppDriver.register(pair.invitation().get("code").asString)
        assertTrue(app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java) is MainActivity)
        val link = Uri.parse(pair.invitation("email").get("link").asString)
        assertTrue(app.launch(StartActivity::class.java, Intent(Intent.ACTION_VIEW, link), PairOOBActivity::class.java) is PairOOBActivity)
        assertTrue(app.texts().toString(), app.activity().findViewById<View>(R.id.btnEmail)?.isShown == true)
        pair.click(R.id.btnEmail) { pair.shows(R.id.btnVerify) }
        assertFalse(second().get("oob_confirmed").asBoolean)
        assertTrue(app.texts().toString(), app.activity().findViewById<View>(R.id.btnVerify)?.isShown == true)
        app.activity().findViewById<EditText>(R.id.editConfirmationCode).setText("000000")
        pair.click(R.id.btnVerify) { pair.dialogText() == "Verification failed" }
        // a wrong code: the server's answer is shown and the pairing still waits
        assertEquals("Verification failed", pair.dialogText())
        app.activity().findViewById<EditText>(R.id.editConfirmationCode).setText(second().get("oob_code").asString)
        pair.click(R.id.btnVerify) { pair.shows(R.id.btnOk) }
        assertTrue(app.texts().toString(), app.activity().findViewById<View>(R.id.btnOk)?.isShown == true)
        assertTrue(second().get("oob_confirmed").asBoolean)
    }
}

class PairSteps {
    val server: AppServer = AppServer.start(0).apply { setQrDir(File("target/qr").toPath()) }
    val app = AppDriver()


    fun invitation(vararg verification: String, phone: String? = null): JsonObject = server.createInvitation(JsonObject().apply {
        addProperty("email", "ann@example.com")
        phone?.let { addProperty("phone", it) }
        add("verification", JsonArray().apply { verification.forEach { add(it) } })
    })

    fun state(): JsonObject = AppDriver.admin(server, "state")

    fun accounts() = runBlocking { SdkFacade.countAccounts() }

    fun click(id: Int, done: () -> Boolean = { true }) = app.click(id, done)

    fun shows(id: Int) = app.activity().findViewById<View>(id)?.isShown == true

    fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text.toString()

    fun scan(invitation: JsonObject): Activity {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(permission.CAMERA)
        assertTrue(app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)) is StartActivity)
        // no camera under Robolectric: the camera stand-in shows the server's QR image to the scanner
        CameraFeed.show(File(invitation.get("qr_png").asString))
        return app.follow(PairOOBActivity::class.java)
    }
}
