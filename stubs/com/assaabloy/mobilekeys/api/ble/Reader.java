// Stand-in for the HID Mobile Keys (SEOS) vendor SDK, which is not served: only the members the app calls.
// A reader here is a door reader announced as in range (see stubs.hid.DoorReaders), not one seen over BLE.
package com.assaabloy.mobilekeys.api.ble;

public class Reader {
    private final String name;
    private final int rssi;

    public Reader(String name, int rssi) {
        this.name = name;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public int rssi() {
        return rssi;
    }
}
