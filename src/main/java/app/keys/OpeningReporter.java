/*
 * Turns the outcome of a lock opening into events for an EventListener, attaching scan-interval
 * statistics taken from the reader's scan history. reportOpening chooses the event: a success
 * gives an UnlockEvent, and a failure gives an OpeningEvent. For a failure, the reason comes from
 * the BLE session's timeout type, then its reader code, then the opening status. The time of the
 * last success is kept in a static field shared by all instances. Every report method does nothing
 * when the listener is null.
 */
package app.keys;

import app.keys.BleSession2.TimeoutType;
import app.keys.Event.EventType;
import app.keys.OpeningEvent.OpeningTimeout;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

public class OpeningReporter {

	private static final AsmClient LOG = LoggerFactory.getLogger(OpeningReporter.class);

	/**
	 * A gap since the last success longer than this is reported as 0.
	 */
	private static final long TIMEOUT_MILLIS = 20000L;

	private static long lastSuccessTime = 0L;

	private final EventListener listener;

	public OpeningReporter(EventListener listener) {

		this.listener = listener;
	}

	/**
	 * Returns the average and maximum of the gaps between consecutive scan times, skipping any
	 * step whose previous time is 0. For [1000, 1300, 1900] the gaps are 300 and 600, giving an
	 * average of 450 and a maximum of 600. The average uses signed gaps divided by size minus one;
	 * the maximum uses absolute gaps.
	 */
	public static Map.Entry<Long, Long> intervalStats(List<Long> history) {

		if (history.size() < 2)
			return new AbstractMap.SimpleImmutableEntry<>(0L, 0L);

		long sum = 0L, previousScanTime = 0L, maxInterval = 0L;
		for (long scanTime : history) {

			if (previousScanTime != 0L) {
				long interval = scanTime - previousScanTime;
				long absInterval = Math.abs(interval);
				if (absInterval > maxInterval)
					maxInterval = absInterval;
				sum += interval;
			}

			previousScanTime = scanTime;
		}

		long averageInterval = sum / (history.size() - 1L);
		return new AbstractMap.SimpleImmutableEntry<>(averageInterval, maxInterval);
	}

	public void reportNfc() {
		if (listener == null)
			return;

		// NFC openings carry no RSSI, timing or scan data, so zeros and an empty description are
		// sent.
		listener.onEvent(new UnlockEvent(OpeningType2.NFC,
				0, 0L, "",
				0L, 0L, 0L));
	}

	private OpeningTimeout mapDeviceTimeout(byte deviceTimeoutCode) {
		switch (deviceTimeoutCode) {
			case (byte) 0x04:
				return OpeningTimeout.DEVICE_TIMED_OUT_EARLY;
			case (byte) 0x05:
				return OpeningTimeout.DEVICE_TIMED_OUT_FRAGMENT;
			case (byte) 0x06:
				return OpeningTimeout.DEVICE_TIMED_OUT_APDU;
		}
		return OpeningTimeout.TIMED_OUT;
	}

	private OpeningTimeout mapReaderTimeout(TimeoutType timeoutType) {
		switch (timeoutType) {
			case READER_APDU:
				return OpeningTimeout.READER_TIMED_OUT_APDU;
			case READER_FRAGMENT:
				return OpeningTimeout.READER_TIMED_OUT_FRAGMENT;
			case READER_BLE:
				return OpeningTimeout.READER_TIMED_OUT_BLE;
		}
		// Any other timeout type, including NONE, maps to TIMED_OUT.
		return OpeningTimeout.TIMED_OUT;
	}

	private OpeningTimeout mapOpeningStatus(OpeningStatus openStatus) {
		return OpeningTimeout.parse(openStatus.name());
	}

	/**
	 * Measures the spread of the gaps around the given average, truncating to long at each step.
	 * For [1000, 1300, 1900] with an average of 450, the squares 22500 + 22500 sum to 45000;
	 * dividing by 2 gives 22500, and its square root is 150.
	 */
	public static long standardDeviation(List<Long> history, long average) {
		if (history.size() < 2)
			return 0;

		long scanTime, sum = 0, prev = 0;
		for (long z : history) {
			scanTime = z;
			if (prev != 0L) {
				sum += (long) Math.pow(scanTime - prev - average, 2);
			}
			prev = scanTime;
		}

		sum = sum / (history.size() - 1);
		sum = (long) Math.sqrt(sum);
		return sum;
	}

	public void reportOpening(Reader reader, OpeningStatus openStatus, BleSession2 bleSession,
			OpeningType openingType, ConnectionStage connectionStage, long totalTime) {
		if (listener == null)
			return;

		byte deviceTimeoutCode;

		Map.Entry<Long, Long> intervals = intervalStats(reader.scanHistory());
		long averageScanInterval = intervals.getKey(), maxScanInterval = intervals.getValue();
		long scanIntervalStdDev = standardDeviation(reader.scanHistory(), averageScanInterval);

		// Both a first report, while lastSuccessTime is still 0, and a clock that went backwards
		// yield 0.
		long millisSinceLastSuccess = System.currentTimeMillis() - lastSuccessTime;
		if (millisSinceLastSuccess > TIMEOUT_MILLIS || millisSinceLastSuccess < 0L)
			millisSinceLastSuccess = 0L;

		if (openStatus != OpeningStatus.SUCCESS) {
			if (bleSession == null) {
				listener.onEvent(new OpeningEvent(OpeningType2.fromOpeningType(openingType),
						reader.rssi(),
						mapOpeningStatus(openStatus),
						connectionStage,
						totalTime,
						"",
						averageScanInterval, scanIntervalStdDev, maxScanInterval,
						millisSinceLastSuccess));
			} else {
				// With no BLE timeout the reader code decides; -1 stands for no code and falls
				// through to the status mapping.
				if (bleSession.getTimeoutType() == TimeoutType.NONE) {
					deviceTimeoutCode = -1;
					if (bleSession.getReaderCode() != null) {
						deviceTimeoutCode = bleSession.getReaderCode().getCode();
					}
					// Codes 4, 5 and 6 are the only ones mapDeviceTimeout distinguishes.
					if (deviceTimeoutCode == 4 || deviceTimeoutCode == 5 || deviceTimeoutCode == 6) {

						listener.onEvent(new OpeningEvent(OpeningType2.fromOpeningType(openingType),
								reader.rssi(),
								mapDeviceTimeout(deviceTimeoutCode),
								connectionStage,
								totalTime,
								bleSession.describe(),
								averageScanInterval, scanIntervalStdDev, maxScanInterval,
								millisSinceLastSuccess));
					} else {
						listener.onEvent(new OpeningEvent(OpeningType2.fromOpeningType(openingType),
								reader.rssi(),
								mapOpeningStatus(openStatus),
								connectionStage,
								totalTime,
								bleSession.describe(),
								averageScanInterval, scanIntervalStdDev, maxScanInterval,
								millisSinceLastSuccess));
					}

				} else {

					listener.onEvent(new OpeningEvent(OpeningType2.fromOpeningType(openingType),
							reader.rssi(),
							mapReaderTimeout(bleSession.getTimeoutType()),
							connectionStage,
							totalTime,
							bleSession.describe(),
							averageScanInterval, scanIntervalStdDev, maxScanInterval,
							millisSinceLastSuccess));
				}
			}
		} else {


			// Set after millisSinceLastSuccess is computed, so it only affects later reports.
			lastSuccessTime = System.currentTimeMillis();

			listener.onEvent(new UnlockEvent(OpeningType2.fromOpeningType(openingType),
					reader.rssi(),
					totalTime, bleSession != null ? bleSession.describe() : "",
					averageScanInterval, scanIntervalStdDev, maxScanInterval));
		}
	}

	public void reportUnlock() {
		if (listener == null)
			return;

		// Both event types are emitted on each call.
		listener.onEventType(EventType.UNLOCK);
		listener.onEventType(EventType.UNLOCK_FAILED);
	}

	public enum ConnectionStage {
		CONNECT,
		SERVICE_DISCOVERY,
		SUBSCRIBE_TO_SERVICE,
		DATA_TRANSFER,
		UNKNOWN;

		public static ConnectionStage parse(String name) {
			// Throws IllegalArgumentException for an unknown name, as Enum.valueOf does.
			return ConnectionStage.valueOf(ConnectionStage.class, name);
		}
	}
}
