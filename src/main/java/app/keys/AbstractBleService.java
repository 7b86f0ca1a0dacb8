/*
 * Android service that, when it starts, checks that the Mobile Keys SDK is initialized and that
 * the device supports Bluetooth LE, then starts a looper work thread and a controller, passing
 * itself to the controller as the KeysProvider. The accessor methods reach the SDK through the
 * MobileKeysApi singleton each time they are called. onDestroy tears down the controller before
 * quitting the work thread.
 */
package app.keys;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.concurrency.LooperThread;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import logging.AsmClient;
import logging.LoggerFactory;

public abstract class AbstractBleService extends Service implements KeysProvider {
	private static final AsmClient log = LoggerFactory.getLogger(AbstractBleService.class);

	private ServiceBase controller;
	private WorkThread workThread;

	@Override
	public ScanConfiguration getScanConfiguration2() {
		ReaderConnectionController readerController = getReaderConnectionController2();

		return readerController.getScanConfiguration();
	}

	/**
	 * Returns null rather than throwing when the SDK singleton raises IllegalStateException, so
	 * callers must handle a null result.
	 */
	@Override
	public MobileKeys getMobileKeys2() {
		try {
			return MobileKeysApi.getInstance().getMobileKeys();
		} catch(IllegalStateException e) {
			log.warn("getMobileKeysApi()", e);
			return null;
		}
	}

	public ReaderConnectionController getReaderConnectionController2() {
		return MobileKeysApi.getInstance().getReaderConnectionController();
	}

	/**
	 * Creates the controller used by this service. Subclasses may override it to supply their own implementation.
	 * @return a new instance of {@link ServiceBase}
	 */
	public ServiceBase createController() {
		return new BleReaderService(new ScannerFactory());
	}

	@Override
	public WorkThread getWorkThread() {
		return workThread;
	}

	@Override
	public IBinder onBind(Intent intent) {
		log.error("Binding to this service is disallowed");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log.info("Service created");

		// An uninitialized SDK or missing BLE hardware stops the service. A missing permission
		// returns early but leaves the service running, with workThread and controller still null.
		if(!MobileKeysApi.getInstance().isInitialized()) {
			log.warn("Mobile Keys SDK not initialized. Bluetooth LE service unable to operate and is shutting down");
			stopSelf();
			return;
		}

		if(!BleSupportHelper.supportsBle(this)) {
			log.warn("No bluetooth LE detected, stopping BLE service");
			stopSelf();
			return;
		}

		if(!BleSupportHelper.hasBlePermission(this)) {
			log.warn("Bluetooth LE permission denied, starting service without initiating BLE");
			return;
		}

		// The thread is started before the controller exists, so getWorkThread already returns it
		// when setup receives this service.
		workThread = LooperThread.createAndStart();

		controller = createController();
		controller.setup(this, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log.info("Service destroyed");
		// Both fields may be null here because onCreate can return before creating them.
		if (controller != null) {
			controller.onDestroy();
		}
		controller = null;

		if (workThread != null) {
			workThread.quit();
		}
		workThread = null;
	}
}
