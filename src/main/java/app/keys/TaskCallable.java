/*
 * Gates a setup task on the client's busy state. When idle it runs the task's createTask and
 * returns a holder marked true with the handler. When busy it backs off with the shared empty
 * result.
 */
package app.keys;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.concurrent.Callable;

public class TaskCallable implements Callable<RetryingTask.TaskResultHolder> {

    private static final AsmClient log = LoggerFactory.getLogger(TaskCallable.class);

    private final ApiClient apiClient;
    private final SetupTask task;

    public TaskCallable(ApiClient apiClient, SetupTask task) {
        this.apiClient = apiClient;
        this.task = task;
    }

    @Override
    public RetryingTask.TaskResultHolder call() {
        // When busy, createTask is never called, so the task's side effects do not happen on this
        // attempt.
        if (!apiClient.isBusy()) {
            log.debug("Task is allowed to execute: {}", task.getClass().getSimpleName());
            ResultHandler handler = task.createTask();
            return new RetryingTask.TaskResultHolder(true, handler);
        }
        else {
            log.debug("TaskRunner is busy doing something else. Backing off...");
        }

        return RetryingTask.EMPTY_RESULT;
    }
}
