/*
 * Groups the executors the app uses: a main-thread Executor that posts commands to a Handler on
 * the main Looper, and a serial executor that wraps the given background executor and also serves
 * executeInBackground.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import executor.SerialExecutor;

import java.util.concurrent.Executor;

public class DefaultTaskExecutors implements TaskExecutors {
    private final Handler mainHandler;
    private final Executor mainExecutor;
    private final SerialExecutor serialExecutor;

    public DefaultTaskExecutors(Executor backgroundExecutor) {
        // The handler is bound to the main looper when this object is built, so posted commands
        // run on the main thread whichever thread created it.
        mainHandler = new Handler(Looper.getMainLooper());
        mainExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                postToMain(command);
            }
        };
        serialExecutor = new SerialExecutor(backgroundExecutor);
    }

    @Override
    public Executor getMainThreadExecutor() {
        return mainExecutor;
    }

    @Override
    public void executeInBackground(Runnable runnable) {
        serialExecutor.execute(runnable);
    }

    @Override
    public SerialExecutor getSerialExecutor() {
        return serialExecutor;
    }

    public void postToMain(Runnable r) {
        mainHandler.post(r);
    }
}
