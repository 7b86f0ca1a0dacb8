/*
 * Stand-in for CameraX (androidx.camera), which is not served at the API the app calls, and for the
 * camera device this machine lacks: frames come from stubs.camera.CameraFeed (an image file).
 */
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.List;
import stubs.camera.CameraFeed;

/** Opens the camera for a lifecycle: frames flow to the bound analyses while it is started. */
public final class ProcessCameraProvider {
  private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

  private final List<ImageAnalysis> analyses = new ArrayList<>();

  private ProcessCameraProvider() {
    CameraFeed.setListener(() -> {
      for (ImageAnalysis analysis : new ArrayList<>(analyses)) {
        analysis.deliver(CameraFeed.frame());
      }
    });
  }

  public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
    return Futures.immediateFuture(INSTANCE);
  }

  public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
    List<ImageAnalysis> bound = new ArrayList<>();
    for (UseCase useCase : useCases) {
      if (useCase instanceof ImageAnalysis) {
        bound.add((ImageAnalysis) useCase);
      }
    }
    owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
      if (event == Lifecycle.Event.ON_START) {
        analyses.addAll(bound);
        if (CameraFeed.hasFrame()) {
          for (ImageAnalysis analysis : bound) {
            analysis.deliver(CameraFeed.frame());
          }
        }
      } else if (event == Lifecycle.Event.ON_STOP) {
        analyses.removeAll(bound);
      }
    });
  }

  /**
   * The observers added by bindToLifecycle stay, so the next ON_START binds the analyses again;
   * CameraX keeps them unbound.
   */
  public void unbindAll() {
    analyses.clear();
  }
}
