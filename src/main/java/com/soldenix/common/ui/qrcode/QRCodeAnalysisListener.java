package com.soldenix.common.ui.qrcode;

import android.util.Size;

import androidx.camera.core.l1_2;
import androidx.camera.core.m0_2;
import androidx.camera.core.n0_2;

import eh.a_2;

/**
 * Forwards each camera frame to the scanner fragment for analysis.
 */
public final class QRCodeAnalysisListener implements n0_2.a_2 {
    /**
     * Held so every frame is analyzed against this fragment.
     */
    public final QrCodeScannerFragment fragment;
    public final a_2 resultCallback;

    public QRCodeAnalysisListener(QrCodeScannerFragment fragment, a_2 resultCallback) {
        this.fragment = fragment;
        this.resultCallback = resultCallback;
    }

    @Override
    public Size a() {
        // Defers to m0_2.a rather than choosing a size here.
        return m0_2.a(this);
    }

    @Override
    public final void b(l1_2 imageProxy) {
        // Each frame is passed straight to the static analyzer with the stored callback.
        QrCodeScannerFragment.analyzeImage(fragment, resultCallback, imageProxy);
    }
}
