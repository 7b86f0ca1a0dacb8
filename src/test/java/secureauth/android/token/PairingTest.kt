package secureauth.android.token

import android.content.Intent
import app.account.SdkFacade
import com.google.gson.JsonObject
import com.bravora.android.sdk.api.errors.ItsMeError
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import com.soldenix.common.ui.EmptyActivity
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.splash.SplashActivity
import stubs.server.AppServer

@RunWith(RobolectricTestRunner::class)
class PairingTest {
    private lateinit var server: AppServer
    private val app = AppDriver()

    @Before
    fun setUp() {
        server = AppServer.start(0)
        app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
    }

    @After
    fun tearDown() = server.stop()

    private fun invitation(email: String): String =
        server.createInvitation(JsonObject().apply { addProperty("email", email) }).get("code").asString

    private fun register(code: String) = SdkFacade.register(
        qrCode = code, os = "android", appVersion = "1", deviceModel = "Robolectric", deviceBrand = "Android",
        osVersion = "15", packageName = "secureauth.android.token", serverUrl = "https://unused.invalid", appKey = "mfa"
    ).blockingGet()

    /**
     * Only the first value the flow emits is taken. By default errors passed to onException are
     * dropped; the check's result still carries success.
     */
    private fun checkLogin(onException: (ItsMeError) -> Unit = {}) = runBlocking {
        SdkFacade.checkLoginFlow(
            "android", "1", "Robolectric", "Android", "15", "secureauth.android.token", "1",
            account = SdkFacade.primaryAccount, onException = onException
        ).first()
    }

    @Test
    fun invitationPairsTheDeviceOnce() {
        val code = invitation("ann@example.com")
        // The account count is taken relative to this value, so accounts that earlier tests left
        // in the database do not change the assertion.
        val before = runBlocking { SdkFacade.countAccounts() }

        val first = register(code)
        assertTrue(first.data.message, first.success)
        assertEquals(before + 1, runBlocking { SdkFacade.countAccounts() })

        // The same invitation code must not pair a second time.
        val again = register(code)
        assertFalse(again.success)
    }

    @Test
    fun loginCheckReachesThePairedServerAndReportsItsAbsence() {
        assertTrue(register(invitation("bob@example.com")).success)
        // the app's start runs the login check and opens the main screen
        assertTrue(app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java) is MainActivity)
        assertTrue(checkLogin().success)

        // With the server gone, the check must fail in two ways: a false result and an error
        // passed to onException.
        server.stop()
        var reported: ItsMeError? = null
        val offline = checkLogin { reported = it }
        assertFalse(offline.success)
        assertTrue(reported != null)
        // without its server the start offers the offline codes screen
        val shown = ShadowDialog.getLatestDialog()
        app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        app.settleUntil { ShadowDialog.getLatestDialog() !== shown }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button of that dialog opens the offline codes screen.
        val screen = app.follow(EmptyActivity::class.java)
        assertTrue(screen.javaClass.name, screen is EmptyActivity)
    }
}
