/*
 * Records the course of one BLE session with the reader named by an OpeningTriggerAction:
 * connection attempts, timeout and disconnect outcomes, opening status and reader close code. Each
 * setter stores its value and then calls logEvent, which stamps the event with elapsed times and
 * appends it through appendLog to an in-memory log and the trace logger. describe() later turns
 * the stored outcome into a multi-line summary.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;

import logging.AsmClient;
import logging.LoggerFactory;

public class BleSession2 {
    private static final AsmClient logger = LoggerFactory.getLogger(BleSession2.class);

    private static final String SEPARATOR = " # ";
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private final OpeningTriggerAction trigger;

    private int connectionAttempts;
    /**
     * Starts as NONE rather than null, so describe() always has a timeout line to print.
     */
    private ReaderTimeoutType timeoutType = ReaderTimeoutType.NONE;
    /**
     * Written by both setTimeout and setDisconnect; whichever runs last decides the value
     * reported.
     */
    private ConnectionState disconnectState;
    private OpeningStatus openingStatus;
    private ReaderResultCode readerCode;

    private final StringBuilder log = new StringBuilder();
    private long startTime = 0;
    private long lastEventTime = 0;

    public BleSession2(OpeningTriggerAction trigger) {
        this.trigger = trigger;
        appendLog("======== BLE session with device " + trigger.getReaderAddress() + " ========");
    }

    /**
     * Each entry ends with the platform line separator, so the accumulated log reads one event per
     * line.
     */
    private void appendLog(String apduTimeout) {
        log.append(apduTimeout).append(LINE_SEPARATOR);
        logger.trace("BLE Session: " + SEPARATOR + apduTimeout);
    }

    /**
     * Opening status, disconnect state and reader code appear only once set; attempts (0 by
     * default) and timeout type are always printed.
     */
    public String describe() {
        StringBuilder builder = new StringBuilder(toString());

        builder.append(LINE_SEPARATOR);
        builder.append("Connection attempts: ");
        builder.append(connectionAttempts);

        if(openingStatus != null) {
            builder.append(LINE_SEPARATOR);
            builder.append("Opening status: ");
            builder.append(openingStatus);
        }
        if(disconnectState != null) {
            builder.append(LINE_SEPARATOR);
            builder.append("Disconnect state: ");
            builder.append(disconnectState);
        }
        if(readerCode != null) {
            builder.append(LINE_SEPARATOR);
            builder.append("Reader code: ");
            builder.append(readerCode);
        }
        builder.append(LINE_SEPARATOR);
        builder.append("Reader Timeout type: ");
        builder.append(timeoutType);

        return builder.toString();
    }

    public void setConnectionAttempt(int attempt) {
        this.connectionAttempts = attempt;
        logEvent("Connect to device: " + trigger.getReaderAddress() + ", attempt: " + attempt);
    }

    public OpeningTriggerAction getTrigger() {
        return trigger;
    }

    public void setTimeout(ConnectionState timeoutEventType, ReaderTimeoutType timeoutType) {
        this.disconnectState = timeoutEventType;
        this.timeoutType = timeoutType;
        logEvent("Timeout: " + timeoutEventType);
    }

    public ReaderResultCode getReaderCode() {
        return readerCode;
    }

    public ReaderTimeoutType getTimeoutType() {
        return timeoutType;
    }

    public void setOpeningStatus(OpeningStatus openingStatus) {
        this.openingStatus = openingStatus;
        logEvent("Closing with opening status: " + openingStatus);
    }

    public ConnectionState getDisconnectState() {
        return disconnectState;
    }

    public void setDisconnect(ConnectionState disconnectState, ReaderResultCode readerResultCode) {
        this.disconnectState = disconnectState;
        this.readerCode = readerResultCode;
        logEvent("Disconnecting from device, after connection attempt " + connectionAttempts + ", reader close code: " + readerResultCode);
    }

    public OpeningStatus getOpeningStatus() {
        return openingStatus;
    }

    /**
     * The first call sets both timestamps to now, so it reports duration 0 and delta 0. "duration"
     * is taken before lastEventTime moves, so it measures from start to the previous event.
     * Example: events at 1000, 1300 and 1500 ms report duration 0/delta 0, then 0/300, then
     * 300/200.
     */
    public void logEvent(String event) {
        long currentTime = System.currentTimeMillis();

        if(startTime == 0) {
            startTime = currentTime;
            lastEventTime = currentTime;
        }

        long startTimeDelta = lastEventTime - startTime;
        long previousDelta = currentTime - lastEventTime;

        appendLog("Event: " + event + ", duration: " + startTimeDelta + "ms, delta: " + previousDelta + "ms");

        lastEventTime = currentTime;
    }

    @Override
    public String toString() {
        return "Session" + SEPARATOR + trigger;
    }

    public enum ReaderTimeoutType {
        NONE, READER_APDU, READER_FRAGMENT, READER_BLE;

        /**
         * Enum.valueOf needs the exact constant name, e.g. "READER_APDU"; any other name throws
         * IllegalArgumentException and null throws NullPointerException.
         */
        public static ReaderTimeoutType fromName(String name) {
            return Enum.valueOf(ReaderTimeoutType.class, name);
        }
    }
}
