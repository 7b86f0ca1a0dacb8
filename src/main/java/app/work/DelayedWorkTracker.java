/*
 * Delays the handoff of work. schedule cancels any runnable already pending for the same id and
 * registers a new one with the RunnableScheduler for the spec's remaining time. That runnable
 * later passes the spec to the Scheduler, and cancel drops and cancels the pending runnable by id.
 */
package app.work;

import model.WorkSpec;

import java.util.HashMap;
import java.util.Map;

import app.futures.Logger;
import app.futures.RunnableScheduler;

/**
 * Keeps one pending runnable per work id and hands the work to the scheduler once its run time
 * is reached.
 */
public class DelayedWorkTracker {
  static final String TAG = Logger.tag("DelayedWorkTracker");

  final Scheduler schedule;
  private final Map<String, Runnable> pendingRunnables = new HashMap<>();
  private final RunnableScheduler alarm;

  public DelayedWorkTracker(Scheduler scheduler, RunnableScheduler alarm) {
    this.schedule = scheduler;
    this.alarm = alarm;
  }

  public void schedule(final WorkSpec workSpec) {
    // Rescheduling an id replaces its earlier timer, so only the latest spec is handed over.
    Runnable previous = pendingRunnables.remove(workSpec.id);
    if (previous != null) {
      alarm.cancel(previous);
    }

    Runnable r = new Runnable() {
      @Override
      public void run() {
        Logger.get().debug(TAG, String.format("Scheduling work %s", workSpec.id));
        schedule.schedule(workSpec);
      }
    };
    // Kept by id so that cancel and later schedule calls can find this runnable.
    pendingRunnables.put(workSpec.id, r);

    long now = System.currentTimeMillis();
    // For example, a next run time 5000 ms after now gives a delay of 5000.
    long delay = workSpec.nextRunTime() - now;
    alarm.scheduleWithDelay(delay, r);
  }

  public void cancel(String workSpecId) {
    Runnable previous = pendingRunnables.remove(workSpecId);
    if (previous != null) {
      alarm.cancel(previous);
    }
  }
}
