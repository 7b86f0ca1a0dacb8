/*
 * Runs the GATT side of a lock-reader exchange. A connect event starts service discovery; the
 * discovery callback picks the first configured service the device offers and its characteristic,
 * then optionally negotiates MTU before enabling notifications. Incoming notifications are parsed
 * into fragments and collected until an APDU is complete. That APDU goes to
 * readerSession.handleChallenge, and the response is queued in apduChannel and written one
 * fragment per write-completion callback. serviceIndex, characteristic and gatt are shared state
 * filled in by earlier callbacks, so later callbacks depend on discovery having run.
 * sessionController timers are started, reset and closed around each wait. Failed statuses end the
 * session by throwing BleSessionException.
 */
package app.keys;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.Map;
import java.util.UUID;

public class GattCallbackHandler2 implements ProtocolListener {

    private static final AsmClient logger = LoggerFactory.getLogger(GattCallbackHandler2.class);
    /**
     * Standard Client Characteristic Configuration Descriptor; writing to it switches
     * notifications on at the remote device.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int PAD_LENGTH = 40;
    private final ProtocolCallback readerSession;
    private final ApduChannel apduChannel;
    private final ApduFragmenter fragmenter;
    private TimingMonitor sessionController;

    private final Map<Integer, UuidPair> lockServiceUuids;
    private final boolean shouldNegotiateMtu;
    private final ApduFragmenter2 decoder;

    private BluetoothGattCharacteristic characteristic;
    private BleGatt gatt;
    /**
     * Holds a key of lockServiceUuids once onStatus finds a matching service; the
     * currentServiceUuid and currentCharacteristicUuid lookups depend on that having happened.
     */
    private Integer serviceIndex = -1;

    public GattCallbackHandler2(ApduChannel apduChannel, ApduFragmenter fragmenter, TimingMonitor sessionController, ScanConfiguration scanConfiguration, ProtocolCallback readerSession) {
        this.readerSession = readerSession;
        this.apduChannel = apduChannel;
        this.fragmenter = fragmenter;
        this.sessionController = sessionController;
        lockServiceUuids = scanConfiguration.lockServiceCodeUuids();
        shouldNegotiateMtu = scanConfiguration.getReaderConnectionParams().shouldNegotiateMtu();
        decoder = new ApduFragmenter2();
    }

    @Override
    public void onRssiRead(BleGatt gatt, int rssi, int status) {
        logger.error("onMtuChanged mtu: {} , status: {}", rssi, status);
        if (status == 0) {
            decoder.setMtu(rssi);
        }

        enableNotifications(gatt);
    }

    private void enableNotifications(BleGatt gatt) {

        // Needs the characteristic chosen in onStatus; fragments are then written without asking
        // for a write response.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        readerSession.onOpened();
        enableCharacteristicNotifications(currentCharacteristicUuid(), gatt);
    }

    private void checkStatus(int status, String message) {
        // Any status other than success throws, with the flag false unlike the other session
        // exceptions here, which stops the callback that called it.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            logger.error("BLE connection state changed to DISCONNECTED, status: {} {}", status, GattStatus.describe(status));

            throw new BleSessionException("Callback for " + message + " reported with gatt failure status: " + status + ", " + GattStatus.describe(status) + ", closing session!", false);
        }
    }

    private UUID currentServiceUuid() {
        UUID serviceUuid = lockServiceUuids.get(serviceIndex).getServiceUuid();
        return serviceUuid;
    }
    
    /**
     * Adds two spaces per pass while shorter than PAD_LENGTH: a 36-character string becomes 40, a
     * 39-character one becomes 41, and strings of 40 or more are unchanged.
     */
    public static String padHex(String str) {
        StringBuilder b = new StringBuilder(str);
        while(b.length() < PAD_LENGTH) {
            b.append("  ");
        }
        return b.toString();
    }

    private void enableCharacteristicNotifications(UUID characteristicUuid, BleGatt gatt) {
        BluetoothGattCharacteristic notifyCharacteristic = gatt.getService(currentServiceUuid()).getCharacteristic(characteristicUuid);
        if (notifyCharacteristic == null) {
            throw new BleSessionException("Could not find notify characteristic " + characteristicUuid);
        }

        logger.debug("Enabling characteristic notifications for " + characteristicUuid);

        // Enabling locally only routes notifications to the callbacks; the descriptor write below
        // is what asks the device to send them. Its result is only logged, and completion arrives
        // in onServiceFound.
        gatt.setCharacteristicNotification(notifyCharacteristic, true);
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
        logger.debug("Writing descriptor for characteristic: " + descriptor.getCharacteristic().getUuid());

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        boolean writeSuccess = gatt.writeDescriptor(descriptor);
        logger.debug("Write success ? " + writeSuccess);
    }
    
    private UUID currentCharacteristicUuid() {
        return lockServiceUuids.get(serviceIndex).getCharacteristicUuid();
    }

    @Override
    public void onNotification(BleGatt gatt, byte[] data, UUID characteristicUuid, int status) {
        checkStatus(status, "characteristic write");

        this.gatt = gatt;
        logger.debug("on characteristic write, status: " + status + ", " + "value: " + HexUtils.toHex(data));

        if (currentCharacteristicUuid().equals(characteristicUuid)) {
            if (apduChannel.allFragmentsSent()) {
                logger.debug("All chunks sent to lock, waiting for a response");

                readerSession.onConnected();
                sessionController.scheduleApduTimer(this);

            } else {
                writeFragment(apduChannel.nextFragment());
            }
        } else {
            logger.warn("Unexpected write to characteristic: " + characteristicUuid);
        }
    }

    @Override
    public void onReset() {
        sessionController.close();
    }

    @Override
    public void onStatus(BleGatt gatt, int status) {
        checkStatus(status, "services discovered");

        this.gatt = gatt;
        logger.debug("Services discovered for device " + gatt.getDeviceAddress());

        BluetoothGattService service = null;
        for (Map.Entry<Integer, UuidPair> entry : lockServiceUuids.entrySet()) {
            service = gatt.getService(entry.getValue().getServiceUuid());

            if (service != null) {
                serviceIndex = entry.getKey();
                break;
            }
        }

        if (service == null) {
            throw new BleSessionException("Could not find expected service", true);
        }

        characteristic = service.getCharacteristic(currentCharacteristicUuid());

        if (characteristic == null) {
            throw new BleSessionException("Could not find characteristic", true);
        }

        boolean rssi = gatt.requestMtu(shouldNegotiateMtu);

        // If requestMtu returns false, notifications are enabled here; otherwise they are enabled
        // from onRssiRead when the MTU result arrives.
        if(!rssi) {
            enableNotifications(gatt);
        }

        readerSession.onTimeout();
    }

    @Override
    public void onStateChanged(BleGatt gatt, int status, int newState) {
        this.gatt = gatt;

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            logger.debug("Connected to device: " + gatt.getDeviceAddress());
            readerSession.onComplete();

            // Discovery results arrive later in onStatus; a false return means no callback will
            // come, so the session is aborted.
            if (!gatt.discoverServices()) {
                throw new BleSessionException("Start discover services failed", true);
            }

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            logger.info("BLE connection state changed to DISCONNECTED, status: {}, status{}", GattStatus.describeCode(status));
            readerSession.onDisconnected();

        } else {
            logger.warn("Unknown GATT connection state: " + newState);
        }
    }

    @Override
    public void onLog(String log) {
        readerSession.onError(log);
    }

    @Override
    public void onRequest(BleGatt gatt, byte[] data, UUID characteristicUuid) throws StatusWordException {
        this.gatt = gatt;
        if (currentCharacteristicUuid().equals(characteristicUuid)) {
            logger.debug("Characteristic notify, value: " + padHex(HexUtils.toHex(data)));
            
            ProtocolV1Fragment fragment = decoder.parseFragment(data);
            if (fragment.isExtension()) {
                logger.info("End of transaction received, body: {}", HexUtils.toHex(fragment.getBody()));

                sessionController.close();
                readerSession.onFragmentReceived(new ReaderResultCode(fragment.getBody()));

            } else {
                sessionController.reset();
                fragmenter.addFragment(fragment);

                if (fragmenter.isComplete()) {

                    byte[] responseApdu = readerSession.handleChallenge(fragmenter.assembledPayload());
                    apduChannel.receiveApdu(responseApdu, decoder);
                    writeFragment(apduChannel.nextFragment());

                } else {
                    // An incomplete APDU arms the fragment timer with the fragmenter's timeout,
                    // which guards the wait for the next fragment.
                    sessionController.scheduleFragmentTimer(this, fragmenter.fragmentTimeout());
                    logger.debug("APDU not complete, waiting for more fragments");
                }
            }
        } else {
            logger.warn("Unexpected characteristic changed " + characteristicUuid + ", value: " + HexUtils.toHex(data) + ", ignoring!");
        }
    }

    @Override
    public void onServiceFound(BleGatt gatt, UUID characteristicUuid, int status) {

        checkStatus(status, "descriptor write");

        this.gatt = gatt;
        logger.info("Subscribed to characteristic {} ", characteristicUuid);

        if (currentCharacteristicUuid().equals(characteristicUuid)) {
            readerSession.onConnected();
        }
    }

    @Override
    public void onClosed() {
        sessionController.close();
    }

    /**
     * Uses the gatt and characteristic kept from earlier callbacks; a false return from
     * writeCharacteristic means no completion callback will follow, so the session is aborted
     * instead.
     */
    public void writeFragment(ProtocolV1Fragment fragment) {
        characteristic.setValue(fragment.toBytes());
        boolean writeResult = gatt.writeCharacteristic(characteristic);
        if (!writeResult) {
            throw new BleSessionException("Failed to write to characteristic, fragment: " + fragment, true);
        }
        logger.debug("Characteristic write,  value: " + padHex(HexUtils.toHex(fragment.toBytes())));
    }
}
