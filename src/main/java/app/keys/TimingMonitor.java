package app.keys;

import com.assaabloy.mobilekeys.api.ble.ReaderConnectionParams;
import com.assaabloy.mobilekeys.api.concurrency.Pulse;
import com.assaabloy.mobilekeys.api.concurrency.PulseCallback;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import logging.AsmClient;
import logging.LoggerFactory;

/**
 * Timing monitor takes care of starting/stopping fragment and APDU timers.
 */
public class TimingMonitor implements PulseCallback<ProtocolTimeout> {

	public static final String FRAGMENT_TIMER_NAME = "Fragment timer";
	public static final String APDU_TIMER_NAME = "APDU timer";
	private static final AsmClient LOG = LoggerFactory.getLogger(TimingMonitor.class);

	private final Pulse<ProtocolTimeout> fragmentPulse;
	private final Pulse<ProtocolTimeout> apduPulse;

	public TimingMonitor(final WorkThread workThread,
						 final ReaderConnectionParams connectionParams) {

		// Both pulses share this class as their callback. The ProtocolTimeout payload identifies
		// which timer fired.
		fragmentPulse = new Pulse<>(workThread, this, connectionParams.getApduFragmentTimeout(), true);
		apduPulse = new Pulse<>(workThread, this, connectionParams.getApduTimeout(), true);
	}

	private synchronized void cancelFragmentTimer() {
		if (!fragmentPulse.isCanceled()) {
			LOG.info("Removing callback for fragment timer");
			fragmentPulse.cancel();
		}
	}

	/**
	 * Schedule and start APDU timer for maximum allowed time for receiving
	 * response to sent APDU. This timer has to be cancelled manually.
	 *
	 * @param listener to receive notifications about timer expiration.
	 * @throws BleSessionException when timer already running.
	 */
	public synchronized void scheduleApduTimer(final ProtocolListener listener) {
		if (!apduPulse.isCanceled()) {
			// Only one APDU timer may be pending. A caller must cancel before rescheduling,
			// otherwise the session fails.
			throw new BleSessionException("APDU timer already running", true);
		}
		final ProtocolTimeout timeout = new ProtocolTimeout(listener, APDU_TIMER_NAME);
		LOG.debug("Scheduling apdu timer {}", timeout.hashCode());
		apduPulse.schedule(timeout);
	}

	public synchronized void reset() {
		cancelApduTimer();
		cancelFragmentTimer();
	}

	@Override
	public void onPulsation(ProtocolTimeout pulse) {
		// This runs on the work thread. The monitor is not locked while the listener runs.
		pulse.fire();
	}

	/**
	 * Close timing monitor, cancels all pending timers.
	 */
	public void close() {
		LOG.info("Closing timing monitor, all pending timers canceled");
		cancelApduTimer();
		cancelFragmentTimer();
	}

	/**
	 * Schedule and start fragment timer for maximum allowed time between sending
	 * two adjacent APDU fragments. The timeout is taken from the reader
	 * connection parameters.
	 *
	 * @param listener to receive notification when timer expires.
	 * @param fragmentCount a number of fragments to be transmitted, only logged.
	 * @throws BleSessionException in case the timer already running.
	 *
	 */
	public synchronized void scheduleFragmentTimer(final ProtocolListener listener,
			final int fragmentCount) {
		if (!fragmentPulse.isCanceled()) {
			throw new BleSessionException("Fragment timer already running", true);
		}
		// Past the check above, the pulse is already cancelled, so this call has no further
		// effect.
		fragmentPulse.cancel();

		final ProtocolTimeout timeout = new ProtocolTimeout(listener, FRAGMENT_TIMER_NAME);
		LOG.warn("Scheduling fragment timer {} for fragment count: {}",
				timeout.hashCode(), fragmentCount);

		fragmentPulse.schedule(timeout);
	}

	/**
	 * Cancels registered APDU response timer.
	 */
	public synchronized void cancelApduTimer() {
		if (!apduPulse.isCanceled()) {
			LOG.info("Removing callback for APDU timer");
			apduPulse.cancel();
		}
	}
}
