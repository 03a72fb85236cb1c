/*
 * Sets up the process before any screen or service runs: it opens the database layer first, then
 * loads the theme settings.
 */
package com.belvavex.music;

import android.app.Application;

import com.belvavex.music.data.DataManager;
import com.belvavex.music.ui.theme.ThemeManager;

public class BaseApplication extends Application {

    /** While set, the widgets skip their once-a-second redraw. */
    public static boolean pauseWidgetUpdates;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first, because MusicService reads played positions through
        // DataManager.getInstance.
        DataManager.init(this);
        ThemeManager.init(this);
    }
}
