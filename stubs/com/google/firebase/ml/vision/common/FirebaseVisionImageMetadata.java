/*
 * Stand-in for Firebase ML vision's image metadata (not served): the rotation constants.
 */
package com.google.firebase.ml.vision.common;

public final class FirebaseVisionImageMetadata {

    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private FirebaseVisionImageMetadata() {
    }
}
