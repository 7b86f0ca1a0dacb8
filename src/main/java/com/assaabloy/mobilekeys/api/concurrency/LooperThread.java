/*
 * Starts a dedicated thread with its own Looper and exposes it through HandlerThreadTemplate.
 * createAndStart returns only after the new thread has created its Handler. Quitting posts a task
 * that stops the Looper once the work queued ahead of it has run.
 */
package com.assaabloy.mobilekeys.api.concurrency;

import android.os.Handler;
import android.os.Looper;

import logging.LoggerFactory;
import logging.AsmClient;

import java.util.concurrent.Semaphore;

public class LooperThread extends HandlerThreadTemplate {
    private static final AsmClient LOGGER = LoggerFactory.getLogger(LooperThread.class);
    private Semaphore semaphore;
    private final Thread localThread;

    public final static WorkThread createAndStart(){
        return new LooperThread().startAndWait();
    }

    LooperThread() {
        this.semaphore = new Semaphore(0);
        localThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                // The Handler is created on the new thread, so it binds to that thread's Looper;
                // the release then signals the starting thread.
                threadHandler = new Handler();
                semaphore.release();
                Looper.loop();
            }
        };
    }

    private WorkThread startAndWait() {
        localThread.start();
        // Polls until the new thread has assigned threadHandler; tryAcquire does not block, so
        // this loop spins rather than sleeps.
        while (threadHandler == null) {
            semaphore.tryAcquire();
        }
        return this;
    }

    public boolean isAlive(){  return localThread.isAlive();}

    @Override
    protected void onQuited() {
        threadHandler.post(new QuitSafely());
    }

    private class QuitSafely implements Runnable {
        @Override
        public void run(){
            try{
                LOGGER.debug("Quit safely");
                // Stopping the Looper discards any messages still queued after this task and ends
                // Looper.loop, which lets the thread finish.
                threadHandler.getLooper().quit();
            }catch (Exception e){}
        }
    }
}
