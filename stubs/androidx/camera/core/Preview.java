/*
 * Stand-in for CameraX's Preview (1.0.0-alpha API): when started, posts one output on the main
 * thread whose texture has the size of the image-file camera's picture.
 */
package androidx.camera.core;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

public final class Preview extends UseCase {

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
