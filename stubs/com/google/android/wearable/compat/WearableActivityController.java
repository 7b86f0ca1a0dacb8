/*
 * Stand-in for the Wear OS system library's WearableActivityController (com.google.android.wearable
 * shared library, present only on a watch's system image; androidx.wear's AmbientModeSupport
 * drives it). It keeps the activity's ambient settings and reports ambient mode while ambient is
 * enabled, the activity is resumed and the screen is not interactive.
 */
package com.google.android.wearable.compat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

public class WearableActivityController {
    private final Activity activity;
    private boolean ambientEnabled;
    private boolean resumed;

    /**
     * The callback goes unused here; the system controller reports ambient changes through it.
     */
    public WearableActivityController(String tag, Activity activity, AmbientCallback callback) {
        this.activity = activity;
    }

    public void onCreate() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
    }

    public void setAmbientEnabled() {
        ambientEnabled = true;
    }

    public boolean isAmbient() {
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        return ambientEnabled && resumed && !power.isInteractive();
    }

    public abstract static class AmbientCallback {
        public void onEnterAmbient(Bundle ambientDetails) {
        }

        public void onUpdateAmbient() {
        }

        public void onExitAmbient() {
        }

        public void onInvalidateAmbientOffload() {
        }
    }
}
