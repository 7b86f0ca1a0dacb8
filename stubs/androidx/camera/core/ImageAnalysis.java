/*
 * Stand-in for CameraX (androidx.camera), which is not served at either API the app calls (the
 * 1.0.0-alpha one of the older token app and the 1.1+ one of the QR scanner), and for the camera
 * device this machine lacks: frames come from an image file.
 */
package androidx.camera.core;

import android.util.Size;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands camera frames to an analyzer on its executor. With ACQUIRE_LATEST_IMAGE (alpha API) a
 * frame is skipped while the analyzer is still busy with the previous one.
 */
public final class ImageAnalysis extends UseCase {

    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    public enum ImageReaderMode { ACQUIRE_LATEST_IMAGE, ACQUIRE_NEXT_IMAGE }

    /** Receives frames: the alpha API passes the rotation, the 1.1+ API does not. */
    public interface Analyzer {
        default void analyze(ImageProxy image) {
            analyze(image, 0);
        }

        default void analyze(ImageProxy image, int rotationDegrees) {
            image.close();
        }

        default Size getDefaultTargetResolution() {
            return null;
        }
    }

    private static final long FRAME_INTERVAL_MS = 200;

    private final ImageAnalysisConfig config;
    private final AtomicBoolean busy = new AtomicBoolean();
    private Executor executor;
    private Analyzer analyzer;
    private ScheduledExecutorService clock;

    public ImageAnalysis(ImageAnalysisConfig config) {
        this.config = config;
    }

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

    @Override
    synchronized void start(FileCamera camera) {
        stop();
        clock = Executors.newSingleThreadScheduledExecutor();
        clock.scheduleWithFixedDelay(() -> deliver(camera), 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private void deliver(FileCamera camera) {
        Analyzer target = analyzer;
        if (target == null) {
            return;
        }
        boolean latestOnly = config.readerMode == ImageReaderMode.ACQUIRE_LATEST_IMAGE;
        if (latestOnly && !busy.compareAndSet(false, true)) {
            return;
        }
        executor.execute(() -> {
            try {
                target.analyze(new ImageProxy(camera.frame()), 0);
            } finally {
                // Lets the next frame through once analyze returns, while CameraX waits until the
                // image is closed.
                busy.set(false);
            }
        });
    }

    @Override
    synchronized void stop() {
        if (clock != null) {
            clock.shutdownNow();
            clock = null;
        }
    }

    public static final class Builder {
        /**
         * The strategy is ignored in this stub, unlike CameraX, which applies it to the built
         * analysis.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(new ImageAnalysisConfig.Builder().build());
        }
    }
}
