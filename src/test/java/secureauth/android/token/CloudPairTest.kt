package secureauth.android.token

import android.Manifest.permission
import android.app.Application
import android.app.KeyguardManager
import android.content.Intent
import android.content.RestrictionsManager
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import app.totp.TotpFragment
import com.soldenix.common.database.TotpStore
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.splash.SplashActivity
import com.soldenix.common.ui.start.StartActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import restrictions.RestrictionManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import stubs.camera.CameraFeed
import stubs.server.AppServer

/** Pairing a cloud account from a fresh install (each class here is a fresh app process). */
@RunWith(RobolectricTestRunner::class)
class CloudPairTest {
    /**
     * The server writes enrolment QR images under target/qr, and qr_png in the response gives the
     * file's path.
     */
    private val server = AppServer.start(0).apply { setQrDir(File("target/qr").toPath()) }
    private val app = AppDriver()


    @After
    fun tearDown() = server.stop()

    private fun admin(op: String, body: JsonObject): JsonObject {
        return AppDriver.admin(server, op, body)
    }

    @Test
    fun cloudEnrolmentQrAddsTheAccountWithItsCode() {
        val enrolment = admin("cloud_enrollment", JsonObject().apply { addProperty("account", "carol@example.com") })
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context).grantPermissions(permission.CAMERA)
        // The screen lock is set before launch, so the app sees it from the start.
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true) // a phone with a screen lock
        // With nothing paired, the splash screen routes to the start screen.
        assertTrue(app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)) is StartActivity)
        // no camera under Robolectric: the camera stand-in shows the server's QR image to the scanner
        CameraFeed.show(File(enrolment.get("qr_png").asString))
        assertTrue(app.follow(MainActivity::class.java) is MainActivity)
        // Index 0 is the only enrolment this test created.
        val enrolled = admin("state", JsonObject()).getAsJsonObject("cloud").getAsJsonArray("enrollments")[0].asJsonObject
        assertTrue(enrolled.toString(), enrolled.get("enrolled").asBoolean)
        // The account is stored under "sa_" plus the enrolment code. single fails if it is missing
        // or duplicated.
        val code = TotpStore.observeTotpsList().blockingFirst().single { it.pairingUid == "sa_" + enrolment.get("enrollment_code").asString }
        // The stored secret must decrypt to the secret the server issued.
        assertEquals(enrolment.get("secret").asString, code.decryptedSecret)
    }
}

/** Start-up from the launcher with only a cloud account paired (a fresh app process). */
@RunWith(RobolectricTestRunner::class)
class CloudStartTest {
    private val server = AppServer.start(0).apply { setQrDir(File("target/qr").toPath()) }
    private val app = AppDriver()

    @After
    fun tearDown() = server.stop()

    @Test
    fun startWithOnlyACloudAccountEndsOnTheHomeScreenWithItsCode() {
        val enrolment = AppDriver.admin(server, "cloud_enrollment", JsonObject().apply { addProperty("account", "carol@example.com") })
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context).grantPermissions(permission.CAMERA)
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        CameraFeed.show(File(enrolment.get("qr_png").asString))
        assertTrue(app.follow(MainActivity::class.java) is MainActivity)
        // the app is closed and started again from the launcher
        val screen = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java)
        assertTrue(screen.javaClass.name + app.texts(), screen is MainActivity)
        screen.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.action_totp
        app.settle()
        // The codes tab must hold exactly one TotpFragment, otherwise single throws.
        val codes = (screen as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<TotpFragment>().single()
        val shown = { codes.requireView().findViewById<TextView>(R.id.textTotpCode)?.text.toString() }
        // The code may be shown in groups such as "123 456", so spaces are dropped before matching
        // six digits. The wait lasts until a code has been generated.
        app.settleUntil { shown().replace(" ", "").matches(Regex("\\d{6}")) }
        val code = shown()
        assertTrue(code, code.replace(" ", "").matches(Regex("\\d{6}")))
    }
}

/** "Pair by URL" from the pairing screen. */
@RunWith(RobolectricTestRunner::class)
class CloudPairUrlTest {
    private val app = AppDriver()

    @Test
    fun malformedUrlIsRefused() {
        assertTrue(app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)) is StartActivity)
        app.activity().findViewById<android.view.View>(R.id.btnRegister).performClick()
        app.follow()
        val field = app.activity().findViewById<EditText>(R.id.et_url_server)
        // Text with spaces and no host must be refused before any pairing starts.
        field.setText("not a url")
        app.activity().findViewById<android.view.View>(R.id.btn_url_pair).performClick()
        app.follow()
        // The refusal is shown as the field's error, with the localized invalid-pattern text.
        assertEquals(app.activity().getString(R.string.pair_url_error_invalid_pattern), field.error?.toString())
    }
}

/** "Pair by URL": the server's pairing page opens in the app's web view; its cookies and the MDM check pair the device. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CloudPairWebViewTest.PostingWebView::class])
class CloudPairWebViewTest {
    /** Robolectric's web view drops a POST; this one keeps its body. */
    @Implements(WebView::class)
    class PostingWebView : ShadowWebView() {
        /**
         * This stays null until the app's web view posts. A later !! fails if no POST was made.
         */
        var posted: ByteArray? = null

        @Implementation
        fun postUrl(url: String, postData: ByteArray) { posted = postData }
    }

    private val server = AppServer.start(0)
    private val app = AppDriver()

    @After
    fun tearDown() = server.stop()

    @Test
    fun pairingPageAddsTheAccountWithItsCode() {
        val enrolment = AppDriver.admin(server, "cloud_enrollment", JsonObject().apply {
            addProperty("account", "dave@example.com")
            addProperty("mdm", true)
        })
        val context = ApplicationProvider.getApplicationContext<Application>()
        // the device's MDM has pushed a managed configuration to the app
        shadowOf(context.getSystemService(RestrictionsManager::class.java))
            .setApplicationRestrictions(Bundle().apply { putString(RestrictionManager.KEY_HELPDESK_EMAIL, "helpdesk@example.com") })
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true) // a phone with a screen lock
        assertTrue(app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)) is StartActivity)
        app.activity().findViewById<View>(R.id.btnRegister).performClick()
        app.follow()
        val address = URL(server.baseUrl())
        app.activity().findViewById<EditText>(R.id.et_url_server)
            .setText("${address.host}:${address.port}/secureauth998?code=" + enrolment.get("enrollment_code").asString)
        app.activity().findViewById<View>(R.id.btn_url_pair).performClick()
        app.follow()
        val webView = app.activity().findViewById<WebView>(R.id.webview)
        val page = shadowOf(webView).lastLoadedUrl
        // no web engine under Robolectric: the test loads the page from the stand-in (plain http) as the web view
        // would, keeps its cookies and tells the app's web view client each time the page has finished
        fun load(body: ByteArray?) {
            // The page URL may be https, so it is rewritten to http to reach the server.
            val http = URL(page.replace("https://", "http://")).openConnection() as HttpURLConnection
            if (body != null) {
                http.requestMethod = "POST"
                http.doOutput = true
                http.outputStream.use { it.write(body) }
            }
            assertEquals(200, http.responseCode)
            // Header names are matched case-insensitively. Each Set-Cookie goes into the web
            // view's CookieManager under the page URL, where the app's client can read it.
            http.headerFields.filterKeys { it.equals("Set-Cookie", true) }.values.flatten().forEach { CookieManager.getInstance().setCookie(page, it) }
            shadowOf(webView).webViewClient.onPageFinished(webView, page)
            app.follow()
        }
        // The first load is a GET. Its finish makes the app post, and that body is sent in the
        // second load.
        load(null)
        load(Shadow.extract<PostingWebView>(webView).posted!!)
        // Pairing ends on the main screen after the second page has finished.
        assertTrue(app.follow(MainActivity::class.java) is MainActivity)
        val enrolled = AppDriver.admin(server, "state", JsonObject()).getAsJsonObject("cloud").getAsJsonArray("enrollments")[0].asJsonObject
        assertTrue(enrolled.toString(), enrolled.get("enrolled").asBoolean)
        val code = TotpStore.observeTotpsList().blockingFirst().single { it.pairingUid == "sa_" + enrolment.get("enrollment_code").asString }
        assertEquals(enrolment.get("secret").asString, code.decryptedSecret)
    }
}
