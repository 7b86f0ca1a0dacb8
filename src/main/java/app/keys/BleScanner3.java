/*
 * Runs API 21+ BLE scanning for lock readers. startScan derives a scan mode from the configuration
 * and from whether readers are in range, builds one service-UUID filter per configured service
 * code, and registers a fresh ScanResultCallback. Each result, single or batched, is moved onto
 * the work thread, wrapped in a pooled result whose RSSI is raised by a 0–10 level, passed to the
 * inherited handleScanResult and then recycled. Reader-range changes and scan failures call the
 * inherited restartScan, so the mode is recomputed at the next start. stopScan must pass back the
 * same callback instance that startScan stored.
 */
package app.keys;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

@TargetApi(21)
public class BleScanner3 extends BleScanner4 implements ScanStateListener {
    private static final AsmClient log;
    /**
     * Maps RSSI thresholds in dBm, 3 dB apart, to levels 10 down to 0; the Integer.MIN_VALUE key
     * catches every weaker signal.
     */
    private static final NavigableMap<Integer, Integer> rssiLevels;
    private int scanMode;
    /**
     * The callback given to the running scan, kept so stopScan can pass the same instance back;
     * null means no scan is registered.
     */
    private ScanCallback scanCallback;
    /**
     * Set by the range callbacks and read only when the scan mode is computed.
     */
    private boolean readersInRange = false;

    private class ScanResultCallback extends ScanCallback {
        private ScanResultCallback() {
        }

        @Override
        public void onBatchScanResults(List<ScanResult> list) {
            getLogger3().trace("Processing {} batched scan results", list.size());
            for (final ScanResult scanResult : list) {
                // Each batched result becomes its own work-thread task, posted in list order.
                BleScanner3.this.workThread.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same conversion as in onScanResult: the stored RSSI is the raw value
                            // plus its level.
                            PooledScanResult result = PooledScanResult.obtain(scanResult.getDevice().getAddress(), scanResult.getRssi() + rssiToLevel(scanResult.getRssi()), scanResult.getScanRecord().getBytes(), System.currentTimeMillis());
                            BleScanner3.this.handleScanResult(result);
                            // Returns the instance to the pool once handleScanResult has returned,
                            // after which its fields are cleared, so handling must not keep the
                            // reference.
                            result.recycle();
                        } catch (SecurityException se) {
                            getLogger3().warn("Failed to handle scan result: exception {}", se.getMessage());
                        }
                    }
                });
            }
        }

        @Override
        public void onScanFailed(int errno) {
            getLogger3().error("Failed to start BLE scanning, error code: {}", errno);
            // Retries through the inherited restart path instead of giving up.
            BleScanner3.this.restartScan();
        }

        @Override
        public void onScanResult(int i, final ScanResult scanResult) {
            // Posting moves the handling onto the work thread, so handleScanResult runs there and
            // not on the thread that delivered this callback.
            BleScanner3.this.workThread.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BluetoothDevice device = scanResult.getDevice();
                        int quantizedRssi = rssiToLevel(scanResult.getRssi());
                        // Example: a raw RSSI of -50 dBm gets level 7, so the pooled result
                        // carries -43.
                        PooledScanResult result = PooledScanResult.obtain(device.getAddress(), scanResult.getRssi() + quantizedRssi, scanResult.getScanRecord().getBytes(), System.currentTimeMillis());
                        BleScanner3.this.handleScanResult(result);
                        result.recycle();
                    } catch (SecurityException e) {
                        getLogger3().warn("Failed to handle scan result: exception {}", e.getMessage());
                    }
                }
            });
        }
    }

    static {
        log = LoggerFactory.getLogger(BleScanner3.class);
        rssiLevels = new TreeMap();
        rssiLevels.put(Integer.valueOf(-43), Integer.valueOf(10));
        rssiLevels.put(Integer.valueOf(-46), Integer.valueOf(9));
        rssiLevels.put(Integer.valueOf(-49), Integer.valueOf(8));
        rssiLevels.put(Integer.valueOf(-52), Integer.valueOf(7));
        rssiLevels.put(Integer.valueOf(-55), Integer.valueOf(6));
        rssiLevels.put(Integer.valueOf(-58), Integer.valueOf(5));
        rssiLevels.put(Integer.valueOf(-61), Integer.valueOf(4));
        rssiLevels.put(Integer.valueOf(-64), Integer.valueOf(3));
        rssiLevels.put(Integer.valueOf(-67), Integer.valueOf(2));
        rssiLevels.put(Integer.valueOf(-70), Integer.valueOf(1));
        rssiLevels.put(Integer.valueOf(Integer.MIN_VALUE), Integer.valueOf(0));
    }

    public BleScanner3(Context context, WorkThread workThread, ScanContext scanState, ReaderController readerController, ScanConfiguration scanConfig) {
        super(context, workThread, scanState, readerController, scanConfig);
    }

    /**
     * Returns Android ScanSettings mode values: 2 is low latency, 1 balanced, 0 low power.
     * Power-optimized scanning stays on low power until readers are in range, then uses balanced;
     * any other configured mode uses balanced.
     */
    private int computeScanMode(boolean readersInRange) {
        switch (this.scanConfiguration.scanMode()) {
            case OPTIMIZE_PERFORMANCE:
                return 2;
            case OPTIMIZE_POWER_CONSUMPTION:
                return readersInRange ? 1 : 0;
            default:
                return 1;
        }
    }

    public static AsmClient getLogger3() {
        return log;
    }

    /**
     * lowerEntry takes the greatest threshold strictly below rssi: -50 falls to the -52 key and
     * gives 7, -43 itself gives 9, and -75 reaches the Integer.MIN_VALUE key and gives 0. An entry
     * is found for any rssi above Integer.MIN_VALUE.
     */
    public static int rssiToLevel(int rssi) {
        return ((Integer) rssiLevels.lowerEntry(Integer.valueOf(rssi)).getValue()).intValue();
    }

    @Override
    public void onReadersInRange() {
        log.debug("Readers in range, adjusting scan mode");
        this.readersInRange = true;
        // Restarting makes the new flag take effect, since startScan recomputes the mode.
        restartScan();
    }

    @Override
    public boolean startScan() {
        try {
            // The mode is recalculated on every start, which is how range changes reach the
            // scanner.
            this.scanMode = computeScanMode(this.readersInRange);
            BluetoothLeScanner leScanner = getLeScanner();
            // With no adapter or no LE scanner the method reports failure without starting
            // anything.
            if (leScanner != null) {
                List<ScanFilter> filters = new ArrayList();
                Map<Integer, UuidPair> serviceCodeUuids = this.scanConfiguration.lockServiceCodeUuids();
                log.info("Starting with service codes {} in mode {}", serviceCodeUuids.keySet(), Integer.valueOf(this.scanMode));
                for (UuidPair uuidPair : serviceCodeUuids.values()) {
                    // Android treats multiple filters as alternatives, so a device matches if it
                    // advertises any configured service UUID; an empty map yields no filters.
                    filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuidPair.getServiceUuid().toString())).build());
                }
                ScanSettings.Builder build = new ScanSettings.Builder();
                build.setScanMode(this.scanMode);
                // The new callback is stored before the scan starts, because argument evaluation
                // precedes the call, so stopScan can unregister it.
                leScanner.startScan(filters, build.build(), this.scanCallback = new ScanResultCallback());
                return true;
            }
            return false;
        } catch (SecurityException e) {
            log.warn("Failed to start scanning, {}", e.getMessage());
            return false;
        } catch (RuntimeException e2) {
            log.warn("Failed to start scanning, {}", e2.getMessage());
            return false;
        }
    }

    @TargetApi(21)
    public BluetoothLeScanner getLeScanner() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // Returns null when there is no adapter, letting startScan report failure.
        return adapter != null ? adapter.getBluetoothLeScanner() : null;
    }

    public boolean isReadersInRange() {
        return this.readersInRange;
    }

    @Override
    public void onNoReadersInRange() {
        log.debug("Readers in range, adjusting scan mode");
        this.readersInRange = false;
        restartScan();
    }

    public int getScanMode() {
        return this.scanMode;
    }

    @Override
    public boolean shouldScan() {
        // Scanning is wanted only with BLE on, no scan already running, and the scan request not
        // suspended.
        return isBleEnabled() && !isScanning() && !this.scanRequest.isSuspended();
    }

    @Override
    public boolean stopScan() {
        log.debug("doStopScan()");
        // Nothing registered means nothing to stop, which counts as success.
        if (this.scanCallback == null) {
            return true;
        }
        BluetoothLeScanner leScanner = requireLeScanner();
        if (leScanner != null) {
            leScanner.stopScan(this.scanCallback);
            // Clearing the field makes a second stopScan a no-op.
            this.scanCallback = null;
        } else {
            // The callback stays stored here, and the method still reports success.
            log.warn("Getting the BluetoothLeScanner instance failed");
        }
        return true;
    }

    public BluetoothLeScanner requireLeScanner() {
        return getBluetoothAdapter().getBluetoothLeScanner();
    }
}
