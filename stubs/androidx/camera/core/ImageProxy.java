/*
 * Stand-in for CameraX (androidx.camera), which is not served at either API the app calls (the
 * 1.0.0-alpha one of the older token app and the 1.1+ one of the QR scanner), and for the camera
 * device this machine lacks: frames come from an image file.
 */
package androidx.camera.core;

import android.media.Image;
import java.nio.ByteBuffer;

/** One camera frame: a YUV image (alpha API) or its luminance plane (1.1+ API). */
public final class ImageProxy implements AutoCloseable {

    private final Image image;
    private final byte[] luminance;
    private final int width;
    private final int height;

    ImageProxy(Image image) {
        this.image = image;
        this.luminance = null;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    public ImageProxy(byte[] luminance, int width, int height) {
        this.image = null;
        this.luminance = luminance;
        this.width = width;
        this.height = height;
    }

    public Image getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public PlaneProxy[] getPlanes() {
        // Only plane 0, the luminance, is given in this stub; a CameraX YUV_420_888 frame has
        // three planes.
        return new PlaneProxy[] {new PlaneProxy() {
            @Override
            public ByteBuffer getBuffer() {
                return image != null ? image.getPlanes()[0].getBuffer() : ByteBuffer.wrap(luminance);
            }

            @Override
            public int getRowStride() {
                return image != null ? image.getPlanes()[0].getRowStride() : width;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }
        }};
    }

    @Override
    public void close() {
        if (image != null) {
            image.close();
        }
    }

    /** One plane of the frame; plane 0 holds the luminance. */
    public interface PlaneProxy {
        ByteBuffer getBuffer();

        int getRowStride();

        int getPixelStride();
    }
}
