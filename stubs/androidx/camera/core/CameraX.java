/*
 * Stand-in for CameraX's entry point (1.0.0-alpha API): binds use cases to a lifecycle and feeds
 * them from the image-file camera (see FileCamera) while the lifecycle is started.
 */
package androidx.camera.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class CameraX {

    private CameraX() {
    }

    public static void bindToLifecycle(LifecycleOwner owner, UseCase... useCases) {
        // This makes no main-thread check, unlike CameraX, which throws when called off the main
        // thread.
        LifecycleEventObserver observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_START) {
                FileCamera camera = FileCamera.open();
                if (camera != null) {
                    for (UseCase useCase : useCases) {
                        useCase.start(camera);
                    }
                }
            } else if (event == Lifecycle.Event.ON_STOP) {
                for (UseCase useCase : useCases) {
                    useCase.stop();
                }
            }
        };
        owner.getLifecycle().addObserver(observer);
    }
}
