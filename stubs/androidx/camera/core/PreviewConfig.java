/*
 * Stand-in for CameraX's PreviewConfig (1.0.0-alpha API).
 */
package androidx.camera.core;

public final class PreviewConfig {

    private PreviewConfig() {
    }

    public static final class Builder {
        public PreviewConfig build() {
            return new PreviewConfig();
        }
    }
}
