/*
 * Picks a BLE scanner by platform level: API 24 and above get ApiLevel24Scanner, and lower levels
 * get BleScanner3.
 */
package app.keys;

import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

public class ScannerFactory {

    public BleManager createScanner(Context context, WorkThread workThread, ScanContext scanContext, ReaderController readerController, ScanConfiguration scanConfiguration) {
        // The test is strictly greater than 23, so a device on API 23 still gets BleScanner3.
        if (Build.VERSION.SDK_INT > 23) {
            return new ApiLevel24Scanner(context, workThread, scanContext, readerController, scanConfiguration);
        }
        return new BleScanner3(context, workThread, scanContext, readerController, scanConfiguration);
    }
}
