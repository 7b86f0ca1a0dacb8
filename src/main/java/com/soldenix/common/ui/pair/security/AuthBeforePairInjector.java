/*
 * Stores the given QrCodeHandler in the activity's qrCodeManager field, replacing any value it
 * held before.
 */
package com.soldenix.common.ui.pair.security;

import app.qrcode2.QrCodeHandler;

public final class AuthBeforePairInjector {
    public static void injectService(
                AuthBeforePairActivity activity,
                QrCodeHandler qrCodeHandler) {
        activity.qrCodeManager = qrCodeHandler;
    }
}
