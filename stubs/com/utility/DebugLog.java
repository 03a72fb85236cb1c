/*
 * Stand-in for com.utility.DebugLog, part of a utility library that can't be had: logs a message or
 * a throwable to logcat under the calling class's name.
 */
package com.utility;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "MusicPlayer";

    public static void loge(Object message) {
        if (message instanceof Throwable) {
            Log.e(TAG, caller(), (Throwable) message);
        } else {
            Log.e(TAG, caller() + ": " + message);
        }
    }

    public static void logd(Object message) {
        Log.d(TAG, caller() + ": " + message);
    }

    private static String caller() {
        StackTraceElement element = new Throwable().getStackTrace()[2];
        return element.getClassName() + "." + element.getMethodName();
    }
}
