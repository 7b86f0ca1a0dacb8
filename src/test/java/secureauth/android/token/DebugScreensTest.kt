/*
 * Robolectric tests that open the vault and BLE screens from the main screen once the server's
 * settings enable them. mainWith pairs an account at a fresh AppServer, stores the given settings
 * for it and follows from the splash to MainActivity. openFromMore builds on it by selecting the
 * "more" tab and tapping an item's label. The tests then check fragments, the latest dialog, and
 * the Bluetooth shadows' advertising and service records.
 */
package secureauth.android.token

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.ParcelUuid
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowDialog
import stubs.server.AppServer
import us.bravora.tools.ble.services.AccepttoBLEAdvertiserService
import vault.VaultDialogFragment
import vault.VaultFragment

/**
 * The debug screens the program routes to: vault and BLE, listed in the "more" tab when the server's
 * settings turn them on. The internal log, server environment and local flags activities and the
 * demo mode have no route in the program.
 */
@RunWith(RobolectricTestRunner::class)
class DebugScreensTest {
    /**
     * The driver keeps the current activity's controller, so each test needs its own.
     */
    private val app = AppDriver()
    /**
     * A server for each test instance, and tearDown stops it.
     */
    private val server = AppServer.start(0)
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = server.stop()

    /** A paired account with [settings] at the server, and the app started on its main screen. */
    private fun mainWith(settings: JsonObject): MainActivity {
        val code = server.createInvitation(JsonObject().apply { addProperty("email", "ann@example.com") }).get("code").asString
        AppDriver.register(code)
        AppDriver.admin(server, "settings", JsonObject().apply {
            addProperty("email", "ann@example.com")
            add("settings", settings)
        })
        // launch gives up after about 30 s, so if the main screen never shows, the cast fails with
        // ClassCastException.
        return app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java) as MainActivity
    }

    /** A paired account with [setting] on at the server, the app started and [item] tapped in its "more" tab. */
    private fun openFromMore(setting: String, item: Int): Activity {
        // Only the named setting is sent, and the rest stay at the server's defaults.
        val main = mainWith(JsonObject().apply { addProperty(setting, true) })
        // Setting the selected item acts as tapping that tab.
        main.binding.contentContainer.bottomNavigation.selectedItemId = R.id.action_more
        app.settle()
        return app.tap(context.getString(item))
    }

    @Test
    fun vaultOpensAndItsUnlockShowsThePasswordSheetThatCancelCloses() {
        // single() requires that the vault screen hosts exactly one fragment.
        val screen = openFromMore("isEnableVault", R.string.bottom_item_vault) as FragmentActivity
        val vault = screen.supportFragmentManager.fragments.single() as VaultFragment
        screen.findViewById<View>(R.id.button_unlock).performClick()
        // The settle lets the sheet's fragment transaction run before the check.
        app.settle()
        // The password sheet is a child fragment of the vault fragment, so it is looked up in the
        // child manager.
        assertTrue(vault.childFragmentManager.fragments.single() is VaultDialogFragment)
        app.tap(context.getString(R.string.cancel))
        app.settle()
        // Cancel must remove the sheet, leaving the child manager empty.
        assertTrue(vault.childFragmentManager.fragments.isEmpty())
    }

    @Test
    fun vaultIsATabWhenTheBarHasRoomAndItsTabShowsTheVault() {
        val main = mainWith(JsonObject().apply {
            addProperty("isEnableVault", true)
            // With these three off, the test expects the vault to be a tab of the bottom bar
            // itself.
            listOf("isEnableQRScan", "isEnableFido", "isEnableApplications").forEach { addProperty(it, false) }
        })
        main.binding.contentContainer.bottomNavigation.selectedItemId = R.id.action_vault
        app.settle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is VaultFragment)
        assertTrue(main.findViewById<View>(R.id.button_unlock).isShown)
    }

    @Test
    fun bleScreenReportsADeviceWithoutBluetooth() {
        // Bluetooth is marked unsupported before the screen opens, so the screen's first check
        // sees it.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        val screen = openFromMore("isEnableBLE", R.string.bottom_item_ble)
        val dialog = ShadowDialog.getLatestDialog()
        // The error text is read from the standard message view of the latest dialog.
        assertEquals(context.getString(R.string.ble_error_device_does_not_support_bluetooth),
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // Without Bluetooth, the start and stop buttons are expected to be hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layoutButtons).visibility)
    }

    @Test
    fun bleStartAdvertisesTheScreensServiceUuidAndStopEndsIt() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // An enabled adapter and the BLE feature let the screen's checks pass, so Start can start
        // advertising.
        shadowOf(adapter).setEnabled(true)
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val screen = openFromMore("isEnableBLE", R.string.bottom_item_ble)
        screen.findViewById<View>(R.id.btnStart).performClick()
        // The status is read right after the click, with no settle, so the screen must set it at
        // once.
        assertEquals(context.getString(R.string.ble_running), screen.findViewById<TextView>(R.id.tv_status).text.toString())
        // the service the screen started runs as the system would run it
        val started = shadowOf(context as Application).nextStartedService
        val service = Robolectric.buildService(AccepttoBLEAdvertiserService::class.java, started).create().startCommand(0, 1)
        // The advertised data must list exactly one service UUID, the one from the screen's
        // resource.
        assertEquals(listOf(ParcelUuid.fromString(context.getString(R.string.ble_advertiser_uuid))),
            shadowOf(adapter.bluetoothLeAdvertiser).lastAdvertisingData.serviceUuids)
        screen.findViewById<View>(R.id.btnStop).performClick()
        // Stop must stop the same service component that Start started.
        assertEquals(started.component, shadowOf(context as Application).nextStoppedService.component)
        service.destroy()
        // After the service is destroyed, no advertisement may remain with the shadow advertiser.
        assertEquals(0, shadowOf(adapter.bluetoothLeAdvertiser).advertisementRequestCount)
    }
}
