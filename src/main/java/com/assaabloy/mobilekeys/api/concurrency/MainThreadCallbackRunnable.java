/*
 * Splits a task into two steps. execute runs on whichever thread calls run, and postExecute runs
 * afterwards through a Handler bound to the main Looper. One static handler serves every instance,
 * and the runnable itself travels as the message object.
 */
package com.assaabloy.mobilekeys.api.concurrency;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class MainThreadCallbackRunnable implements Runnable {

    public MainThreadCallbackRunnable() {}

    @Override
    public final void run() {
        execute();
        // The message is sent only after execute returns; if execute throws, postExecute is never
        // scheduled.
        Message message = sHandler.obtainMessage(InternalHandler.MESSAGE_POST_RESULT, this);
        sHandler.sendMessage(message);
    }

    private static final InternalHandler sHandler = new InternalHandler();
    private static class InternalHandler extends Handler {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        private static final int MESSAGE_POST_RESULT = 0;

        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            // Messages whose object is not one of these runnables are ignored.
            if (!(object instanceof MainThreadCallbackRunnable))
                return;

            MainThreadCallbackRunnable task = (MainThreadCallbackRunnable) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    task.postExecute();
                    break;
            }
        }
    };

    /** Executed on the thread that runs this runnable. */
    protected abstract void execute();
    /** Executed on main thread. */
    protected abstract void postExecute();
}
