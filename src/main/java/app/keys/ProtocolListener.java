package app.keys;

import java.util.UUID;

/**
 * This interface is used to receive notifications while handling
 * commands sent to reader.
 */
public interface ProtocolListener {

    void onNotification(BleGatt gatt, byte[] data, UUID characterUuid, int status);

    void onReset();

    void onStatus(BleGatt bleGatt, int status);

    void onStateChanged(BleGatt bleGatt, int state, int status);

    /**
     * TimingMonitor timeouts arrive here carrying the timer type name.
     */
    void onLog(String message);

    void onRequest(BleGatt gatt, byte[] request, UUID characteristic) throws StatusWordException;

    void onServiceFound(BleGatt bleGatt, UUID serviceUuid, int status);

    void onRssiRead(BleGatt gatt, int rssi, int status);

    void onClosed();

}
