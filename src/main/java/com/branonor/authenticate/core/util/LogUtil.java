/*
 * Wraps android.util.Log behind a global on/off switch and a shared tag. Logging is off until
 * enableLog turns it on. Every call then writes under one tag, built as "SA-" plus the given name,
 * and prefixes the message with the caller's name and a tab. Overloads that take an Object use
 * that object's simple class name as the caller.
 */
package com.branonor.authenticate.core.util;

import android.util.Log;

public class LogUtil {

    private static final String PREFIX = "SA-";
    public static final String DEFAULT_TAG = "AUTH";
    private static final int MAX_LEN = 23; // maximum log tag length

    /**
     * Off by default, so every LOG call does nothing until enableLog(true, ...) runs.
     */
    private static boolean sLogEnabled = false;
    private static String sTag = makeLogTag(DEFAULT_TAG);

    /**
     * Sets both the switch and the tag; the tag is replaced on every call, even when logging is
     * being turned off.
     */
    public static void enableLog(boolean logEnabled, String tag) {
        sLogEnabled = logEnabled;
        sTag = makeLogTag(tag);
    }

    private static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    /**
     * Tags longer than MAX_LEN are cut to MAX_LEN - 1 = 22 characters; the default "SA-AUTH" has 7
     * characters and is kept whole.
     */
    private static String makeLogTag(String str) {
        String tag = PREFIX + str;
        if (tag.length() > MAX_LEN) {
            tag = tag.substring(0, MAX_LEN - 1);
        }
        return tag;
    }

    public static void LOGD(Object caller, String message) {
        if (sLogEnabled)
            LOGD(caller.getClass().getSimpleName(), message);
    }

    public static void LOGD(String caller, String msg) {
        if (sLogEnabled)
            Log.d(sTag, combineTagMsg(caller, msg));
    }

    public static void LOGD(String caller, String msg, Throwable tr) {
        if (sLogEnabled)
            Log.d(sTag, combineTagMsg(caller, msg), tr);
    }

    public static void LOGI(Object caller, String message) {
        if (sLogEnabled)
            LOGI(caller.getClass().getSimpleName(), message);
    }

    public static void LOGI(String caller, String msg) {
        if (sLogEnabled)
            Log.i(sTag, combineTagMsg(caller, msg));
    }

    public static void LOGI(String caller, String msg, Throwable tr) {
        if (sLogEnabled)
            Log.i(sTag, combineTagMsg(caller, msg), tr);
    }

    public static void LOGW(Object caller, String message) {
        if (sLogEnabled)
            LOGW(caller.getClass().getSimpleName(), message);
    }

    public static void LOGW(String caller, String msg) {
        if (sLogEnabled)
            Log.w(sTag, combineTagMsg(caller, msg));
    }

    public static void LOGW(String caller, String msg, Throwable tr) {
        if (sLogEnabled)
            Log.w(sTag, combineTagMsg(caller, msg), tr);
    }

    public static void LOGE(Object caller, String message) {
        if (sLogEnabled)
            LOGE(caller.getClass().getSimpleName(), message);
    }

    public static void LOGE(Object caller, String message, Throwable tr) {
        if (sLogEnabled)
            LOGE(caller.getClass().getSimpleName(), message, tr);
    }

    public static void LOGE(String caller, String msg) {
        if (sLogEnabled)
            Log.e(sTag, combineTagMsg(caller, msg));
    }

    public static void LOGE(String caller, String msg, Throwable tr) {
        if (sLogEnabled)
            Log.e(sTag, combineTagMsg(caller, msg), tr);
    }

    /**
     * Produces, for example, "HashUtil:\tFailed to create hash", so the caller stays visible even
     * though all lines share one tag.
     */
    private static String combineTagMsg(String caller, String message) {
        return caller + ":\t" + message;
    }
}
