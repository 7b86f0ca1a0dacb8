/*
 * Runs readback jobs on an executor, but only while the network is up; otherwise it waits through
 * the network monitor and resumes in onNetworkAvailable. scheduleReadbackNow always tries, while
 * scheduleExtraReadback is skipped if a readback started within the last five seconds.
 * lastReadbackTime is the shared state behind that throttle. The scheduler passes itself to each
 * job, and the job's completion callbacks here only log.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

import logging.AsmClient;
import logging.LoggerFactory;

public class ReadbackScheduler implements ReadbackListener, MobileKeysCallback {
  private static final AsmClient log = LoggerFactory.getLogger(ReadbackScheduler.class);
  private static final long READBACK_INTERVAL_MS = 5000L;
  private final ApiClient executor;
  private final NetworkMonitor networkMonitor;
  private final SecureElementApi keyStore;
  private final ApiConfiguration configuration;
  private final ReadbackContext listener;
  private long lastReadbackTime = 0L;

  public ReadbackScheduler(ApiClient executor, NetworkMonitor networkMonitor, SecureElementApi keyStore, ApiConfiguration configuration, ReadbackContext listener) {
    this.executor = executor;
    this.networkMonitor = networkMonitor;
    this.keyStore = keyStore;
    this.configuration = configuration;
    this.listener = listener;
  }

  private void startReadback() {
    try {
      // Stamped before submitting so the throttle counts from the attempt. It is reset to zero
      // below if submitting throws, so a failed start does not block the next extra readback.
      lastReadbackTime = now();
      executor.execute(new ReadbackJob(keyStore, configuration, this, listener));
    } catch (Exception e) {
      lastReadbackTime = 0L;
      log.error("Unexpected exception while executing readback task", e);
    }
  }

  private void readbackWhenOnline() {
    if (networkMonitor.isNetworkAvailable()) {
      startReadback();
    } else {
      log.info("Network was not available during readback. Waiting for network...");
      networkMonitor.waitForNetwork(this); // Schedule readback when network becomes available.
    }
  }

  /**
   * Example: a start at 10000 ms ignores an extra request at 14999 but accepts one at 15000. With
   * lastReadbackTime at zero this is false for any current clock time.
   */
  private boolean readbackRecentlyScheduled() {
    return now() - lastReadbackTime < READBACK_INTERVAL_MS;
  }

  public long now() {
    return System.currentTimeMillis();
  }

  public void scheduleReadbackNow() {
    log.info("Scheduling readback immediately");
    readbackWhenOnline();
  }

  public void scheduleExtraReadback() {
    if (readbackRecentlyScheduled()) {
      log.info("Extra readback already scheduled recently. Ignoring.");
    } else {
      log.info("Scheduling extra readback");
      readbackWhenOnline();
    }
  }

  @Override
  public void onNetworkAvailable() {
    log.info("Network became available. Performing readback.");
    startReadback();
    networkMonitor.stopWaiting();
  }

  @Override
  public void handleMobileKeysTransactionCompleted() {
    log.info("Readback completed");
  }

  @Override
  public void handleMobileKeysTransactionFailed(MobileKeysException e) {
    log.warn("Readback failed", e);
  }
}
