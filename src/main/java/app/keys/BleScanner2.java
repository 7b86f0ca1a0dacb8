/*
 * Scans for BLE locks through the legacy BluetoothAdapter LE scan callback, building on the scan
 * lifecycle of BleScanner4. Each advertisement is parsed for its service UUID, and a match with a
 * configured lock service UUID is turned into a pooled scan result that is handled on the work
 * thread rather than on the Bluetooth callback thread. A ScanController runs from enable until
 * disable or shutdown, and each scan start it reports cancels the scan. shouldScan requires
 * Bluetooth on, the screen on and no running or cancelled request.
 */
package app.keys;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.PowerManager;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.UUID;

@TargetApi(18)
public class BleScanner2 extends BleScanner4 implements ScanController.ScanListener {
    private static final AsmClient log = LoggerFactory.getLogger(BleScanner2.class);
    private final ScanController scanController;

    public BleScanner2(Context context,
                       WorkThread workThread,
                       ScanContext scanContext,
                       ReaderController readerController,
                       ScanConfiguration scanConfiguration) {
        super(context, workThread, scanContext, readerController, scanConfiguration);

        // Registers this scanner as the controller's ScanListener, which is how onScanStart gets
        // called.
        this.scanController = new ScanController(this, context);
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            BleScanner2.dispatchScanResult(BleScanner2.this, device, rssi, scanRecord);
        }
    };

    public static void dispatchScanResult(BleScanner2 scanner, BluetoothDevice device, int rssi, byte[] scanRecord) {
        scanner.processScanResult(device, rssi, scanRecord);
    }

    @Override
    public void onScanStart() {
        cancelScan();
    }

    @Override
    public void shutdown() {
        this.scanController.stopListening();
        super.shutdown();
    }

    @Override
    public boolean startScan() {
        try {
            // Returns the adapter's own result; a SecurityException, as Android throws when
            // Bluetooth permissions are missing, is logged and reported as false.
            return getBluetoothAdapter().startLeScan(scanCallback);
        } catch (SecurityException e) {
            log.debug("Failed to start scanning", e.getMessage());
        }
        return false;
    }

    @Override
    public void disable() {
        this.scanController.stopListening();
        super.disable();
    }

    @Override
    public void enable() {
        // Stopping first means each enable restarts listening from a stopped state, even when it
        // was already listening.
        super.enable();
        scanController.stopListening();
        scanController.startListening();
    }

    @Override
    public boolean stopScan() {
        // Always reports success; a missing adapter or an exception while stopping is only logged.
        if (scanCallback != null) {
            try {
                BluetoothAdapter btAdapter = getBluetoothAdapter();
                if (btAdapter != null) {
                    btAdapter.stopLeScan(scanCallback);
                } else {
                    log.error("Getting the BluetoothAdapter instance failed");
                }
            } catch (Exception e) {
                log.warn("Error trying to stop scanning", e);
            }
        }
        return true;
    }

    @Override
    public void scheduleScan() {
        scheduleScanWithDelay(0L);
    }

    @Override
    public boolean shouldScan() {
        // All four must hold; with the screen off this returns false and logs the reason.
        return isBleEnabled() && isScreenOn2() && !isScanning() && !scanRequest.isCancelled();
    }

    public boolean isScreenOn2() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (powerManager.isScreenOn()) {
            return true;
        }
        log.info("Screen is off, do not start scan");

        return false;
    }

    /**
     * Runs on the Bluetooth callback thread, so only the UUID comparison happens here and the
     * result is created, handled and recycled in the posted task. A service UUID that equals
     * several configured pairs posts one task per match.
     */
    private void processScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        UUID serviceUUID = AdvertisementParser.parseServiceUuid(scanRecord);
        for (UuidPair uuidPair : scanConfiguration.lockServiceCodeUuids().values()) {
            if (uuidPair.getServiceUuid().equals(serviceUUID)) {
                workThread.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The timestamp is taken when the task runs on the work thread, not
                            // when the advertisement arrived.
                            PooledScanResult scanResult = PooledScanResult.obtain(device.getAddress(), rssi, scanRecord, System.currentTimeMillis());
                            handleScanResult(scanResult);
                            scanResult.recycle();
                        } catch (SecurityException e) {
                            log.debug("Failed to handle scan result: exception {}", e.getMessage());
                        }
                    }
                });
            }
        }
    }
}
