package secureauth.android.token

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.view.View
import android.widget.CompoundButton
import androidx.test.core.app.ApplicationProvider
import app.account.pairing.PasscodePolicy
import com.google.gson.JsonObject
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.lock.PasscodeActivity
import com.soldenix.common.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prefs.AppPrefs
import stubs.server.AppServer

@RunWith(RobolectricTestRunner::class)
class AppLockTest {
    private val app = AppDriver()
    /**
     * Port 0 lets the system pick a free port. Each test instance starts its own server, and
     * tearDown stops it.
     */
    private val server = AppServer.start(0)

    @After
    fun tearDown() = server.stop()

    private fun tap(text: String) = app.tap(text)

    /**
     * A click may bring another screen to the front, so this returns whatever activity is in front
     * after following it.
     */
    private fun click(id: Int): Activity {
        app.activity().findViewById<View>(id)!!.performClick()
        return app.follow()
    }

    /**
     * Each digit is tapped through the keypad button named "btn" plus the digit. A digit with no
     * such id gives id 0, and the !! in click throws.
     */
    private fun type(code: String) = code.forEach {
        click(app.activity().resources.getIdentifier("btn$it", "id", app.activity().packageName))
    }

    @Test
    fun passcodeLocksTheAppAndFastLockLocksItAgain() {
        AppDriver.register(server.createInvitation(JsonObject().apply { addProperty("email", "ann@example.com") }).get("code").asString)
        val main = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java) as MainActivity
        main.binding.contentContainer.bottomNavigation.selectedItemId = R.id.action_more
        app.settle()
        tap(app.activity().getString(R.string.bottom_item_settings))
        // the row shows because the server's settings ask for the passcode menu
        val quick = tap("Quick access")
        click(R.id.switchPasscode)
        // The first entry sets the passcode and the second confirms it.
        type("1357")
        type("1357")
        assertEquals("1357", PasscodePolicy.getStoredPasscode())

        // back on the quick access screen (Robolectric hands no result back): fast lock on, kept when reopened
        app.launch(quick.javaClass, quick.intent)
        assertTrue(app.activity().findViewById<CompoundButton>(R.id.switchPasscode)!!.isChecked)
        click(R.id.switchAllowFastLock)
        app.launch(quick.javaClass, quick.intent)
        assertTrue(app.activity().findViewById<CompoundButton>(R.id.switchAllowFastLock)!!.isChecked)

        val shortcuts = ApplicationProvider.getApplicationContext<Context>().getSystemService(ShortcutManager::class.java)
        app.launch(PasscodeActivity::class.java, shortcuts.dynamicShortcuts.single { it.id == "FAST_LOCK" }.intent)
        // A wrong code counts one brute-force attempt and leaves the lock screen in front.
        type("2468")
        assertEquals(1, AppPrefs.passcodeBruteForceAttempts)
        assertTrue(app.activity() is PasscodeActivity)
        // The right code opens the main screen and resets the attempt count to 0.
        type("1357")
        assertTrue(app.follow(MainActivity::class.java) is MainActivity)
        assertEquals(0, AppPrefs.passcodeBruteForceAttempts)
    }
}
