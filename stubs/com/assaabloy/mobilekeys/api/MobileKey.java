// Stand-in for the HID Mobile Keys (SEOS) vendor SDK, which is not served: only the members the app calls.
package com.assaabloy.mobilekeys.api;

public interface MobileKey {
    String getLabel();

    String getCardNumber();

    String getIssuer();
}
