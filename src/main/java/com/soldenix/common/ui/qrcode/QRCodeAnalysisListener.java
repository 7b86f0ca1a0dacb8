package com.soldenix.common.ui.qrcode;

import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.zxing.Reader;

/**
 * Forwards each camera frame to the scanner fragment for analysis.
 */
public final class QRCodeAnalysisListener implements ImageAnalysis.Analyzer {
    /**
     * Held so every frame is analyzed against this fragment.
     */
    public final QrCodeScannerFragment fragment;
    public final Reader resultCallback;

    public QRCodeAnalysisListener(QrCodeScannerFragment fragment, Reader resultCallback) {
        this.fragment = fragment;
        this.resultCallback = resultCallback;
    }

    @Override
    public Size getDefaultTargetResolution() {
        // Defers to the interface's default rather than choosing a size here.
        return ImageAnalysis.Analyzer.super.getDefaultTargetResolution();
    }

    @Override
    public final void analyze(ImageProxy imageProxy) {
        // Each frame is passed straight to the static analyzer with the stored callback.
        QrCodeScannerFragment.analyzeImage(fragment, resultCallback, imageProxy);
    }
}
