/*
 * Keeps the set of readers currently heard in BLE advertisements, keyed by device address.
 * onAdvertisement parses each scan record, creates or updates a reader, publishes appeared or
 * updated events and asks the opening-trigger mediator for an action. A cleanup pulse calls
 * onPulsation, which drops readers whose last scan is older than the scan timeout and publishes
 * disappeared events. Listeners and the mediator are told when the map goes from empty to
 * non-empty and back.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.ble.BleScanner;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.concurrency.Pulse;
import com.assaabloy.mobilekeys.api.concurrency.PulseCallback;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReaderScanner implements PulseCallback<Void> {

	private static final AsmClient LOG = LoggerFactory.getLogger(ReaderScanner.class);

	private final List<ScanStateListener> listeners = new ArrayList<>();
	/**
	 * Shared by the advertisement, cleanup and snapshot paths; only snapshotReaders locks it.
	 */
	private final Map<String, DiscoveredReader> readersByAddress = new HashMap<>();

	private final ScanConfiguration scanConfiguration;
	private final EventBus eventPublisher;
	private final OpeningTriggerMediator triggerMediator;
	private final Pulse cleanupPulse;
	private final AdvertisementParser advertisementParser;
	private final RssiComparator rssiComparator = new RssiComparator();

	public ReaderScanner(final ScanConfiguration scanConfiguration,
						 final WorkThread workThread,
						 final EventBus eventPublisher) {

		this.scanConfiguration = scanConfiguration;
		this.eventPublisher = eventPublisher;
		// The root trigger receives all range, scan and session notifications and decides what
		// opening action to take.
		triggerMediator = scanConfiguration.getRootOpeningTrigger();

		final int scanCleanupInterval = scanConfiguration.getReaderScanningParams().getScanCleanupInterval();
		// Each time the pulse fires it calls onPulsation, after the configured cleanup interval.
		cleanupPulse = new Pulse(workThread, this, scanCleanupInterval);

		// Vendor data defaults from the configuration are looked up by the id at the start of each
		// manufacturer record.
		advertisementParser = new AdvertisementParser(scanConfiguration.getDefaultAdvertisementVendorData());
	}

	/**
	 * Copies the values under the map's lock and sorts the copy, so callers get a read-only list
	 * that later map changes do not affect.
	 */
	private List<Reader> snapshotReaders() {
		final ArrayList<Reader> readers;
		synchronized (readersByAddress) {
			readers = new ArrayList<>(readersByAddress.values());
		}
		Collections.sort(readers, rssiComparator);
		return Collections.unmodifiableList(readers);
	}

	private void notifyNoReadersInRange() {
		for (ScanStateListener listener : listeners) {
			listener.onNoReadersInRange();
		}
		triggerMediator.noReadersInRange();
	}

	private void notifyReadersInRange() {
		for (ScanStateListener listener : listeners) {
			listener.onReadersInRange();
		}
		triggerMediator.readersInRange();
	}

	/**
	 * Creates the root opening trigger with the provided scanner.
	 *
	 * @param scanner the scanner handed to the opening trigger.
	 */
	public void startScanner(final BleScanner scanner) {
		triggerMediator.create(scanner);
	}

	/**
	 * @return all currently detected readers. Readers are sorted so
	 *         that first ones are with the stronger RSSI values.
	 */
	public List<Reader> getReaders() {
		return snapshotReaders();
	}

	/**
	 * Stops scanning and detecting {@linkplain Reader}s.
	 */
	public void stopScanning() {
		cleanupPulse.cancel();
		triggerMediator.stop();
	}

	public OpeningTriggerAction onAdvertisement(final PooledScanResult result) {
		// Read before the reader is inserted, so the in-range notification fires only on the
		// change from no readers to some readers.
		final boolean noReadersInVicinity = readersByAddress.isEmpty();

		final String address = result.getAddress();
		DiscoveredReader reader = readersByAddress.get(address);
		boolean newReader = false;

		final AdvertisementData advertisementData = advertisementParser.parseAdvertisement(result.getScanRecord());

		// A new reader takes its service UUID and vendor data from the first advertisement heard;
		// later advertisements go through update.
		if (reader == null) {
			reader = new DiscoveredReader(address, advertisementData.getServiceUuid(),
					advertisementData.getAdvertisement());
			readersByAddress.put(address, reader);
			newReader = true;
		}

		final RssiSensitivity rssiSensitivity = scanConfiguration.rssiSensitivity();

		// Refreshes the reader from the scan result and the currently configured RSSI sensitivity.
		reader.update(result, advertisementData.getServiceUuid(),
				rssiSensitivity);
		if (noReadersInVicinity) {
			LOG.info("Readers detected in vicinity");
			notifyReadersInRange();
		}
		final Reader currentReader = reader.getReader();
		if (newReader) {
			eventPublisher.post(ReaderVisibilityEvent.readerAppeared(currentReader), ReaderVisibilityEvent.class);
		} else {
			eventPublisher.post(ReaderVisibilityEvent.readerUpdated(currentReader), ReaderVisibilityEvent.class);
		}

		// The mediator's action is returned to the caller, which may start an opening session with
		// this reader.
		return triggerMediator.scanReceived(currentReader);
	}


	public void onSessionFinished(final OpeningStatus status, final OpeningTriggerAction action) {
		LOG.info("readerSessionFinished()");

		String readerAddress = action.getReaderAddress();
		triggerMediator.sessionFinished(readerAddress, status, action.openingType());
	}

	/**
	 * Schedule cleanup task after configured scan cleanup interval time.
	 */
	public void scheduleCleanup() {
		cleanupPulse.schedule();
	}

	/**
	 * @return true in case there is at least one reader currently detected.
	 */
	public boolean hasReaders() {
		return !readersByAddress.isEmpty();
	}

	public void removeExpiredReaders(long currentTimeMillis) {
		boolean noReadersInVicinity = readersByAddress.isEmpty();

		// Example: now 10000 ms and a scan timeout of 3000 ms give a cutoff of 7000. A reader last
		// scanned at 6500 is removed, while one scanned at exactly 7000 is kept because the test
		// is strict.
		long expirationTime = currentTimeMillis - scanConfiguration.getReaderScanningParams().getScanTimeout();

		// Removing through the iterator lets entries be deleted while the map's values are walked.
		Iterator<DiscoveredReader> iterator = readersByAddress.values().iterator();
		while (iterator.hasNext()) {
			Reader reader = iterator.next();
			if (expirationTime > reader.lastScan()) {
				LOG.debug("Removing expired reader: {}", reader);
				iterator.remove();
				eventPublisher.post(ReaderVisibilityEvent.readerDisappeared(((DiscoveredReader) reader).getReader()), ReaderVisibilityEvent.class);
			}
		}

		// Fires only if readers existed when the cleanup began, so repeated cleanups on an empty
		// map do not repeat the notification.
		if (readersByAddress.isEmpty() && !noReadersInVicinity) {
			LOG.info("No readers detected in the vicinity");
			notifyNoReadersInRange();
		}
	}

	public void addListener(final ScanStateListener listener) {
		listeners.add(listener);
	}

	/**
	 * Cancels the pulse and stops the mediator first, so a repeated start begins from a stopped
	 * state with one pending cleanup.
	 */
	public void start() {
		stopScanning();
		triggerMediator.start();
		scheduleCleanup();
	}

	@Override
	public void onPulsation(Void pulse) {
		// Skips the clock read and the iteration when no reader is known.
		if (hasReaders()) {
			removeExpiredReaders(System.currentTimeMillis());
		}
	}

	/**
	 * Destroys the opening trigger and removes all listeners
	 * and detected readers.
	 */
	public void destroy() {
		triggerMediator.destroy();
		listeners.clear();
		readersByAddress.clear();
	}

	private static class RssiComparator implements Comparator<Reader> {

		@Override
		public int compare(final Reader first, final Reader second) {
			// Sorts in descending RSSI order. For readers at -40 and -70 with -40 first,
			// (-70).compareTo(-40) is negative, so the -40 reader stays first.
			return Integer.valueOf(second.rssi()).compareTo(first.rssi());
		}

		private RssiComparator() {
		}
	}
}
