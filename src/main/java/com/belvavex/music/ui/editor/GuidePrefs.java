/*
 * Stores the editor guide's two values under fixed keys through SharedPreference: a flag that is
 * set and never cleared here, and a count of automatic showings.
 */
package com.belvavex.music.ui.editor;

import android.content.Context;

import com.utility.SharedPreference;

/** Whether the editor's guide was dismissed for good, and how often it opened by itself. */
public class GuidePrefs {

    private static final String SHOWN = "com.belvavex.musicplayerEDITOR_GUIDE_SHOWN";
    private static final String COUNT = "com.belvavex.musicplayerEDITOR_GUIDE_COUNT";

    public static boolean isGuideShown(Context context) {
        return SharedPreference.getBoolean(context, SHOWN, false);
    }

    public static void setGuideShown(Context context) {
        SharedPreference.setBoolean(context, SHOWN, true);
    }

    public static int getGuideShownCount(Context context) {
        return SharedPreference.getInt(context, COUNT, 0);
    }

    public static void countGuideShown(Context context) {
        // Adds one to the stored count, which is read with 0 as its default.
        SharedPreference.setInt(context, COUNT, getGuideShownCount(context) + 1);
    }
}
