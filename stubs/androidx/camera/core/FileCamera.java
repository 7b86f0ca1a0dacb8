/*
 * Stand-in for the camera device of CameraX: reads the image file named by the system property
 * stubs.camera.image (any format BitmapFactory decodes) and hands it out as YUV frames.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Color;
import android.media.Image;
import android.util.Size;

import java.nio.ByteBuffer;

final class FileCamera {

    static final String IMAGE_PROPERTY = "stubs.camera.image";

    private final Bitmap bitmap;
    private final byte[] luminance;

    private FileCamera(Bitmap bitmap) {
        this.bitmap = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        luminance = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            luminance[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
    }

    /** Null when no image file is set or it can't be decoded: the camera then gives no frames. */
    static FileCamera open() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : new FileCamera(bitmap);
    }

    Size size() {
        return new Size(bitmap.getWidth(), bitmap.getHeight());
    }

    /** One YUV_420_888 frame: the Y plane holds the picture, U and V are neutral grey. */
    Image frame() {
        return new FrameImage(bitmap.getWidth(), bitmap.getHeight(), luminance);
    }

    private static final class FrameImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;
        private final long timestamp = System.nanoTime();

        FrameImage(int width, int height, byte[] luminance) {
            this.width = width;
            this.height = height;
            int chromaWidth = (width + 1) / 2;
            byte[] chroma = new byte[chromaWidth * ((height + 1) / 2)];
            java.util.Arrays.fill(chroma, (byte) 128);
            planes = new Plane[] {
                    new FramePlane(luminance, width), new FramePlane(chroma, chromaWidth), new FramePlane(chroma, chromaWidth)
            };
            mIsImageValid = true;
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        @Override public void close() { mIsImageValid = false; }
    }

    private static final class FramePlane extends Image.Plane {
        private final byte[] data;
        private final int rowStride;

        FramePlane(byte[] data, int rowStride) {
            this.data = data;
            this.rowStride = rowStride;
        }

        @Override public int getRowStride() { return rowStride; }
        @Override public int getPixelStride() { return 1; }
        @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(data).asReadOnlyBuffer(); }
    }
}
