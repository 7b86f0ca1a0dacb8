/*
 * Stand-in for CameraX's ImageProxy (1.0.0-alpha API): one camera frame.
 */
package androidx.camera.core;

import android.media.Image;

public final class ImageProxy implements AutoCloseable {

    private final Image image;

    ImageProxy(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    @Override
    public void close() {
        image.close();
    }
}
