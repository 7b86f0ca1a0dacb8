/*
 * Stand-in for CameraX (androidx.camera), which is not served at either API the app calls (the
 * 1.0.0-alpha one of the older token app and the 1.1+ one of the QR scanner), and for the camera
 * device this machine lacks: frames come from an image file.
 */
package androidx.camera.core;

/** What a camera is bound to: a preview or an analysis; started and stopped with the camera. */
public abstract class UseCase {

    void start(FileCamera camera) {}

    void stop() {}
}
