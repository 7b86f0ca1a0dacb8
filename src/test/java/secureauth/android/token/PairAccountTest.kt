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
import com.soldenix.common.ui.pair.additional_pair.PairOOBActivity
import com.soldenix.common.ui.splash.SplashActivity
import com.soldenix.common.ui.start.StartActivity
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.camera.CameraFeed
import stubs.server.AppServer

@RunWith(RobolectricTestRunner::class)
class PairAccountTest {
    private val server = AppServer.start(0).apply { setQrDir(File("target/qr").toPath()) }
    private val app = AppDriver()

    @After
    fun tearDown() = server.stop()

    private fun invitation(vararg verification: String) = server.createInvitation(JsonObject().apply {
        addProperty("email", "ann@example.com")
        add("verification", JsonArray().apply { verification.forEach { add(it) } })
    })

    private fun state(): JsonObject {
        val http = URL(server.baseUrl() + "admin/state").openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.outputStream.use { it.write("{}".toByteArray()) }
        return http.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
    }

    private fun accounts() = runBlocking { SdkFacade.countAccounts() }

    private fun click(id: Int) = app.activity().findViewById<View>(id).performClick().also { app.follow() }

    private fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text.toString()

    private fun scan(invitation: JsonObject): Activity {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(permission.CAMERA)
        assertTrue(app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)) is StartActivity)
        CameraFeed.show(File(invitation.get("qr_png").asString))
        return app.follow()
    }

    @Test
    fun qrCodeInvitationPairsTheDevice() {
        val screen = scan(invitation())
        assertTrue(screen.javaClass.name + app.texts(), screen is PairOOBActivity)
        assertEquals(1, accounts())
        click(R.id.btnOk)
        val next = AppDriver().launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        assertFalse(next.javaClass.name, next is StartActivity)
    }

    @Test
    fun invitationLinkPairsTheDevice() {
        val link = invitation().get("link").asString
        val before = accounts()
        assertTrue(app.launch(StartActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))) is PairOOBActivity)
        assertEquals(before + 1, accounts())
    }

    @Test
    fun emptyOrUnknownInvitationCodeShowsItsError() {
        app.launch(StartActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "invitation?")))
        assertEquals(app.activity().getString(R.string.pair_invalid_qr_code), dialogText())

        val real = invitation()
        val json = String(Base64.getDecoder().decode(real.get("code").asString))
        val unknown = Base64.getEncoder().encodeToString(json.replace(real.get("invitation_token").asString, "0000").toByteArray())
        app.launch(StartActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "invitation?" + Uri.encode(unknown))))
        assertTrue(dialogText(), dialogText().contains("nvitation"))
        assertEquals(0, accounts())
    }

    @Test
    fun emailCodeFromTheServerCompletesVerification() {
        val screen = scan(invitation("email"))
        assertTrue(screen.javaClass.name + app.texts(), screen is PairOOBActivity)
        click(R.id.btnEmail)
        val code = state().getAsJsonArray("accounts")[0].asJsonObject.get("oob_code").asString
        app.activity().findViewById<EditText>(R.id.editConfirmationCode).setText(code)
        click(R.id.btnVerify)
        assertTrue(app.texts().toString(), app.activity().findViewById<View>(R.id.btnOk)?.isShown == true)
    }
}
