/*
 * Two separate setters that store a QrCodeHandler and a LocationFetcher in a SmartQRCodeFragment's
 * fields; neither reads the other's field.
 */
package com.soldenix.common.ui.qrcode;

import app.location.LocationFetcher;

import app.qrcode2.QrCodeHandler;

public final class SmartQRCodeInjector {
    public static void injectService(SmartQRCodeFragment fragment, QrCodeHandler qrCodeManager) {
        fragment.qrCodeManager = qrCodeManager;
    }

    public static void injectScanner(SmartQRCodeFragment fragment, LocationFetcher locationFetcher){
        fragment.locationProvider = locationFetcher;
    }
}
