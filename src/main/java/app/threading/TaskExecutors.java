/*
 * Contract for getting main-thread and serial background executors and for running work in the
 * background.
 */
package app.threading;

import executor.SerialExecutor;

import java.util.concurrent.Executor;

public interface TaskExecutors {

    Executor getMainThreadExecutor();

    void executeInBackground(Runnable runnable);

    SerialExecutor getSerialExecutor();
}
