/*
 * Wraps an Android Handler in the WorkThread operations: plain, delayed and front-of-queue
 * posting, removal, replacement and quitting. A subclass must assign threadHandler before any of
 * these run, because each one dereferences it. A single killed flag gates the operations. Once
 * quit sets it, posts return false with a warning and removeCallbacks returns false. Exceptions
 * thrown by the Handler are logged and turned into a false result instead of propagating.
 */
package com.assaabloy.mobilekeys.api.concurrency;

import android.os.Handler;

import logging.LoggerFactory;
import logging.AsmClient;

/**
 * Template for Handler thread.
 */
abstract class HandlerThreadTemplate implements WorkThread {
    private static final AsmClient LOGGER = LoggerFactory.getLogger(LooperThread.class);

    /**
     * Set once by quit and never cleared, so an instance that has quit cannot be used again.
     */
    private boolean killed = false;
    protected Handler threadHandler;

    @Override
    public boolean isCurrentThread() {
        // Compares the calling thread with the thread of the handler's Looper, so threadHandler
        // must already be assigned.
        boolean isCurrentLooperThread = Thread.currentThread().equals(threadHandler.getLooper().getThread());
        return isCurrentLooperThread;
    }

    /**
     * Thread has killed when quit.
     * @return {@code true} if thread has killed
     */
    @Override
    public boolean isKilled() {
        return killed;
    }

    /**
     * This method is called when thread has quited.This method should only call from the base class.
     */
    protected void onQuited() {
    }

    @Override
    public boolean post(Runnable runnable) {
        boolean posted = false;
        try {
            if (!killed){
                threadHandler.post(runnable);
                posted = true;
            }else {
                LOGGER.warn("Error thread has killed unable to post new events");
            }
        } catch (Exception e) {
            LOGGER.error("Unable to post runnable",e);
        }
        return posted;
    }

    @Override
    public boolean postAtFrontOfQueue(Runnable runnable) {
        boolean posted = false;
        try {
            if (!killed){
                // On the handler thread itself the runnable runs synchronously here, ahead of
                // anything queued, instead of being posted.
                if (isCurrentThread()){
                    runnable.run();
                }else{
                    threadHandler.postAtFrontOfQueue(runnable);
                }
                posted = true;
            }else {
                LOGGER.warn("Error thread has killed unable to post new events");
            }
        } catch (Exception e) {
            LOGGER.error("Unable to post runnable",e);
        }
        return posted;
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        boolean posted = false;
        try {
            if (!killed){
                threadHandler.postDelayed(runnable, delayMillis);
                posted = true;
            }else {
                LOGGER.warn("Error thread has killed unable to post new events");
            }
        } catch (Exception e) {
            LOGGER.error("Unable to post runnable",e);
        }
        return posted;
    }

    @Override
    public boolean quit() {
        return quit(null);
    }

    @Override
    public boolean removeCallbacks(Runnable runnable) {
        boolean removed = false;
        try {
            if (!killed){
                // Removes only pending posts of this exact runnable instance; a run already in
                // progress is not affected.
                threadHandler.removeCallbacks(runnable);
                removed = true;
            }
        } catch (Exception e) {
            LOGGER.error("Unable to removeCallbacks",e);
        }
        return removed;
    }

    @Override
    public boolean replace(Runnable runnable) {
        // Drops pending copies of the runnable, then puts it at the front of the queue, or runs it
        // at once when called on the handler thread.
        boolean removed = false;
        removed = removeCallbacks(runnable);
        boolean posted = postAtFrontOfQueue(runnable);
        // Both steps have already run; the result is true only when the removal and the repost
        // both succeeded, so it is false after quit.
        return removed & posted;
    }

    @Override
    public boolean replaceInFrontOfQueue(Runnable runnable) {
        boolean removed = false;
        removed = removeCallbacks(runnable);
        boolean posted = postAtFrontOfQueue(runnable);
        return removed & posted;
    }

    @Override
    public boolean replace(Runnable runnable, long delayMillis) {
        boolean removed = false;
        // Removing first leaves at most one pending delayed copy, so rescheduling restarts the
        // delay instead of adding a second run.
        removed = removeCallbacks(runnable);
        boolean posted = postDelayed(runnable,delayMillis);
        return removed & posted;
    }

    @Override
    public boolean quit(Runnable runnable) {
        boolean isQuit = false;
        try {
            if (!killed){
                // The flag is set before the queue is cleared, so the final runnable below goes
                // through the raw handler, because post would now refuse it.
                killed = true;
                // A null token removes every pending callback and message on this handler.
                threadHandler.removeCallbacksAndMessages(null);
                if (runnable != null){
                    threadHandler.post(runnable);
                }
                // Subclass hook. LooperThread posts its looper shutdown here, behind the final
                // runnable, so that runnable still executes.
                onQuited();
                isQuit = true;
            }
        } catch (Exception e) {
            LOGGER.error("Failed to quit",e);
        }
        return isQuit;
    }
}
