/*
 * Stores the QrCodeHandler in the fragment's qrCodeManager field, replacing any earlier value.
 */
package com.soldenix.common.ui.pair;

import app.qrcode2.QrCodeHandler;

public final class PairFragmentInjector {
    public static void injectService(PairFragment fragment, QrCodeHandler qrCodeManager) {
        fragment.qrCodeManager = qrCodeManager;
    }
}
