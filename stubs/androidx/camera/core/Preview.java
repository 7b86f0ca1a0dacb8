/*
 * Stand-in for CameraX (androidx.camera), which is not served at the API the app calls, and for the
 * camera device this machine lacks: frames come from stubs.camera.CameraFeed (an image file).
 */
package androidx.camera.core;

/** The live picture; it shows on a PreviewView. */
public final class Preview extends UseCase {
  private SurfaceProvider surfaceProvider;

  private Preview() {}

  public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    this.surfaceProvider = surfaceProvider;
  }

  /** Where the preview draws. */
  public interface SurfaceProvider {}

  public static final class Builder {
    public Preview build() {
      return new Preview();
    }
  }
}
