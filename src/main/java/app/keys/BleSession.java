/*
 * Drives one BLE session with a reader through connect, discovery, subscription and APDU exchange,
 * and ends it with a single OpeningResult delivered to the ServiceLifecycle listener. GATT
 * callbacks arrive through BleGatt.Callback and are posted as BleEvent tasks onto the WorkThread,
 * where they are forwarded to the protocol transport. The transport reports progress back through
 * the ProtocolCallback methods, which advance the shared state field and reschedule the Pulse
 * inactivity timer. When the Pulse fires, the reader ends the transaction or the link fails,
 * closeWithResult tears down callbacks, transport and the Seos session. It then either reconnects
 * or marks the session CLOSED and notifies the listener.
 */
package app.keys;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.text.TextUtils;

import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionParams;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.concurrency.Pulse;
import com.assaabloy.mobilekeys.api.concurrency.PulseCallback;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.UUID;

import lombok.SneakyThrows;

import static com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode.INTERNAL_ERROR;
import static com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode.SDK_BUSY;
import static com.assaabloy.mobilekeys.api.ble.OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED;
import static com.assaabloy.mobilekeys.api.ble.OpeningStatus.BUSY;
import static com.assaabloy.mobilekeys.api.ble.OpeningStatus.READER_FAILURE;
import static com.assaabloy.mobilekeys.api.ble.OpeningStatus.TIMED_OUT;

public class BleSession implements ReaderSession, PulseCallback<Object>, ProtocolCallback, BleGatt.Callback {
    private static final AsmClient log = LoggerFactory.getLogger(BleSession.class);
    private final SessionReporter reporter;
    private final Pulse pulse;
    private final GattCallbackHandler connection;
    private final WorkThread workThread;
    private final int connectTimeout;
    private final int idleTimeout;
    private final int disconnectTimeout;
    private final ProtocolListener transport;
    private final ServiceLifecycle listener;
    /**
     * Only scheduleConnect decrements this, after reporting it, and shouldRetry needs it above
     * zero. If the first connect also goes through scheduleConnect, there are at most three
     * connect calls: 3→2, retry 2→1, retry 1→0, and a further BLUETOOTH_COMMUNICATION_FAILED then
     * closes the session.
     */
    private int connectAttemptsLeft = 3;
    /**
     * Starts CLOSED, so ensureNotClosed throws until scheduleConnect sets CONNECTING.
     * closeWithResult notifies only while this is not CLOSED, and then sets it to CLOSED.
     */
    private ConnectionState state = ConnectionState.CLOSED;
    /**
     * Kept across retries: closeWithResult closes it, and handleChallenge reopens it on demand.
     */
    private SeosApduSession seosSession;

    @Override
    public boolean scheduleConnect() {
        log.debug("Scheduling conncection, attempt remaining {}", connectAttemptsLeft);
        reporter.setConnectionAttempt(connectAttemptsLeft);
        --connectAttemptsLeft;
        state = ConnectionState.CONNECTING;
        // Arms the Pulse with the connect timeout before connecting; later progress callbacks
        // reschedule it with idleTimeout.
        pulse.schedule(connectTimeout);
        // The connect call's result is returned as is; the state is already CONNECTING even when
        // it returns false.
        return connection.connect(this);
    }

    @Override
    public void onTimeout() {
        // ensureNotClosed throws MobileKeysException(INTERNAL_ERROR) on a closed session. If that
        // is reached inside BleEvent.process, run() turns it into READER_FAILURE.
        ensureNotClosed();
        pulse.schedule(idleTimeout);
        log.debug("onServicesDiscovered current state: {}", state);
        state = ConnectionState.DISCOVERED;
    }

    @Override
    public void onOpened() {
        ensureNotClosed();
        pulse.schedule(idleTimeout);
        log.debug("onSubscribing current state: {}", state);
        state = ConnectionState.SUBSCRIBING;
    }

    @Override
    public void onConnected() {
        ensureNotClosed();
        pulse.schedule(idleTimeout);
        log.debug("onWrite current state: {}", state);
        state = ConnectionState.RECEIVE;
    }

    @Override
    public byte[] handleChallenge(byte[] apdu) throws StatusWordException {
        ensureNotClosed();
        pulse.schedule(idleTimeout);
        log.debug("onRead current state: {}", state);
        state = ConnectionState.TRANSMIT;
        // The Seos session is opened lazily on a challenge, so a retried connection gets a fresh
        // session after closeWithResult closed the previous one.
        openSeosSession();
        // Only the response data of the processed APDU goes back to the caller.
        return seosSession.processApdu(apdu).getData();
    }

    @Override
    public void onError(String errorMessage) {
        log.debug("onTimeout current state: {}", state);
        // The state is set first, so the reporter records TIMEOUT as the state in which the timer
        // fired.
        state = ConnectionState.TIMEOUT;

        // TextUtils.isEmpty also covers the null that onPulsation passes. Only the two reader
        // timer messages, matched case-insensitively, add a source-specific record; every message
        // still closes with TIMED_OUT.
        if (!TextUtils.isEmpty(errorMessage)){
            if (errorMessage.equalsIgnoreCase("APDU timer")) {
            reporter.setTimeout(state, SessionReporter.Source.READER_APDU);
            }else if (errorMessage.equalsIgnoreCase("Fragment timer")) {
               reporter.setTimeout(state, SessionReporter.Source.READER_FRAGMENT);
            }
        }
        closeWithResult(new OpeningResult(TIMED_OUT));
    }

    @Override
    public void onFragmentReceived(ReaderResultCode code) {
        ensureNotClosed();
        log.debug("onEndOfTransaction current state: {}", state);
        // Records the state reached when the reader ended the transaction, together with its code.
        reporter.setDisconnect(state, code);
        // A null code becomes BLUETOOTH_COMMUNICATION_FAILED and can trigger a retry. Any other
        // code maps through ReaderResultCode; code 2, for example, gives REJECTED and closes
        // without a retry.
        closeWithResult(toOpeningResult(code));
    }

    @Override
    public void onDisconnected() {

        ensureNotClosed();
        log.debug("onDisconnected current state: {}", state);
        //     ble connection died
        state = ConnectionState.DISCONNECTED;
        // BLUETOOTH_COMMUNICATION_FAILED is the only status shouldRetry accepts, so a dropped link
        // reconnects while attempts remain.
        closeWithResult(new OpeningResult(BLUETOOTH_COMMUNICATION_FAILED));
    }

    @Override
    public void onComplete() {
        ensureNotClosed();
        pulse.schedule(idleTimeout);
        log.debug("onConnected current state: {}", state);
        state = ConnectionState.CONNECTED;
    }

    @Override
    public void abort() {
        //     session was aborted
        closeWithResult(new OpeningResult(TIMED_OUT));
        pulse.cancel();
        connection.cancelCallbacks();
        transport.onClosed();
    }

    @Override
    public boolean isOpen() {
        return state != ConnectionState.CLOSED;
    }

    @SneakyThrows
    private void ensureNotClosed() {
        if (state == ConnectionState.CLOSED) {
           throw new MobileKeysException(INTERNAL_ERROR);
        }
    }

    @Override
    public void onPulsation(Object r) {
        //inactivity since last connection update or data reception.
        log.trace("OnPulstation state: {}",  state);
        // Every firing is first recorded as a BLE inactivity timeout.
        reporter.setTimeout(state, SessionReporter.Source.READER_BLE);

        // In a terminal state the session is aborted, closing with TIMED_OUT if still open.
        // Otherwise onError(null) sets TIMEOUT and closes with TIMED_OUT, without a
        // reader-specific timeout record.
        if(state.isTerminal()) {
            abort();
        } else{
            onError(null);

        }

    }

    @Override
    public void onServicesDiscoveredStatus(final BleGatt gatt, final int status) {
        // Each GATT callback only captures its arguments and posts a BleEvent, so transport
        // handling and state changes happen on the work thread.
        workThread.post(new BleEvent("onServicesDiscovered", System.currentTimeMillis()) {

            @Override
            public void process() {
                transport.onStatus(connection, status);
            }
        });
    }

    @Override
    public void onDescriptorWrite(final BleGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        workThread.post(new BleEvent("onDescriptorWrite", System.currentTimeMillis()) {

            @Override
            public void process() {
                transport.onServiceFound(connection, descriptor.getCharacteristic().getUuid(), status);
            }
        });
    }

    @Override
    public void onCharacteristicWrite(final BleGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        workThread.post(new BleEvent("onCharacteristicWrite", System.currentTimeMillis()) {

            @Override
            public void process() {
                transport.onNotification(connection, characteristic.getValue(), characteristic.getUuid(), status);
            }
        });
    }

    @Override
    public void onMtuChanged(final BleGatt gatt, final int rssi, final int status) {
        workThread.post(new BleEvent("onMtuChanged", System.currentTimeMillis()) {

            @Override
            public void process() {
                transport.onRssiRead(connection, rssi, status);
            }
        });
    }

    @Override
    public void onCharacteristicChanged(final BleGatt gatt, final BluetoothGattCharacteristic characteristic) {

        // Value and UUID are read here, when the notification arrives, and not when the event
        // runs; onCharacteristicWrite instead reads the characteristic inside process.
        final byte[] value = characteristic.getValue();
        final UUID uuid = characteristic.getUuid();

        workThread.post(new BleEvent("onCharacteristicChanged", System.currentTimeMillis()) {

            @Override
            public void process() throws StatusWordException {
                transport.onRequest(connection, value, uuid);
            }

        }
        );
    }

    @Override
    public void onConnectionStateChange(final BleGatt gatt, final int status, final int newState) {

        workThread.post(new BleEvent("onConnectionStateChange", System.currentTimeMillis()) {

            @Override
            public void process() {
                transport.onStateChanged(connection, status, newState);
            }
        });
    }

    @Override
    public String toString() {

        return "Ble Session with state: " + state;
    }

    // GATT event handled on the work thread; a failure while processing closes the session
    private abstract class BleEvent implements Runnable {

        /**
         * Posting time, used only to log how long the event waited in the queue.
         */
        private final long enqueuedAt;
        private final String eventName;


        public BleEvent(final String eventName, final long enqueuedAt){
           this.eventName = eventName;
           this.enqueuedAt = enqueuedAt;
        }

        @Override
        public void run() {
            // An event that arrives after close is not forwarded; abort repeats the teardown so
            // callbacks and the timer stay stopped.
            if(state == ConnectionState.CLOSED){
                log.debug("State is closed ignore event {}", eventName);
                abort();
                return;
            }
            OpeningResult openingResult = null;
            try {
                final long startTime = System.currentTimeMillis();
                log.debug("{}: Time in queue: {} ms", eventName, startTime - enqueuedAt);
                // Any processed event counts as activity and reschedules the inactivity timer with
                // idleTimeout.
                pulse.schedule(idleTimeout);

                process();

                log.debug("{}: Processing time: {} ms", eventName, System.currentTimeMillis() - startTime);
                // A successful event returns here; only the exception paths reach the
                // closeWithResult below.
                return;
            } catch (final BleSessionException e){
                log.warn("{}: BLE session failed: " + e.getMessage() + ", disconnecting!", eventName );
                openingResult = new OpeningResult(BLUETOOTH_COMMUNICATION_FAILED);
            } catch (final MobileKeysException ex){
                log.error("Failed to process command {}", ex);
                // SDK_BUSY becomes BUSY, and any other code, such as INTERNAL_ERROR from
                // ensureNotClosed, becomes READER_FAILURE. shouldRetry accepts neither.
                closeWithResult(new OpeningResult(ex.getErrorCode() == SDK_BUSY ? BUSY : READER_FAILURE ));
                return;
            } catch (final RuntimeException e){
                log.error("Failed to process command {}", e);
                // Runtime failures get the same status as a BLE link failure, so they can lead to
                // a reconnect through shouldRetry.
                openingResult = new OpeningResult(BLUETOOTH_COMMUNICATION_FAILED);
            }
                closeWithResult(openingResult);

        }

        public abstract void process() throws StatusWordException;
    }

    public BleSession(final ServiceLifecycle listener, final GattCallbackHandler callbackHandler, final SeosApduSession seosSession,
                      final Reader reader, final SessionReporter reporter, final WorkThread workThread, final ScanConfiguration configuration) {
        this.listener = listener;
        this.workThread = workThread;
        this.connection = callbackHandler;
        this.seosSession = seosSession;

        // All three timeouts come from the reader connection parameters of the scan configuration.
        ReaderConnectionParams connectionParams = configuration.getReaderConnectionParams();
        connectTimeout = connectionParams.getConnectionTimeout();
        idleTimeout = connectionParams.getIdleTimeout();
        disconnectTimeout = connectionParams.getDisconnectionTimeout();
        // The transport is chosen by the reader's protocol version and gets this session as its
        // ProtocolCallback.
        transport = new ProtocolFactory(workThread, configuration).create(reader.protocolVersion(), this);
        this.reporter = reporter;
        pulse = new Pulse<>(workThread, this, connectTimeout, true);
        log.info("BLE session initialized");
    }

    private void closeWithResult(final OpeningResult openingResult) {
        // This teardown runs on every call, even on a closed session, so repeated calls from abort
        // or late events stop callbacks, transport and the Seos session without notifying the
        // listener again.
        connection.clearCallbacks();
        transport.onReset();
        seosSession.closeSession();
        if (state != ConnectionState.CLOSED) {
            final OpeningStatus openingStatus = openingResult.getOpeningStatus();
            // Armed before the retry decision; a retry reschedules it with connectTimeout inside
            // scheduleConnect.
            pulse.schedule(disconnectTimeout);
            try {

                // A retry keeps the session open: the state goes back to CONNECTING and the
                // listener is not told about this failure.
                if(shouldRetry(openingStatus)){
                     log.debug("Doing a retry");
                     scheduleConnect();
                     return;
                }

            } catch (RuntimeException ex) {
                // If the reconnect throws, it is logged and the session closes with the original
                // result.
                log.warn("Failed doing a reconnect", ex);
            }
            // Setting CLOSED before notifying makes later calls skip this block, so the listener
            // receives one result per session.
            state = ConnectionState.CLOSED;
            reporter.setOpeningStatus(openingResult.getOpeningStatus());
            listener.sessionClosed(openingResult, reporter);
            seosSession.requestReadback();
        }
    }

    private boolean shouldRetry(final OpeningStatus openingStatus){
        // With 1 attempt left, for example, BLUETOOTH_COMMUNICATION_FAILED retries, while
        // TIMED_OUT or REJECTED closes at once.
        return connectAttemptsLeft > 0 && openingStatus == BLUETOOTH_COMMUNICATION_FAILED;
    }

    private static OpeningResult toOpeningResult(final ReaderResultCode resultCode) {
        if (resultCode != null) {
            log.debug("Reader result code: {}", resultCode);
            return new OpeningResult(resultCode.getOpeningStatus(),
                    resultCode.getPayload());
        } else {
            log.info("Unclassified failure");
            return new OpeningResult(BLUETOOTH_COMMUNICATION_FAILED);
        }
    }

    private void openSeosSession() throws StatusWordException {
        // Skips opening when a Seos session is already open, so repeated challenges in one
        // connection share it.
        if (!seosSession.hasOpenSession()) {
            seosSession.openSession();
            log.info("Seos session opened by BLE session");
        } else {
            log.info("Seos session already opened");
        }
    }
}
