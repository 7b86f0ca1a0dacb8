// Stand-in for the HID Mobile Keys (SEOS) vendor SDK, which is not served: only the members the app calls.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

public interface ReaderConnectionController {
    void startScanning();

    void stopScanning();

    boolean isScanning();

    ScanConfiguration getScanConfiguration();
}
