/*
 * Describes one unlock as a BaseEvent in state UNLOCK. It stores the opening type name, RSSI, scan
 * seconds, details and RSSI rate statistics as attributes. It also reports a fixed numeric
 * counter, so a tracker that increments profile counters counts one successful unlock per event.
 */
package app.keys;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;

public class UnlockEvent extends BaseEvent {

    /**
     * These public keys are also the attribute names trackers send, so renaming one changes the
     * reported property.
     */
    public static final String KEY_OPENING_TYPE = "Opening type";
    public static final String KEY_RSSI = "RSSI";
    public static final String KEY_SECONDS_SCANNING = "Seconds scanning";
    public static final String KEY_DETAILS = "Details";
    public static final String KEY_SUCCESSFUL_UNLOCK_COUNT = "Successful unlock count";
    public static final String KEY_RSSI_RATE_AVERAGE = "RSSI rate average";
    public static final String KEY_RSSI_RATE_STD_DEV = "RSSI rate standard deviation";
    public static final String KEY_RSSI_RATE_MAX_DELAY = "RSSI rate max delay";

    /**
     * openingType must not be null, since its name() is stored. details may be null, because
     * HashMap accepts null values.
     */
    public UnlockEvent(OpeningType2 openingType, int rssi, long scanSeconds, String details, long rssiAverageRate, long rssiStdDev, long rssiMaxDelay) {
        super(State.UNLOCK,
                new AbstractMap.SimpleEntry<String, Object>(KEY_OPENING_TYPE, openingType.name()),
                new AbstractMap.SimpleEntry<String, Object>(KEY_RSSI, rssi),
                new AbstractMap.SimpleEntry<String, Object>(KEY_SECONDS_SCANNING, scanSeconds),
                new AbstractMap.SimpleEntry<String, Object>(KEY_DETAILS, details),
                new AbstractMap.SimpleEntry<String, Object>(KEY_RSSI_RATE_AVERAGE, rssiAverageRate),
                new AbstractMap.SimpleEntry<String, Object>(KEY_RSSI_RATE_STD_DEV, rssiStdDev),
                new AbstractMap.SimpleEntry<String, Object>(KEY_RSSI_RATE_MAX_DELAY, rssiMaxDelay));
    }

    @Override
    public Map<String, ? extends Number> getNumericAttributes() {
        // Always 1, so each tracked unlock raises the successful unlock count by one. The
        // singleton map is immutable.
        return Collections.singletonMap(KEY_SUCCESSFUL_UNLOCK_COUNT, 1);
    }
}
