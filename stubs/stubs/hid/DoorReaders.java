// Stand-in for the door readers the HID vendor SDK would see over BLE (none here): the admin side
// (tests, start command) announces a reader in or out of range of the phone.
package stubs.hid;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator;
import com.assaabloy.mobilekeys.api.ble.Reader;

public final class DoorReaders {
    private DoorReaders() {
    }

    public static void inRange(String name, int rssi) {
        mediator().readerInRange(new Reader(name, rssi));
    }

    public static void outOfRange(String name) {
        mediator().readerOutOfRange(name);
    }

    private static OpeningTriggerMediator mediator() {
        return MobileKeysApi.getInstance().getReaderConnectionController().getScanConfiguration()
                .getRootOpeningTrigger();
    }
}
