/*
 * Submits setup tasks to one single-threaded scheduler, so tasks run one at a time in submission
 * order. A task runs once, runs with retries under the default backoff policy, or runs as a
 * tracked blocking task that refuses to start while the previous one is unfinished.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class TaskExecutor implements ApiClient {
	private static final AsmClient log = LoggerFactory.getLogger(TaskExecutor.class);

	private final Executor executor;
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new SingleExecutorThreadFactory());

	private TaskRunner currentTask;

	public TaskExecutor(Executor executor) {
		this.executor = executor;
	}

	@Override
	public synchronized void execute(SetupTask task) {
		log.debug("Executing task: {}", task.getClass().getSimpleName());
		// Plain tasks are not stored in currentTask, so they never make isBusy return true.
		scheduler.execute(new TaskRunner(task, executor));
	}

	@Override
	public void executeWithBackoff(SetupTask task) {
		log.debug("Scheduling backoff task: {}", task.getClass().getSimpleName());
		// The same scheduler also runs the retries and result callbacks that RetryingTask
		// schedules.
		scheduler.execute(new RetryingTask(scheduler, new TaskCallable(this, task), BackoffPolicy.defaultPolicy()));
	}

	@Override
	public synchronized void executeBlocking(SetupTask task) {
		log.debug("Executing blocking task: {}", task.getClass().getSimpleName());
		// The check and the assignment both happen under this object's lock, so two callers cannot
		// both pass it.
		if(isBusy()) {
			throw new ApiException(InternalErrorCode.SDK_BUSY);
		}
		currentTask = new TaskRunner(task, executor);
		scheduler.execute(currentTask);
	}

	@Override
	public synchronized boolean isBusy() {
		return currentTask != null && !currentTask.isFinished();
	}

	public class SingleExecutorThreadFactory implements ThreadFactory {
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "SingleExecutorTaskRunner");
		}
	}
}
