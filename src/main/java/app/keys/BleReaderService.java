/*
 * Coordinates BLE reader scanning and opening sessions, doing nearly all of its work on one
 * WorkThread taken from the KeysProvider. The task posted by setup builds the ReaderScanner, the
 * BleManager and the reporter, then starts scanning. Each scan result goes to the ReaderScanner,
 * and an OPEN decision becomes a BleSession through connectToDevice, with at most one session open
 * at a time. When a session closes, the listener and scanner are told, the outcome is reported and
 * scanning restarts after RETRY_DELAY_MS. onDestroy stops the manager and tears the rest down as
 * the thread quits.
 */
package app.keys;

import android.content.Context;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.List;

public class BleReaderService extends ServiceBase
    implements ReaderController, ServiceLifecycle, ScanContext, SessionHost.SessionListener
{

  private static final AsmClient LOG = LoggerFactory.getLogger(BleReaderService.class);
  /**
   * Used as the scan restart delay both after a session closes and after a session fails to start.
   */
  public static final long RETRY_DELAY_MS = 1500;

  private BleManager bleManager;
  private WorkThread workThread;
  private final ScannerFactory factory;
  private ReaderScanner scanner;
  private ReaderConnectionListener connectionListener;
  private OpeningEventReporter statusNotifier;
  private KeysProvider keysProvider;
  private ScanConfiguration scanConfiguration;
  /**
   * Wall-clock time of the most recent scan request; it is passed to the reporter with each
   * session result.
   */
  private long lastScanTime;
  private Context context;
  /**
   * Only one session is tracked; a closed session stays referenced until the next connect replaces
   * it, so isSessionOpen also asks the session whether it is open.
   */
  private ReaderSession currentSession;


  public BleReaderService(ScannerFactory factory) {
    this.factory = factory;
  }

  @Override
  public final void setup(final Context context, final KeysProvider keysProvider) {
      // Holding the application context rather than the caller's avoids keeping a shorter-lived
      // context alive.
      this.context = context.getApplicationContext();

      this.keysProvider = keysProvider;
      this.workThread = keysProvider.getWorkThread();

      // Every field below is assigned inside this task, so scanner, bleManager and statusNotifier
      // stay null until the work thread runs it; listReaders and isBleReady need setup to have
      // completed first.
      workThread.post(new Runnable() {
        public void run() {
          LOG.info("Setup BLE scanning");

          connectionListener = keysProvider.getReaderConnectionListener();
          scanConfiguration = keysProvider.getScanConfiguration();
          scanConfiguration.attach(BleReaderService.this);

          scanner = createScanner(scanConfiguration, workThread);
          // The scanner is started before the BleManager exists, so it is ready before any scan
          // callbacks arrive.
          scanner.startScanner(BleReaderService.this);

          bleManager = factory.createScanner(context, workThread, 
                                             BleReaderService.this, BleReaderService.this, 
                                             scanConfiguration);
          bleManager.initialize();

          statusNotifier = new OpeningEventReporter();

          // start the scanning process
          startBleScan(0);
        }
      });
  }

  @Override
  public void onSessionClosed(OpeningResult sessionResult, OpeningReport report) {
      LOG.info("sessionClosed: {}, report: {},", sessionResult, report);

      // Uses the provider's current listener rather than the one cached during setup.
      keysProvider.getReaderConnectionListener().onReaderConnectionClosed(report
                                                                  .getTrigger().reader(),
                                                                   sessionResult);

      scanner.onSessionFinished(sessionResult.getOpeningStatus(), report
                                .getTrigger());


      // getMobileKeysImpl may yield null here when the provider's MobileKeys is another
      // implementation.
      statusNotifier.reportOpening(getMobileKeysImpl(), sessionResult.getOpeningStatus(), report, lastScanTime);
      startBleScan(RETRY_DELAY_MS);
  }

  @Override
  public void onScanningStarted() {
      EventBus.getInstance(context).post(ScanStateEvent.scanningStarted(), ScanStateEvent.class);
      scanner.start();
  }

  @Override
  public void onScanResult(PooledScanResult scanResult) {
    // Null before setup's task runs and after onDestroy's cleanup, so results arriving then are
    // dropped.
    if (scanner != null) {
      // The advertisement is passed to the scanner even while a session is open, so its reader
      // state keeps updating and only the connect is suppressed.
      OpeningTriggerAction action = scanner.onAdvertisement(scanResult);
      if (isSessionOpen()) {
        LOG.debug("There is already a session open ignoring scan result");
        return;
      }
      if (action.action() == OpeningTriggerAction.OpeningAction.OPEN) {
        connectToDevice(action);
      }
    }
  }

  /**
   * Public and non-final, so a subclass can supply a different ReaderScanner.
   */
  public ReaderScanner createScanner(ScanConfiguration scanConfiguration,
      WorkThread workThread) {
    return new ReaderScanner(scanConfiguration, workThread,
        EventBus.getInstance(context));
  }

  @Override
  public ReaderConnectionListener getReaderConnectionListener() {
    return keysProvider.getReaderConnectionListener();
  }

  @Override
  public boolean isSessionOpen() {
    return currentSession != null && currentSession.isOpen();
  }

  public boolean isBleReady() {
      return bleManager.isReady();
  }

  @Override
  public void onScanningStopped() {
      EventBus.getInstance(context).post(ScanStateEvent.scanningStopped(), ScanStateEvent.class);
      scanner.stopScanning();
  }

  @Override
  public final List<Reader> listReaders() {
    return scanner.getReaders();
  }

  @Override
  public final void open(final Reader reader, final OpeningType openingType) {
      // This fast check runs on the caller's thread; connectToDevice checks again on the work
      // thread because a session may open between this check and the posted task.
      if (isSessionOpen()) {
          LOG.warn("There is already a session open: {}, ignoring open request on reader {}",
                   currentSession, reader);
          // Alert connection listener of failure
          connectionListener.onReaderConnectionFailed(reader, openingType, OpeningStatus.BUSY);
          return;
      }
      workThread.post(new Runnable() {
          @Override
          public void run() {
              connectToDevice(OpeningTriggerAction.openReader(reader, openingType));
          }
      });
  }

  /**
   * Returns true once a session has been created and its connect scheduled, and false when busy or
   * when setup threw.
   */
  private boolean connectToDevice(OpeningTriggerAction action) {
      LOG.debug("connectToDevice, ScanAction." + action.action() + " OpeningType." + action.openingType());
      final Reader reader = action.reader();
      if (isSessionOpen()) {
          LOG.warn("There is already a session open, state");
          // Alert connection listener of failure
          connectionListener.onReaderConnectionFailed(reader, action.openingType(), OpeningStatus.BUSY);
          return false;
      }
      try {
          // Any RuntimeException from prepare, the session constructors, scheduleConnect or the
          // listener lands in the catch below.
          bleManager.prepare();
          currentSession = new BleSession(this,
                  new GattCallbackHandler(context, reader),
                  new SeosApduSession(this.keysProvider.getMobileKeys()),
                  reader,
                  new OpeningReport(action),
                  this.workThread,
                  this.scanConfiguration);
          // Schedule open
          currentSession.scheduleConnect();
          // Alert connection listener of estabilished connection
          connectionListener.onReaderConnectionOpened(reader, action.openingType());

          statusNotifier.reportSessionEnd(getMobileKeysImpl());
          return true;
      } catch (RuntimeException e) {
          LOG.error("Failed to initialize BLE session", e);
          // Alert connection listener of connection failure
        connectionListener.onReaderConnectionFailed(
            reader, action.openingType(),
            OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED);
          // Try scanning again later
          startBleScan(RETRY_DELAY_MS);
          return false;
      }
  }

  /**
   * The delay goes to bleManager.startScan rather than postponing the posted task, so lastScanTime
   * records when the request was made; the null check skips the scan once onDestroy has cleared
   * the manager.
   */
  private void startBleScan(final long delay) {
      LOG.debug("startBleScan: delay: {} ms", delay);
      workThread.post(new Runnable() {
          @Override
          public void run() {
              if (bleManager != null) {
                  lastScanTime = System.currentTimeMillis();
                  bleManager.startScan(delay);
              }
          }
      });
  }

  private MobileKeysImpl getMobileKeysImpl() {
    MobileKeys keys = keysProvider.getMobileKeys();
    return keys instanceof MobileKeysImpl ? (MobileKeysImpl) keys : null;
  }

  @Override
  public void onScanConfigurationChanged() {
      // A change that arrives during a session is not deferred here; the manager is simply not
      // told about it.
      if (!isSessionOpen()) {
          LOG.debug("onConfigurationChanged()");
          this.bleManager.onConfigurationChanged();
      }
  }

  @Override
  public void onDestroy() {
    // Stopping happens at once on the calling thread, while the rest of the teardown runs in the
    // task handed to quit.
    if (bleManager != null) {
      bleManager.stop();
    }

    workThread.quit(new Runnable() {
        @Override
        public void run() {
            // Detaching comes first, so the configuration stops calling back into this service
            // before the manager, session and scanner are released.
            scanConfiguration.detach();
            LOG.info("Service destroyed");
            if (bleManager != null) {
                bleManager.shutdown();
                bleManager = null;
            }
            if (currentSession != null) {
                currentSession.close();
                currentSession = null;
            }
            if (scanner != null) {
                scanner.destroy();
                scanner = null;
            }
            keysProvider = null;
        }
    });
  }

}
