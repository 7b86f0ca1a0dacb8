/*
 * Stand-in for CameraX (androidx.camera), which is not served at the API the app calls, and for the
 * camera device this machine lacks: frames come from stubs.camera.CameraFeed (an image file).
 */
package androidx.camera.core;

import android.util.Size;
import java.util.concurrent.Executor;

/** Hands each camera frame to an analyzer. */
public final class ImageAnalysis extends UseCase {
  public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

  private Executor executor;
  private Analyzer analyzer;

  private ImageAnalysis() {}

  public void setAnalyzer(Executor executor, Analyzer analyzer) {
    this.executor = executor;
    this.analyzer = analyzer;
  }

  public void clearAnalyzer() {
    analyzer = null;
  }

  /** Delivers one frame to the analyzer, if one is set. */
  public void deliver(ImageProxy frame) {
    Analyzer current = analyzer;
    if (current == null) {
      frame.close();
      return;
    }
    executor.execute(() -> current.analyze(frame));
  }

  /** Receives frames. */
  public interface Analyzer {
    void analyze(ImageProxy image);

    default Size getDefaultTargetResolution() {
      return null;
    }
  }

  public static final class Builder {
    public Builder setBackpressureStrategy(int strategy) {
      return this;
    }

    public ImageAnalysis build() {
      return new ImageAnalysis();
    }
  }
}
