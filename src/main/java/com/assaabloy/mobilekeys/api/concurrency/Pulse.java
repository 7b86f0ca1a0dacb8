package com.assaabloy.mobilekeys.api.concurrency;

/**
 * Generic Class - specify a TCallbackObject when using this Class for some Object you want to deliver over to your PulseCallback
 *
 * @param <TCallbackObject>
 */
public class Pulse<TCallbackObject> implements Runnable {
    /**
     * Either one delivery or repeated deliveries every interval on the work thread until
     * cancelled.
     */
    private boolean canceled;
    private final boolean singleBeat;
    private WorkThread workThread;
    private final PulseCallback pulseCallback;
    private long interval;
    private TCallbackObject callbackObject;

    /**
     * @param workThread
     * @param pulseCallback
     * @param interval
     */
    public Pulse(WorkThread workThread, PulseCallback<TCallbackObject> pulseCallback, long interval) {
        this(workThread, pulseCallback, interval, false);
    }

    /**
     *  @param workThread
     * @param pulseCallback
     * @param interval
     * @param singleBeat    If true only deliver once
     */
    public Pulse(WorkThread workThread, PulseCallback<TCallbackObject> pulseCallback, long interval, boolean singleBeat) {
        this.workThread = workThread;
        this.interval = interval;
        this.pulseCallback = pulseCallback;
        this.singleBeat = singleBeat;
    }

    public void cancel() {
        canceled = true;
        // The flag also covers a run that was already dequeued, which then skips its callback.
        workThread.removeCallbacks(this);
    }

    public boolean isCanceled() {
        return canceled;
    }


    @Override
    public void run() {
        if (!canceled) {
            pulseCallback.onPulsation(callbackObject);
            if (!singleBeat) {
                // Reschedules itself by replacing, so only one pending beat exists per Pulse.
                workThread.replace(this, interval);
            }
        }
    }

    public void schedule() {
        schedule(null, interval);
    }

    public void schedule(long timeout) {
        schedule(null, timeout);
    }

    /**
     * @param callbackObject Can call schedule for multiple objects, they will not be distinguished
     */
    public void schedule(TCallbackObject callbackObject) {
        schedule(callbackObject, interval);
    }

    public void schedule(TCallbackObject callbackObject, long timeout) {
        // Only the latest object is kept; a second schedule overwrites the first and restarts the
        // timer.
        this.callbackObject = callbackObject;
        // Clearing the flag revives a pulse that was cancelled before.
        canceled = false;
        workThread.replace(this,timeout);
    }
}
