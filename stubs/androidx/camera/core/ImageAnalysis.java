/*
 * Stand-in for CameraX's ImageAnalysis (1.0.0-alpha API): hands frames of the image-file camera to
 * the analyzer on its executor, a few times a second, while bound and started. With
 * ACQUIRE_LATEST_IMAGE a frame is skipped while the analyzer is still busy with the previous one.
 */
package androidx.camera.core;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageAnalysis extends UseCase {

    public enum ImageReaderMode { ACQUIRE_LATEST_IMAGE, ACQUIRE_NEXT_IMAGE }

    public interface Analyzer {
        void analyze(ImageProxy image, int rotationDegrees);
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
}
