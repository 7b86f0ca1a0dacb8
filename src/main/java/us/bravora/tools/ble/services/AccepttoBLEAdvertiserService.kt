/*
 * Runs a started service that turns the device into a connectable Bluetooth LE peripheral. Each
 * start command tears down any earlier advertiser and GATT server and reads the advertiser name
 * and service UUID from the intent. It then renames the adapter, opens a GATT server holding one
 * empty primary service, and advertises that UUID with the device name. A GATT callback tracks
 * centrals as they connect and disconnect, in a list that is changed only through posts to a
 * handler. Setup stops early when Bluetooth is off or LE advertising is unavailable, which leaves
 * the advertiser and server fields unset.
 */
package us.bravora.tools.ble.services

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log
import android.widget.Toast

import java.util.UUID

@SuppressLint("HardwareIds")
class AccepttoBLEAdvertiserService : Service() {

    /**
     * These defaults stay in use until a start intent supplies replacements. A replaced value
     * persists across later starts, so a start that carries only a name keeps the earlier UUID.
     */
    private var advertiserName = "ACCEPTTO"
    private var serviceUuid: UUID = UUID.fromString("acce6770-163d-11e8-b642-0ed5f89f718b")
    private lateinit var bluetoothManager: BluetoothManager
    private lateinit var bluetoothAdapter: BluetoothAdapter
    private lateinit var gattServer: BluetoothGattServer
    private lateinit var bluetoothLeAdvertiser: BluetoothLeAdvertiser
    private lateinit var handler: Handler
    private lateinit var logHandler: Handler
    /**
     * Changed only inside tasks posted to handler, so adds and removes run one at a time on that
     * handler's thread.
     */
    private val connectedDevices = ArrayList<BluetoothDevice>()

    /**
     * stopAdvertising must be given this same instance, which is why it is kept in a field.
     */
    private val advertiseCallback = object : AdvertiseCallback() {
        override fun onStartFailure(errorCode: Int) {
            logMessage("Peripheral advertising failed: $errorCode")
        }

        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
            logMessage("Peripheral advertising started.")
        }
    }
    companion object {}

    /**
     * Returns null, so the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Every start command ends the previous advertising and server, reapplies the extras and reruns
     * the whole Bluetooth setup, reassigning the lateinit fields each time.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopBluetooth()
        applyIntentExtras(intent)
        initBluetoothAdapter()
        initBluetooth()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        stopBluetooth()
        super.onDestroy()
    }

    private fun stopBluetooth() {
        // The isInitialized checks cover the first start and any start where initBluetooth
        // returned early. Touching an unset lateinit field would throw.
        if (::bluetoothLeAdvertiser.isInitialized) bluetoothLeAdvertiser.stopAdvertising(advertiseCallback)
        if (::gattServer.isInitialized) gattServer.close()
    }

    /**
     * A missing name or UUID keeps the current one.
     */
    private fun applyIntentExtras(intent: Intent?) {
        intent?.extras?.let {
            advertiserName = it.getString("acceptto_advertiser_name", advertiserName)
            // UUID.fromString throws IllegalArgumentException on a malformed string, which would
            // abort the start command.
            it.getString("acceptto_advertiser_uuid")?.let {uuid ->
                serviceUuid = UUID.fromString(uuid)
            }
        }
    }

    private fun initBluetooth() {

        // When enable() returns false, the system enable prompt is opened. It needs NEW_TASK
        // because it is launched from a service. Setup then ends and only runs again on a later
        // start command.
        if (!bluetoothAdapter.enable()) {
            startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            logMessage("No LE Support.")
            Toast.makeText(this, "No LE Support.", Toast.LENGTH_SHORT).show()
            return
        }
        if (!bluetoothAdapter.isMultipleAdvertisementSupported) {
            logMessage("No Advertising Support.")
            Toast.makeText(this, "No Advertising Support.", Toast.LENGTH_SHORT).show()
            return
        }
        bluetoothLeAdvertiser = bluetoothAdapter.bluetoothLeAdvertiser
        val gattServerCallback = GattServerCallback()
        gattServer = bluetoothManager!!.openGattServer(this@AccepttoBLEAdvertiserService, gattServerCallback)
        logMessage("Device Info\nName: ${bluetoothAdapter.name}\nAddress: ${bluetoothAdapter.address}")
        // The GATT service is added before advertising starts, and it uses the same UUID that the
        // advertisement carries.
        addGattService()
        startAdvertising()

    }

    private fun addGattService() {
        val gattService = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        gattServer.addService(gattService)
    }


    private fun initBluetoothAdapter() {
        // Handler() binds to the looper of the calling thread. onStartCommand runs on the main
        // thread, so both handlers post there.
        handler = Handler()
        logHandler = Handler(Looper.getMainLooper())
        bluetoothManager = this.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
        // Renaming the adapter changes the device name that the advertisement includes.
        bluetoothAdapter.name = advertiserName

    }

    private fun startAdvertising() {
        // A timeout of 0 keeps advertising running until stopBluetooth stops it.
        val settings = AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                .setConnectable(true)
                .setTimeout(0)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_LOW)
                .build()

        val parcelUuid = ParcelUuid(serviceUuid)

        // The name and the 128-bit UUID share the small legacy advertising payload. A long name
        // can make startAdvertising fail, and the failure is reported through onStartFailure.
        val data = AdvertiseData.Builder()
                .setIncludeDeviceName(true)
                .addServiceUuid(parcelUuid)
                .build()

        bluetoothLeAdvertiser.startAdvertising(settings, data, advertiseCallback)

    }


    fun addConnectedDevice(device: BluetoothDevice) {
        logMessage("Deviced added: ${device.address}")
        // The list change is posted to handler rather than made on the callback's own thread.
        handler.post { connectedDevices.add(device) }
    }

    fun logMessage(msg: String) {
        Log.d(TAG, msg)
        // Posts an empty task to the main thread
        logHandler.post { }
    }

    fun removeConnectedDevice(device: BluetoothDevice) {
        logMessage("Deviced removed: ${device.address}")
        handler.post { connectedDevices.remove(device) }

    }

    private inner class GattServerCallback : BluetoothGattServerCallback() {

        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            super.onConnectionStateChange(device, status, newState)
            logMessage("onConnectionStateChange " + device.address
                    + "\nstatus " + status
                    + "\nnewState " + newState)
            // Other states, such as connecting, are only logged. A device reported as connected
            // twice is added twice, and each disconnect removes one entry.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                addConnectedDevice(device)
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                removeConnectedDevice(device)
            }
        }

    }

}
