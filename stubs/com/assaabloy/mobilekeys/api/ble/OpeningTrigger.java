// Stand-in for the HID Mobile Keys (SEOS) vendor SDK, which is not served: only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

public abstract class OpeningTrigger {
    private OpeningTriggerMediator mediator;

    void attach(OpeningTriggerMediator mediator) {
        this.mediator = mediator;
        onReadersChanged();
    }

    void detach() {
        mediator = null;
        onReadersChanged();
    }

    public boolean isStarted() {
        return mediator != null && mediator.isStarted();
    }

    public boolean isEnabled() {
        return isStarted() && !mediator.listReaders().isEmpty();
    }

    protected boolean openClosestReader(OpeningType openingType) {
        if (!isEnabled()) {
            return false;
        }
        Reader closest = null;
        for (Reader reader : mediator.listReaders()) {
            if (closest == null || reader.rssi() > closest.rssi()) {
                closest = reader;
            }
        }
        mediator.openReader(closest, openingType);
        return true;
    }

    protected void onReadersChanged() {
    }
}
