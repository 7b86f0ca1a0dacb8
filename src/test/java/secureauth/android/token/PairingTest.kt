package secureauth.android.token

import android.app.Application
import androidx.test.core.app.ApplicationProvider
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
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreProvider
import stubs.server.AppServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PairingTest {
    private lateinit var server: AppServer

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        server = AppServer.start(0)
        runBlocking {
            SdkFacade.initialize(ApplicationProvider.getApplicationContext(), object : app.logging.Logger {
                override fun log(tag: String, message: String) = Unit
            })
        }
    }

    @After
    fun tearDown() = server.stop()

    private fun invitation(email: String): String =
        server.createInvitation(JsonObject().apply { addProperty("email", email) }).get("code").asString

    private fun register(code: String) = SdkFacade.register(
        qrCode = code, os = "android", appVersion = "1", deviceModel = "Robolectric", deviceBrand = "Android",
        osVersion = "15", packageName = "secureauth.android.token", serverUrl = "https://unused.invalid", appKey = "mfa"
    ).blockingGet()

    private fun checkLogin(onException: (ItsMeError) -> Unit = {}) = runBlocking {
        SdkFacade.checkLoginFlow(
            "android", "1", "Robolectric", "Android", "15", "secureauth.android.token", "1",
            account = SdkFacade.primaryAccount, onException = onException
        ).first()
    }

    @Test
    fun invitationPairsTheDeviceOnce() {
        val code = invitation("ann@example.com")
        val before = runBlocking { SdkFacade.countAccounts() }

        val first = register(code)
        assertTrue(first.data.message, first.success)
        assertEquals(before + 1, runBlocking { SdkFacade.countAccounts() })

        val again = register(code)
        assertFalse(again.success)
    }

    @Test
    fun loginCheckReachesThePairedServerAndReportsItsAbsence() {
        assertTrue(register(invitation("bob@example.com")).success)
        assertTrue(checkLogin().success)

        server.stop()
        var reported: ItsMeError? = null
        val offline = checkLogin { reported = it }
        assertFalse(offline.success)
        assertTrue(reported != null)
    }
}
