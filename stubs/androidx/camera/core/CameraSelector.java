/*
 * Stand-in for CameraX (androidx.camera), which is not served at the API the app calls, and for the
 * camera device this machine lacks: frames come from stubs.camera.CameraFeed (an image file).
 */
package androidx.camera.core;

/** Which camera to open. */
public final class CameraSelector {
  /**
   * This carries no lens facing, unlike CameraX's, which selects the back lens.
   */
  public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

  private CameraSelector() {}
}
