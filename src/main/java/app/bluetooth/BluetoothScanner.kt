/*
 * Runs a Bluetooth LE scan and publishes each result as a DeviceScanRecord holding the device name
 * and a Gson JSON dump of the whole scan result. run() starts the scan and halt() stops it. The
 * scanning flag makes repeated calls to either one do nothing. Results come through one callback
 * object, either in batches or one at a time, and both paths pass through handleScanResult into
 * publishNext. The stream exposed as observer comes from observePublisher.
 */
package app.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.os.Build
import com.google.gson.Gson
import io.reactivex.Observable
import no.nordicsemi.android.support.v18.scanner.ScanCallback as ScanResultCallback
import bluetooth.DeviceScanRecord
import app.logging.Logger
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import us.bravora.domain.SolratoManagerScanner
import us.bravora.domain.SolratoPublisher

@SuppressLint("MissingPermission")
class BluetoothScanner : SolratoPublisher<DeviceScanRecord>(), SolratoManagerScanner<DeviceScanRecord> {

    /**
     * Set on start and cleared on stop, so a second run() does not start another scan on the same
     * callback and halt() does not stop one that is not running.
     */
    private var scanning = false

    private fun enableBluetoothAdapter() {
        // On a device with no adapter nothing happens here, and startScan then returns at its null
        // check.
        BluetoothAdapter.getDefaultAdapter()?.let {
            if (!it.isEnabled) {
                it.enable()
            }
        }
    }

    private fun startScan() {
        enableBluetoothAdapter()
        BluetoothAdapter.getDefaultAdapter() ?: return
        // enable() may not have taken effect yet, so no scan starts while the adapter is still
        // off, and a later run() tries again.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled) {
            return
        }

        if (!scanning) {
            Logger.log("START SCANNING")
            val scanner = BluetoothLeScannerCompat.getScanner()
            val settings = ScanSettings.Builder()
                    .setScanMode(2)
                    .setReportDelay(5000)
                    .build()
            // An empty filter list reports every advertisement, and the 5000 ms report delay makes
            // results arrive batched through onBatchScanResults.
            scanner.startScan(ArrayList(), settings, scanCallback)
            scanning = true
        }
    }

    private fun stopScan() {
        if (scanning) {
            val scanner = BluetoothLeScannerCompat.getScanner()
            // The same callback instance passed at start is used to identify the scan to stop.
            scanner.stopScan(scanCallback)
            scanning = false
            Logger.log("STOPPED SCANNING")
        }
    }

    override val observer: Observable<DeviceScanRecord>
        get() = observePublisher()

    override fun halt() {
        stopScan()
    }

    override fun run() {
        startScan()
    }

    private val scanCallback = object : ScanResultCallback() {

        /**
         * Callback when batch results are delivered.
         *
         * @param results List of scan results that are previously scanned.
         */
        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            // Each result in the batch is handled in list order.
            results.map {
                handleScanResult(it)
            }
        }

        /**
         * Callback when scan could not be started.
         *
         * @param errorCode Error code (one of SCAN_FAILED_*) for scan failure.
         */
        override fun onScanFailed(errorCode: Int) {
            // Codes 1 to 4 are logged by name and any other code is logged as unknown.
            when (errorCode) {
                1 -> Logger.log("SCAN_FAILED_ALREADY_STARTED")
                2 -> Logger.log("SCAN_FAILED_APPLICATION_REGISTRATION_FAILED")
                4 -> Logger.log("SCAN_FAILED_FEATURE_UNSUPPORTED")
                3 -> Logger.log("SCAN_FAILED_INTERNAL_ERROR")
                else -> Logger.log("Scan failed, unknown error code")
            }
        }

        /**
         * Callback when a BLE advertisement has been found.
         *
         * @param callbackType Determines how this callback was triggered.
         * @param result A Bluetooth LE scan result.
         */
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            handleScanResult(result)
        }

        fun handleScanResult(result: ScanResult) {
            // Below API 24 the scan is started again on every result
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // While scanning is true, startScan starts no new scan, so this call only turns
                // the adapter back on if it is off.
                startScan()
            }

            // A device with no name is published as "N/A".
            val name = result.device?.name ?: "N/A"
            val json = Gson().toJson(result)
            publishNext(DeviceScanRecord(name, json))
        }
    }
}
