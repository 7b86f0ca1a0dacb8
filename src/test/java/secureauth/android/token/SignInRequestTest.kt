/*
 * Robolectric tests drive the app end to end against a local stub server and check sign-in
 * requests. Each test gets an invitation code from the server's admin calls, pairs an account with
 * it, and then queues a request. The push the server stored is fed to the messaging service, and
 * the test checks both the on-screen texts and the status the server recorded. pushedRequest takes
 * the app from launch to an open request screen, status reads one request's audit-log status, and
 * payrollRow finds that request's dashboard row.
 */
package secureauth.android.token

import android.app.NotificationManager
import android.content.Intent
import android.graphics.BlendModeColorFilter
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import app.banner.AuditLogRowHolder
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.soldenix.common.model.ExpandableItem
import com.soldenix.common.AccepttoFirebaseMessagingService
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.AppPrefs
import stubs.server.AppServer

@RunWith(RobolectricTestRunner::class)
class SignInRequestTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own server, and
     * tearDown stops it.
     */
    private val server = AppServer.start(0)
    private val app = AppDriver()

    @After
    fun tearDown() = server.stop()

    /**
     * The spread operator passes the caller's pairs as separate varargs rather than as one array.
     */
    private fun admin(path: String, vararg fields: Pair<String, String>) = AppDriver.admin(server, path, *fields)

    /** Pairs ann's account, reaches the dashboard, queues a request and delivers its push: the request's screen opens. */
    private fun pushedRequest(vararg fields: Pair<String, String>, settings: JsonObject = JsonObject()): String {
        // create() brings the service to its created state, and this same instance later receives
        // the token and the push.
        val messaging = Robolectric.buildService(AccepttoFirebaseMessagingService::class.java).create().get()
        // The token must match the "fcm-1" key read back from the server's pushes below, or the
        // lookup finds nothing.
        messaging.onNewToken("fcm-1")
        app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        // The settings object defaults to empty, so only callers that pass flags (such as the
        // passcode test) change the account's behaviour.
        val code = AppDriver.admin(server, "invitation", JsonObject().apply { addProperty("email", "ann@example.com"); add("settings", settings) })["code"].asString
        AppDriver.register(code)
        val screen = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java)
        // The failure message is the class actually reached, which shows where launch stopped if
        // it never got to the main screen.
        assertTrue(screen.javaClass.name, screen is MainActivity)

        // single() fails unless the server holds exactly one request, so each test may queue only
        // one; extra pairs such as message, application or expires_in go straight into the
        // request.
        val uuid = admin("request", "email" to "ann@example.com", *fields)["requests"].asJsonArray.single().asJsonObject["uuid"].asString
        val push = admin("pushes")["fcm-1"].asJsonArray.single().asJsonObject
        // No Firebase delivery under Robolectric: the push the server queued is handed to the service.
        messaging.onMessageReceived(RemoteMessage(bundleOf("from" to "fcm", *push.entrySet().map { it.key to it.value.asString }.toTypedArray())))
        // with the app in the foreground the service opens the request's screen itself, which shows it once read
        app.followUntil { app.activity().findViewById<TextView>(R.id.tv_mfa_description)?.text?.isNotEmpty() == true }
        // The uuid is what status() matches against the server's audit log.
        return uuid
    }

    @Test
    fun dashboardWithoutItsWorkstationsCardShowsTheProfileCard() {
        val settings = JsonObject().apply { addProperty("isDashboardWorkstations", false) }
        AppDriver.register(AppDriver.admin(server, "invitation", JsonObject().apply { addProperty("email", "ann@example.com"); add("settings", settings) })["code"].asString)
        val main = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java)
        // The lambda is evaluated again on every call, so settleUntil can poll it and the assert
        // can recheck it; a missing view yields false instead of throwing.
        val strength = { main.findViewById<View>(R.id.textPercentage)?.isShown == true }
        app.settleUntil(strength)
        // On failure the message lists every visible text.
        assertTrue(app.texts().toString(), strength())
    }

    @Test
    fun aPushWithNoScreenOpenAndInAppSoundOffVibratesWithoutSound() {
        val messaging = Robolectric.buildService(AccepttoFirebaseMessagingService::class.java).create().get()
        messaging.onNewToken("fcm-1")
        AppDriver.register(AppDriver.admin(server, "invitation", JsonObject().apply { addProperty("email", "ann@example.com") })["code"].asString)
        // the settings' in-app sound off, in-app vibration left on
        AppPrefs.setInAppSound(false)
        admin("request", "email" to "ann@example.com", "message" to "Sign in to Mail")
        val push = admin("pushes")["fcm-1"].asJsonArray.single().asJsonObject
        messaging.onMessageReceived(RemoteMessage(bundleOf("from" to "fcm", *push.entrySet().map { it.key to it.value.asString }.toTypedArray())))
        // Notifications are read from the application context because no activity is open in this
        // test.
        val notifications = ApplicationProvider.getApplicationContext<android.content.Context>().getSystemService(NotificationManager::class.java)
        app.settleUntil { shadowOf(notifications).allNotifications.isNotEmpty() }
        // Sound and vibration are read from the channel the single posted notification uses, since
        // the channel holds those settings.
        val channel = notifications.getNotificationChannel(shadowOf(notifications).allNotifications.single().channelId)
        assertNull(channel.sound)
        assertTrue(channel.shouldVibrate())
    }

    /**
     * single() throws if the uuid is missing or appears twice in the audit log.
     */
    private fun status(uuid: String) = admin("state")["audit_logs"].asJsonArray.map { it.asJsonObject }
        .single { it["uuid"].asString == uuid }["status"].asString

    /** The dashboard's row of the Payroll request, in a main screen started from the launcher. */
    private fun payrollRow(): View {
        // Each call starts a fresh main screen from the launcher.
        val list = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        // A fresh list is collected on every call, so the search sees rows bound since the last
        // poll.
        val payroll = { ArrayList<View>().also { list.findViewsWithText(it, "PAYROLL • LOGIN", View.FIND_VIEWS_WITH_TEXT) } }
        // Scrolling to the last item each poll gets the rows near the end laid out, because the
        // list only creates views for rows it lays out; the !! fails if no adapter is set yet.
        app.settleUntil { list.scrollToPosition(list.adapter!!.itemCount - 1); payroll().isNotEmpty() }
        var row = payroll().single()
        // This climbs from the matched text view up to the list's direct child, which is the item
        // view getChildViewHolder needs.
        while (row.parent !== list) row = row.parent as View
        return row
    }

    @Test
    fun approvedRequestIsRecordedAndListed() {
        val uuid = pushedRequest("message" to "Sign in to Payroll", "application" to "Payroll")
        app.activity().findViewById<View>(R.id.btn_accept).performClick()
        app.settleUntil { "Request was accepted" in app.texts() }
        // The server records "approved", while the screen says "accepted".
        assertEquals("approved", status(uuid))
        assertTrue(app.texts().toString(), "Request was accepted" in app.texts())
        // Reopening the request from its dashboard row must show the same accepted outcome.
        payrollRow().performClick()
        app.settleUntil { "Request was accepted" in app.texts() }
        assertTrue(app.texts().toString(), "Request was accepted" in app.texts())
    }

    @Test
    fun aRowTheListRecyclesLosesThePreviousEntrysLook() {
        pushedRequest("message" to "Sign in to Payroll", "application" to "Payroll")
        val row = payrollRow()
        val list = row.parent as RecyclerView
        val date = row.findViewById<TextView>(R.id.textSubtitleDate)
        val pending = ContextCompat.getColor(row.context, R.color.color_secondary_text_pending)
        // A pending request's date is drawn in the pending colour before the holder is rebound.
        assertEquals(pending, date.currentTextColor)
        val holder = list.getChildViewHolder(row) as AuditLogRowHolder
        // Rebinding the same holder with a workstation log does what recycling does, so the
        // pending row's animation, colour and background must not carry over.
        holder.bindExpandable(ExpandableItem(
            Gson().fromJson("{\"log_type\": \"workstationlog\", \"application\": \"Windows\"}", AuditLogResponse::class.java)))
        assertNull(date.animation)
        assertNotEquals(pending, date.currentTextColor)
        // The row's background must be the drawable resource the workstation entry sets.
        assertEquals(R.drawable.shape_primary_surface_border5, shadowOf(row.background).createdFromResId)
        // a pending passcode request bound next shows white, as a pending sign-in request does
        val expires = System.currentTimeMillis() + 60_000
        holder.bindExpandable(ExpandableItem(Gson().fromJson("{\"log_type\": \"samsglog\", \"application\": \"Vault\", " +
            "\"application_type\": \"PCODE\", \"sa\": {\"info\": {\"expiredTimeMs\": $expires}}}", AuditLogResponse::class.java)))
        val white = ContextCompat.getColor(row.context, R.color.color_white)
        assertEquals(white, (row.findViewById<View>(R.id.v_accent_bar).background as ColorDrawable).color)
        assertEquals(white, (row.findViewById<ImageView>(R.id.lav_image).colorFilter as BlendModeColorFilter).color)
    }

    @Test
    fun passcodeRequiredRequestIsApprovedAfterThePasscode() {
        // The account's settings demand a passcode before a request can be approved.
        val uuid = pushedRequest("message" to "Sign in to Vault", settings = JsonObject().apply { addProperty("isPasscodeRequiredToMfa", true) })
        val request = app.activity()
        // no passcode yet: Accept asks for one and opens app lock, where the user sets it on the keypad
        request.findViewById<View>(R.id.btn_accept).performClick()
        app.settle()
        app.tap("Open app lock").findViewById<View>(R.id.switchPasscode).performClick()
        // A non-zero height shows the keypad was actually laid out before digits are tapped.
        assertTrue(app.follow().findViewById<View>(R.id.btn5).height > 0)
        "13571357".forEach { app.tap(it.toString()) }
        // Robolectric hands no result back: the user returns to the request, Accept asks for the passcode
        val again = app.launch(request.javaClass, request.intent)
        again.findViewById<View>(R.id.btn_accept).performClick()
        val passcode = app.follow()
        "1357".forEach { app.tap(it.toString()) }
        // Typing the passcode alone changes nothing on the server until its result reaches the
        // request screen.
        assertEquals("pending", status(uuid))
        // The passcode screen's result code and intent are handed to the request screen by hand.
        shadowOf(again).receiveResult(passcode.intent, shadowOf(passcode).resultCode, shadowOf(passcode).resultIntent)
        app.settleUntil { status(uuid) == "approved" }
        assertEquals("approved", status(uuid))
    }

    @Test
    fun declinedRequestIsRecordedRejected() {
        val uuid = pushedRequest("message" to "Sign in to Mail")
        app.activity().findViewById<View>(R.id.btn_decline).performClick()
        app.settleUntil { "Request was declined" in app.texts() }
        // A decline is recorded as "rejected", though the screen says "declined".
        assertEquals("rejected", status(uuid))
        assertTrue(app.texts().toString(), "Request was declined" in app.texts())
    }

    @Test
    fun expiredRequestShowsItsExpiredState() {
        // An expires_in of "0" makes the request expired on arrival, so no Accept button is
        // offered.
        pushedRequest("message" to "Sign in to Files", "expires_in" to "0")
        assertTrue(app.texts().toString(), "Request expired" in app.texts())
        assertFalse(app.texts().toString(), "Accept" in app.texts())
    }
}
