/*
 * Runs BLE scanning on a work thread: subclasses supply startScan, stopScan and shouldScan, and
 * this class queues them as two reusable Runnable tasks and retries failed starts. Bluetooth state
 * events from the registered receiver feed back in, cancelling on disable and scheduling a start
 * one second after enable. The scanning flag is written by the tasks and read by isScanning, while
 * scan start, stop and results are forwarded to the ReaderController. enable must be called for
 * state events to arrive, and shutdown unregisters them and queues a stop.
 */
package app.keys;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import logging.AsmClient;
import logging.LoggerFactory;

public abstract class BleScanner4 implements BleManager, BluetoothStateChangeReceiver.BluetoothStateChangedListener {

    private static final AsmClient LOG = LoggerFactory.getLogger(BleScanner4.class);

    /**
     * Base retry delay: a failed start retries after 1000 ms while BLE permission is held and
     * after 10000 ms without it.
     */
    public static final long SCAN_RETRY_DELAY_MS = 1000;
    public final Context context;
    public final WorkThread workThread;
    public final ScanContext scanRequest;
    public final ScanConfiguration scanConfiguration;
    public final Runnable startScanTask;
    public final Runnable stopScanTask;
    private final ReaderController scanListener;
    private final BluetoothStateChangeReceiver stateReceiver;
    /**
     * Written only by StartScanTask and StopScanTask; isScanning reads it.
     */
    private boolean scanning = false;

    public abstract boolean startScan();

    public abstract boolean shouldScan();

    public abstract boolean stopScan();

    public BleScanner4(Context context, WorkThread executor, ScanContext scanRequest, ReaderController scanListener, ScanConfiguration scanConfiguration) {
        this.context = context;
        this.workThread = executor;
        this.scanRequest = scanRequest;
        this.scanConfiguration = scanConfiguration;
        this.scanListener = scanListener;
        startScanTask = new StartScanTask();
        stopScanTask = new StopScanTask();
        stateReceiver = new BluetoothStateChangeReceiver(this, context);
    }

    @Override
    public void shutdown() {
        stateReceiver.unRegister();
        cancelScan();
    }

    @Override
    public void disable() {
        // Unlike shutdown, this only stops Bluetooth state callbacks and leaves any queued or
        // running scan in place.
        stateReceiver.unRegister();
    }

    public void handleScanResult(PooledScanResult scanResult) {
        scanListener.onScanResult(scanResult);
    }

    @Override
    public final void scheduleScan(long delayMs) {
        workThread.replace(startScanTask, delayMs);
    }

    @Override
    public void enable() {
        stateReceiver.register();
    }

    public boolean isBleEnabled() {
        return BleSupportHelper.isBleEnabled(context);
    }

    @Override
    public final void cancelScan() {
        // Pending starts are dropped first so a delayed start cannot run after the stop, and the
        // stop then goes to the front of the queue ahead of other queued work.
        workThread.removeCallbacks(startScanTask);
        workThread.replaceInFrontOfQueue(stopScanTask);
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    public BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        return adapter;
    }

    @Override
    public void restartScan() {
        // Cancel must come first because cancelScan removes startScanTask, so scheduling before it
        // would drop the new start.
        cancelScan();
        scheduleScan(SCAN_RETRY_DELAY_MS);
    }

    @Override
    public void onBluetoothDisabled() {
        LOG.info("Bluetooth disabled");
        cancelScan();
    }

    @Override
    public void onBluetoothEnabled() {
        LOG.debug("Bluetooth enabled");
        scheduleScan(SCAN_RETRY_DELAY_MS);
    }

    private final class StopScanTask implements Runnable {
        @Override
        public void run() {
            try {
                stopScan();
            } catch (Exception e) {
                LOG.error("Failed to stop BLE scan", e);
            }
            // Reset and notify even when stopScan threw, so the flag and listener never stay in
            // the started state.
            scanning = false;
            scanListener.onScanStopped();
        }
    }

    private final class StartScanTask implements Runnable {
        @Override
        public void run() {
            if (shouldScan()) {
                LOG.debug("BLE scan start");
                // If shouldScan is false, scanning keeps its previous value and the branch below
                // acts on that.
                scanning = startScan();
            }
            if (scanning) {
                scanListener.onScanStarted();
            } else {
                // Any failed or skipped start schedules another attempt, so this task keeps
                // retrying until a start succeeds or cancelScan removes it.
                if (!BleSupportHelper.hasBlePermission(context)) {
                    LOG.warn("Insufficient BLE permissions, scheduling re-try!");
                    // Retry less often while permissions are missing
                    scheduleScan(SCAN_RETRY_DELAY_MS * 10);
                } else {
                    LOG.error("Starting BLE scan failed, scheduling re-try!");
                    scheduleScan(SCAN_RETRY_DELAY_MS);
                }
            }
        }
    }
}
