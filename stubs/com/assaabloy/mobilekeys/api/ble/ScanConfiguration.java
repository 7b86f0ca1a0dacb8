// Stand-in for the HID Mobile Keys (SEOS) vendor SDK, which is not served: only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

public class ScanConfiguration {
    private final OpeningTriggerMediator rootOpeningTrigger;

    public ScanConfiguration(OpeningTriggerMediator rootOpeningTrigger) {
        this.rootOpeningTrigger = rootOpeningTrigger;
    }

    public OpeningTriggerMediator getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }
}
