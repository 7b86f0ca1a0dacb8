/*
 * Stand-in for CameraX's ImageAnalysisConfig (1.0.0-alpha API).
 */
package androidx.camera.core;

import android.util.Size;

public final class ImageAnalysisConfig {

    final ImageAnalysis.ImageReaderMode readerMode;
    final Size targetResolution;

    private ImageAnalysisConfig(ImageAnalysis.ImageReaderMode readerMode, Size targetResolution) {
        this.readerMode = readerMode;
        this.targetResolution = targetResolution;
    }

    public static final class Builder {
        private ImageAnalysis.ImageReaderMode readerMode = ImageAnalysis.ImageReaderMode.ACQUIRE_NEXT_IMAGE;
        private Size targetResolution;

        public Builder setImageReaderMode(ImageAnalysis.ImageReaderMode mode) {
            readerMode = mode;
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        public ImageAnalysisConfig build() {
            return new ImageAnalysisConfig(readerMode, targetResolution);
        }
    }
}
