// Stand-in for the HID Mobile Keys (SEOS) vendor SDK, which is not served: only the members the app calls.
package com.assaabloy.mobilekeys.api.concurrency;

public interface WorkThread {
    boolean isCurrentThread();

    boolean isKilled();

    boolean post(Runnable runnable);

    boolean postAtFrontOfQueue(Runnable runnable);

    boolean postDelayed(Runnable runnable, long delayMillis);

    boolean quit();

    boolean quit(Runnable runnable);

    boolean removeCallbacks(Runnable runnable);

    boolean replace(Runnable runnable);

    boolean replace(Runnable runnable, long delayMillis);

    boolean replaceInFrontOfQueue(Runnable runnable);
}
