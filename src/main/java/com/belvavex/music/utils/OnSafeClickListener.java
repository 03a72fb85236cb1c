/*
 * Debounces clicks. onClick keeps the time of the last accepted click and passes a click on to the
 * subclass's onSafeClick only when enough time has passed since then.
 */
package com.belvavex.music.utils;

import android.os.SystemClock;
import android.view.View;

/** A click listener that ignores a second click within half a second of the first. */
public abstract class OnSafeClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 500;
    private long lastClick;

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // lastClick starts at 0, so the first click passes. Example: clicks at 1000 and 1300 ms
        // drop the second, since 300 < 500, and lastClick stays 1000, so a click at 1500 passes.
        if (now - lastClick >= INTERVAL_MS) {
            lastClick = now;
            onSafeClick(v);
        }
    }
}
