/*
 * Robolectric tests that add a phone number, a security question and an e-mail address through the
 * app's profile screens, then read the AppServer's admin state to check what reached the server.
 * Each test class holds one ProfileSteps. Its init pairs an account, marks the network as online
 * and turns basic mode on at the server, and tearDown stops that server. A test then runs
 * openFromProfile, type and click or tap in that order, and each click waits on a server-state
 * predicate before the assertions read user() again.
 */
package secureauth.android.token

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.soldenix.basic.BasicModeActivity
import com.soldenix.common.ui.pair.AccountActivity
import com.soldenix.common.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.AppServer

/** A phone number set from the profile (basic mode's settings hold its row) and confirmed with the server's code. */
@RunWith(RobolectricTestRunner::class)
class AccountPhoneTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own ProfileSteps,
     * server and paired account.
     */
    private val steps = ProfileSteps()

    @After
    fun tearDown() = steps.server.stop()

    @Test
    fun phoneNumberIsSetAndConfirmedWithTheServersCode() {
        // openFromProfile returns the activity that tapping the row ends on, and the assertion
        // requires that to be the account screen.
        assertTrue(steps.openFromProfile(R.string.profile_edit_plus_add_phone_number) is AccountActivity)
        steps.type(R.id.editPhoneNumber, "2015550123")
        steps.click(R.id.btnSendTextMessage)
        // tap waits until a view with this text shows, looking in a showing dialog first, so the
        // confirmation that follows sending is accepted before the code field is used.
        steps.tap(steps.context.getString(R.string.phone_set_ok))
        // no SMS is delivered here: the code the stand-in server sent is read from its admin side
        steps.type(R.id.editConfirmationCode, steps.user()["phone_code"].asString)
        // The predicate makes click keep following for up to about 30 s until the server marks the
        // number confirmed, and the assertions below check it again.
        steps.click(R.id.btnVerify) { steps.user()["mobile_phone_number_confirmed"].asBoolean }
        // The digits typed were "2015550123", and the server is expected to store them as
        // "+12015550123".
        assertEquals("+12015550123", steps.user()["mobile_phone_number"].asString)
        assertTrue(steps.user()["mobile_phone_number_confirmed"].asBoolean)
    }

    @Test
    fun countryListOpenWhileTheScreenRotatesCloses() {
        steps.openFromProfile(R.string.profile_edit_plus_add_phone_number)
        steps.click(R.id.btnCountries)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // recreate saves the screen's state and restores it in a new instance, as a rotation does.
        // The country dialog must not be showing afterwards, and the phone field must be shown
        // with a size and enabled.
        val screen = steps.app.recreate()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(AppDriver.shown(screen.findViewById(R.id.editPhoneNumber)).isEnabled)
    }
}

/** A security question picked from the server's list and answered, from the profile. */
@RunWith(RobolectricTestRunner::class)
class AccountQuestionTest {
    private val steps = ProfileSteps()

    @After
    fun tearDown() = steps.server.stop()

    @Test
    fun securityQuestionIsPickedAndAnswered() {
        assertTrue(steps.openFromProfile(R.string.profile_edit_plus_add_security_question) is AccountActivity)
        // The question is chosen by tapping its text, so the text must appear exactly as shown in
        // the server's list.
        steps.tap("In which city were you born?")
        steps.type(R.id.editAnswerQuestion, "Springfield")
        steps.click(R.id.btnVerify) { steps.user()["security_question"].asString.isNotEmpty() }
        assertEquals("In which city were you born?", steps.user()["security_question"].asString)
    }
}

/** An additional e-mail address added from the profile. */
@RunWith(RobolectricTestRunner::class)
class AccountEmailTest {
    private val steps = ProfileSteps()

    @After
    fun tearDown() = steps.server.stop()

    @Test
    fun emailAddressIsAdded() {
        assertTrue(steps.openFromProfile(R.string.profile_edit_plus_add_additional_email) is AccountActivity)
        steps.type(R.id.editEmail, "ann.work@example.com")
        // added reads the server state again on each call, so the same lambda serves as click's
        // wait condition and as the final assertion, with the user's JSON as the failure message.
        val added = { steps.user().getAsJsonArray("email_addresses").any { it.asJsonObject["email"].asString == "ann.work@example.com" } }
        steps.click(R.id.btnAddEmail, added)
        assertTrue(steps.user().toString(), added())
    }
}

/** A paired account in basic mode (online), its profile reached from the dashboard's settings menu. */
class ProfileSteps {
    /**
     * A new server for each ProfileSteps, and the tearDown of each test class stops it.
     */
    val server: AppServer = AppServer.start(0)
    val app = AppDriver()
    val context: Context get() = ApplicationProvider.getApplicationContext()

    init {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // A network with the internet capability lets the app treat itself as online, which these
        // profile screens need.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // The invitation is for the e-mail that the settings call below names, and its code is
        // read from the server's answer.
        val code = server.createInvitation(JsonObject().apply { addProperty("email", "ann@example.com") }).get("code").asString
        // Blocks until the SDK's pairing finishes, and throws AssertionError if the server refuses
        // the code.
        AppDriver.register(code)
        // Runs after pairing, so the account with this e-mail exists when its settings turn basic
        // mode on.
        AppDriver.admin(server, "settings", JsonObject().apply {
            addProperty("email", "ann@example.com")
            add("settings", JsonObject().apply { addProperty("isEnableBasicMode", true) })
        })
    }

    /**
     * single() throws unless the server holds exactly one user, and each ProfileSteps pairs
     * exactly one account.
     */
    fun user(): JsonObject = AppDriver.admin(server, "state", JsonObject()).getAsJsonArray("users").single().asJsonObject

    fun tap(text: String) = app.tap(text)

    fun openFromProfile(row: Int): Activity {
        // Follows the screens from the splash for up to about 30 s until basic mode shows, and the
        // assertion's message names the class that shows otherwise.
        val basic = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), BasicModeActivity::class.java)
        assertTrue(basic.javaClass.name, basic is BasicModeActivity)
        // Runs the toolbar's settings menu item as a tap on it would.
        basic.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_settings, 0)
        app.settle()
        basic.findViewById<View>(R.id.rowProfile).performClick()
        // the profile lists its rows once the server's profile is read
        app.settleUntil { basic.findViewById<RecyclerView>(R.id.recyclerView)?.adapter != null }
        val list = basic.findViewById<RecyclerView>(R.id.recyclerView)
        // If the row's text is not among the visible texts (for example, a row below the fold),
        // the list scrolls to its last item and settles before the tap.
        if (context.getString(row) !in app.texts()) list.scrollToPosition(list.adapter!!.itemCount - 1).also { app.settle() }
        // tap throws IllegalStateException that lists the screen's texts if the row never shows.
        return tap(context.getString(row))
    }

    /**
     * Sets the text directly on the current screen's field, with no focus change or key events.
     */
    fun type(id: Int, text: String) = app.activity().findViewById<EditText>(id).setText(text)

    /**
     * With the default predicate, click follows the opened screens once and returns without
     * waiting on the server.
     */
    fun click(id: Int, done: () -> Boolean = { true }) = app.click(id, done)
}
