/*
 * Reports BLE opening results and session ends through an OpeningReporter that is built from the
 * session's event sender on each call. An opening report carries the trigger's reader and opening
 * type, the connection stage at which the context disconnected, and the time elapsed since the
 * opening started.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.Reader;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.concurrent.TimeUnit;

public class OpeningEventReporter {
    private static final AsmClient log = LoggerFactory.getLogger(OpeningEventReporter.class);

    /**
     * Null and unlisted states map to UNKNOWN; discovered and connected both count as service
     * discovery, while receive and transmit count as data transfer.
     */
    private OpeningReporter.ConnectionStage mapState(ConnectionState state) {
        if (state == null) {
            return OpeningReporter.ConnectionStage.UNKNOWN;
        }
        switch (state) {
            case CONNECTING:return OpeningReporter.ConnectionStage.CONNECT;
            case DISCOVERED:
            case CONNECTED:
                return OpeningReporter.ConnectionStage.SERVICE_DISCOVERY;
            case SUBSCRIBING:
                return OpeningReporter.ConnectionStage.SUBSCRIBE_TO_SERVICE;
            case RECEIVE:
            case TRANSMIT:
                return OpeningReporter.ConnectionStage.DATA_TRANSFER;
            default:
                return OpeningReporter.ConnectionStage.UNKNOWN;
        }
    }

    private OpeningReporter getEventReporter(BleSession session) {
        try {
            // If building from the session's event sender fails, a reporter with a null sender is
            // returned so the reporting call still has an object to use.
            return new OpeningReporter(session.getEventSender());
        } catch (Exception e) {
            log.warn("Failed to initialize event reporting", e);
        }
        return new OpeningReporter(null);
    }

    public void reportOpening(BleSession session, OpeningStatus status, BleSession2 context, long openingStarted) {
        OpeningTriggerAction openingTriggerAction = context.getTrigger();
        Reader reader = openingTriggerAction.reader();
        OpeningReporter.ConnectionStage failureStage = mapState(context.getDisconnectState());
        // The elapsed time is truncated to whole seconds, so 2999 ms is reported as 2.
        long connectTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - openingStarted);
        OpeningReporter openingReporter = getEventReporter(session);
        openingReporter.reportOpening(
                reader,
                status,
                context,
                openingTriggerAction.openingType(),
                failureStage,
                connectTimeSeconds
        );
    }

    public void reportSessionEnd(BleSession session) {
        getEventReporter(session).reportUnlock();
    }
}
