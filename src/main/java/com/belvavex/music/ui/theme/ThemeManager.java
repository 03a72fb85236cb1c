/*
 * Holds a fixed array of gradients and a singleton that reads and writes the chosen index in
 * shared preferences through the application context. init must run before getInstance, which
 * returns null until then.
 */
package com.belvavex.music.ui.theme;

import android.content.Context;

import com.utility.SharedPreference;

/** The app's themes and the one chosen, saved by its index. Started by the application. */
public class ThemeManager {

    public static final ThemeColors[] THEMES = {
            new ThemeColors(0xFF3949AB, 0xFF00897B), new ThemeColors(0xFF8E24AA, 0xFFD81B60),
            new ThemeColors(0xFF263238, 0xFF546E7A), new ThemeColors(0xFFEF6C00, 0xFFC62828)};
    private static final String KEY = "com.belvavex.musicplayerTHEME_INDEX";
    private static ThemeManager instance;
    private final Context context;

    private ThemeManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new ThemeManager(context.getApplicationContext());
    }

    public static ThemeManager getInstance() {
        return instance;
    }

    public int getCurrentIndex() {
        // A stored index past the end is capped at the last theme; a stored 9 gives 3.
        return Math.min(THEMES.length - 1, SharedPreference.getInt(context, KEY, 0));
    }

    public ThemeColors getCurrentTheme() {
        return THEMES[getCurrentIndex()];
    }

    public void setCurrentIndex(int index) {
        // Saved as given; getCurrentIndex caps it when it is read.
        SharedPreference.setInt(context, KEY, index);
    }
}
