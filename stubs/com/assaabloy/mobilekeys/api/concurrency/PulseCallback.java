// Stand-in for the HID Mobile Keys (SEOS) vendor SDK, which is not served: only the members the app calls.
package com.assaabloy.mobilekeys.api.concurrency;

public interface PulseCallback<T> {
    void onPulsation(T callbackObject);
}
