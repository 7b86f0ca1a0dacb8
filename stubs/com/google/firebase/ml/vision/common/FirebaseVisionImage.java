/*
 * Stand-in for Firebase ML vision's image (not served): keeps a copy of the luminance (Y plane) of
 * a YUV camera frame, which is all the barcode decoding needs. QR decoding does not depend on the
 * rotation.
 */
package com.google.firebase.ml.vision.common;

import android.media.Image;

import java.nio.ByteBuffer;

public final class FirebaseVisionImage {

    private final byte[] luminance;
    private final int rowStride;
    private final int width;
    private final int height;

    private FirebaseVisionImage(byte[] luminance, int rowStride, int width, int height) {
        this.luminance = luminance;
        this.rowStride = rowStride;
        this.width = width;
        this.height = height;
    }

    /**
     * Rotation is ignored here; Firebase applies it before detection.
     */
    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return new FirebaseVisionImage(data, plane.getRowStride(), image.getWidth(), image.getHeight());
    }

    public byte[] getLuminance() {
        return luminance;
    }

    public int getRowStride() {
        return rowStride;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
