/*
 * Stand-in for CameraX (androidx.camera), which is not served at either API the app calls (the
 * 1.0.0-alpha one of the older token app and the 1.1+ one of the QR scanner), and for the camera
 * device this machine lacks: frames come from an image file.
 */
package androidx.camera.core;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

/** The live picture: shown on a PreviewView (1.1+ API) or handed out as a texture (alpha API). */
public final class Preview extends UseCase {

    /** Where the preview draws. */
    public interface SurfaceProvider {}

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        // Nothing is drawn in this stub; CameraX asks the provider for a surface and streams
        // frames to it.
        this.surfaceProvider = surfaceProvider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public static final class PreviewOutput {
        private final SurfaceTexture surfaceTexture;
        private final Size textureSize;

        PreviewOutput(SurfaceTexture surfaceTexture, Size textureSize) {
            this.surfaceTexture = surfaceTexture;
            this.textureSize = textureSize;
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }

        public Size getTextureSize() {
            return textureSize;
        }
    }

    private OnPreviewOutputUpdateListener listener;

    public Preview(PreviewConfig config) {
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    void start(FileCamera camera) {
        Size size = camera.size();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                SurfaceTexture texture = new SurfaceTexture(false);
                texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                listener.onUpdated(new PreviewOutput(texture, size));
            }
        });
    }

    @Override
    void stop() {
    }
}
