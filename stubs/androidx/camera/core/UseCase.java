/*
 * Stand-in for CameraX (androidx.camera.core, 1.0.0-alpha API), which is not served and whose camera
 * device this machine lacks. Only the members QREnrollActivity calls. The "camera" is an image file
 * named by the system property stubs.camera.image: each bound use case gets frames made from it.
 */
package androidx.camera.core;

/** A use case bound to a lifecycle; started and stopped by CameraX. */
public abstract class UseCase {

    abstract void start(FileCamera camera);

    abstract void stop();
}
