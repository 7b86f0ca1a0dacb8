/*
 * Future task that reruns a callable on a scheduler with growing delays until it reports success
 * or the retry limit is exceeded. Each run's result decides whether to reschedule. The result's
 * callback is dispatched on the scheduler once the task succeeds or gives up, and only success
 * completes the future.
 */
package app.keys;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;

public class RetryingTask extends FutureTask<RetryingTask.RetryResult> {
    private static final AsmClient log = LoggerFactory.getLogger(RetryingTask.class);
    public static final RetryResult EMPTY_RESULT = new RetryResult(false, null);

    private final ScheduledExecutorService scheduler;
    private final BackoffPolicy backoffPolicy;
    private final Callable<RetryResult> task;

    private int retryCount = 0;
    private int currentDelay;

    public RetryingTask(ScheduledExecutorService scheduler, Callable<RetryResult> task, BackoffPolicy backoffPolicy) {
        super(task);
        this.task = task;
        this.scheduler = scheduler;
        this.backoffPolicy = backoffPolicy;
        this.currentDelay = backoffPolicy.getInitialDelay();
    }

    /**
     * Schedules with the current delay, then multiplies it for the next attempt; with an initial
     * delay of 1 and a multiplier of 2, retries wait 1, 2 and 4 units.
     */
    private void scheduleNext() {
        scheduler.schedule(this, currentDelay, backoffPolicy.getTimeUnit());
        currentDelay *= backoffPolicy.getMultiplier();
    }

    private void dispatchCallback(ResultHandler callback) {
        if (callback != null) {
            scheduler.execute(new CallbackRunnable(callback));
        }
    }

    public static class RetryResult {
        public final boolean success;
        public final ResultHandler callback;

        public RetryResult(boolean success, ResultHandler callback) {
            this.success = success;
            this.callback = callback;
        }
    }

    @Override
    public void run() {
        // Replaces FutureTask.run and calls the callable directly so the same task can run again.
        // An exception leaves EMPTY_RESULT in place, which is a failure with no callback.
        RetryResult response = EMPTY_RESULT;

        try {
            response = task.call();
        } catch (Exception e) {
            log.error("Exception while executing task.", e);
        }

        boolean success = response.success;

        if (!success) {
            retryCount++;
            // With a limit of 3, four failed runs are needed before giving up.
            if (retryCount > backoffPolicy.getMaxRetries()) {
                log.error("Task did not complete after {} retries, giving up.", backoffPolicy.getMaxRetries());
                dispatchCallback(response.callback);
            } else {
                log.debug("Task was not successful, resubmitting (num retries: {})", retryCount);
                scheduleNext();
            }
        } else {
            dispatchCallback(response.callback);
            this.set(response);
        }
    }
}
