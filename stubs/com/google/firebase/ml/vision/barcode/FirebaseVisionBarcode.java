/*
 * Stand-in for Firebase ML vision's barcode result (not served): a decoded code and its text.
 */
package com.google.firebase.ml.vision.barcode;

public final class FirebaseVisionBarcode {

    public static final int FORMAT_ALL_FORMATS = 0;
    public static final int FORMAT_QR_CODE = 256;

    private final String rawValue;

    FirebaseVisionBarcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
