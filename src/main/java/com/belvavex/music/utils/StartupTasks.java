/*
 * Opens the library database on a background thread at startup and raises a flag that the splash
 * polls through isReady. showLoading only makes the given overlay visible.
 */
package com.belvavex.music.utils;

import android.content.Context;
import android.view.View;

import com.belvavex.music.data.DataManager;

/** Work done while the splash shows: opening the library's database. */
public class StartupTasks {
    /**
     * Volatile, so the main thread polling isReady sees the write made by the background thread.
     */
    private static volatile boolean ready;

    public static void init(Context context) {
        new Thread(() -> {
            DataManager.getInstance().getDaoHelper().getWritableDatabase();
            ready = true;
        }).start();
    }

    public static boolean isReady() {
        return ready;
    }

    /** Shows the loading overlay over the main screen until the library is loaded. */
    public static void showLoading(View loading) {
        loading.setVisibility(View.VISIBLE);
    }
}
