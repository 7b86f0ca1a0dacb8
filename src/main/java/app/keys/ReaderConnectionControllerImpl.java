/*
 * Routes each controller call to another component: reader listing, counting and opening go to the
 * scan configuration's root opening trigger, turning HCE on and off toggles the HceService
 * component, and scanning start and stop go to BleScanService static methods. No state is kept
 * beyond the application context and the configuration.
 */
package app.keys;

import android.app.Notification;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import java.util.List;

/**
 * Implements a simple interface for managing reader connections, HCE and
 * BLE scanning.
 */
public class ReaderConnectionControllerImpl implements ReaderConnectionController {

	private final Context context;
	private ScanConfiguration scanConfiguration;

	public ReaderConnectionControllerImpl(Context context, ScanConfiguration scanConfiguration) {
		this.scanConfiguration = scanConfiguration;
		// Only the application context is kept, so passing an Activity does not keep it alive.
		this.context = context.getApplicationContext();
	}

	@Override
	public int countReaders() {
		return scanConfiguration.getRootOpeningTrigger().listReaders().size();
	}

	@Override
	public void disableHce() {
		// Disabling the component turns HCE off; enableHce re-enables the same component.
		AndroidComponentUtil.toggleComponent(context, HceService.class, false);
	}

	@Override
	public void enableHce() {
		AndroidComponentUtil.toggleComponent(context, HceService.class, true);
	}

	@Override
	public ScanConfiguration getScanConfiguration() {
		return scanConfiguration;
	}

	@Override
	public boolean isScanning() {
		// Reports scanning only when the service is running and the root trigger has also started.
		return AndroidComponentUtil.isServiceRunning(context, BleScanService.class) &&
			scanConfiguration.getRootOpeningTrigger().isStarted();
	}

	@Override
	public List<Reader> listReaders() {
		return scanConfiguration.getRootOpeningTrigger().listReaders();
	}

	@Override
	public void openReader(Reader reader, OpeningType openingType) {
		scanConfiguration.getRootOpeningTrigger().openReader(reader, openingType);
	}

	@Override
	public void startForegroundScanning(Notification scanNotification) {
		BleScanService.startForegroundScanning(context, scanNotification);
	}

	@Override
	public void startScanning() {
		BleScanService.startScanning(context);
	}

	@Override
	public void stopScanning() {
		BleScanService.stopScanning(context);
	}
}
