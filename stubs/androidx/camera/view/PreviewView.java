/*
 * Stand-in for CameraX (androidx.camera), which is not served at the API the app calls, and for the
 * camera device this machine lacks: frames come from stubs.camera.CameraFeed (an image file).
 */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.camera.core.Preview;

/** The view a preview draws on. */
public class PreviewView extends FrameLayout {
  private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {};

  public PreviewView(Context context) {
    super(context);
  }

  public PreviewView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Draws nothing, unlike the CameraX provider.
   */
  public Preview.SurfaceProvider getSurfaceProvider() {
    return surfaceProvider;
  }
}
