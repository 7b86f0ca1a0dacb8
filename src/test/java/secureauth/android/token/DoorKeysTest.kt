package secureauth.android.token

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import app.hid.HidFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.splash.SplashActivity
import android.os.Looper
import app.keys.callback.CompletionListener
import app.keys.callback.ReaderActivityListener
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import hid.sdk.MobileKeysManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import stubs.hid.DoorReaders
import stubs.hid.KeyService
import stubs.server.AppServer
import trigger.OpeningTriggerCallback

@RunWith(RobolectricTestRunner::class)
class DoorKeysTest {
    /**
     * This is a single shared instance, so keys, subscriptions and scanning set up in one test
     * remain unless undone.
     */
    private val keys = MobileKeysManager.INSTANCE

    private fun keysTab(app: AppDriver): HidFragment {
        val main = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java) as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.action_hid
        app.settle()
        return main.supportFragmentManager.findFragmentByTag(HidFragment::class.java.name) as HidFragment
    }

    @Test
    fun keysTabRegistersAKeyThatIsListedAndOpensAReader() {
        val server = AppServer.start(0)
        // This test alone uses a server. finally stops it even when an assertion fails.
        try {
            val app = AppDriver()
            app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
            val invitation = JsonObject().apply {
                addProperty("email", "ann@example.com")
                // The bar holds five tabs: the keys tab shows beside dashboard, codes and settings.
                add("settings", JsonObject().apply {
                    addProperty("isEnableHID", true)
                    addProperty("isEnableQRScan", false)
                    addProperty("isEnableFido", false)
                    addProperty("isEnableApplications", false)
                })
            }
            val code = AppDriver.admin(server, "invitation", invitation)["code"].asString
            AppDriver.register(code)

            keysTab(app).onOptionsItemSelected(RoboMenuItem(R.id.action_hid_setup))
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            val register = app.follow()
            register.findViewById<EditText>(R.id.editInvitationCode).setText(KeyService.createInvitation("Acme", "Front door", "0042"))
            register.findViewById<View>(R.id.btnRegister).performClick()
            // The register screen finishes once endpoint setup has completed.
            app.settleUntil { register.isFinishing }
            assertTrue(register.isFinishing)

            val hid = keysTab(app)
            // A key is listed as its card number followed by its label in brackets.
            app.settleUntil { app.texts().contains("0042 (Front door)") }
            assertTrue(app.texts().toString(), app.texts().contains("0042 (Front door)"))
            val context = ApplicationProvider.getApplicationContext<Application>()
            // Permissions, the LE feature and an enabled adapter are set before the first tap on
            // open.
            shadowOf(context).grantPermissions(android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN)
            shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
            val open = AppDriver.shown(hid.requireView().findViewById(R.id.btnOpenDoor))
            open.performClick() // the first tap asks for Bluetooth and arms the opening trigger
            // The reader comes into range between the two taps, after the trigger is armed.
            DoorReaders.inRange("Office", -40)
            open.performClick()
            val message = { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text.toString() }
            app.settleUntil { message() == LocalizedStrings.string(R.string.hid_door_opened) }
            assertEquals(LocalizedStrings.string(R.string.hid_door_opened), message())
        } finally {
            server.stop()
        }
    }

    /** Sets the endpoint up as the register screen does; returns the error it reported, if any. */
    private fun register(code: String): MobileKeysException? {
        // This stays null until a callback fires. result!! throws if neither fired after the main
        // looper was idled.
        var result: Result<Unit>? = null
        val listener = object : CompletionListener {
            override fun onError(exception: MobileKeysException) { result = Result.failure(exception) }
            override fun onComplete() { result = Result.success(Unit) }
        }
        keys.subscribeHIDEndpointSetupEvents(listener)
        keys.endpointSetup(code)
        // Setup callbacks are delivered on the main looper, so it is idled before unsubscribing.
        shadowOf(Looper.getMainLooper()).idle()
        keys.unsubscribeHIDEndpointSetupEvents(listener)
        // This returns null on success.
        return result!!.exceptionOrNull() as MobileKeysException?
    }

    @Test
    fun emptyInvitationCodeIsRefused() {
        // A refused code must leave the key list the size it was.
        val before = keys.listMobileKeys.size
        assertEquals(MobileKeysApiErrorCode.INVALID_INVITATION_CODE, register("")?.errorCode)
        assertEquals(before, keys.listMobileKeys.size)
    }

    @Test
    fun registeredKeyIsListedAndOpensTheClosestReader() {
        assertEquals(null, register(KeyService.createInvitation("Acme", "Front door", "0042")))
        assertTrue(keys.isEndpointSetupCompleted)
        assertTrue(keys.listMobileKeys.any { it.label == "Front door" && it.cardNumber == "0042" })

        val results = mutableListOf<Pair<String, OpeningStatus>>()
        val listener = object : ReaderActivityListener {
            override fun onReaderConnectionOpened(reader: Reader?, openingType: OpeningType?) = Unit
            override fun onReaderConnectionClosed(reader: Reader?, openingResult: OpeningResult?) {
                results += reader!!.name to openingResult!!.openingStatus
            }
        }
        // Reader connections are bound to an activity, so a bare one is set up for this.
        keys.registerReaderConnections(Robolectric.buildActivity(Activity::class.java).setup().get())
        keys.subscribeHIDReaderActivityEvents(listener)
        val trigger = OpeningTriggerCallback {}
        // The trigger is added before scanning starts.
        keys.scanConfiguration.rootOpeningTrigger.addAll(listOf(trigger))
        keys.startScanning()
        // Of two readers in range, the stronger signal (-40 over -70) is the closest, and only
        // Office may open.
        DoorReaders.inRange("Lobby", -70)
        DoorReaders.inRange("Office", -40)

        assertTrue(trigger.isStarted && trigger.isEnabled && trigger.shouldOpen())
        // Connection callbacks arrive on the main looper, so results stays empty until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Office" to OpeningStatus.SUCCESS), results)

        // Scanning, the listener and the reader connections are all undone so the shared instance
        // keeps none of them.
        keys.stopScanning()
        keys.unsubscribeHIDReaderActivityEvents(listener)
        keys.unregisterReaderConnections()
    }
}
