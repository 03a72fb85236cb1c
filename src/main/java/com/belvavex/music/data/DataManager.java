/*
 * Holds one database helper for the whole process. init builds the single instance, and
 * getInstance returns it, or null if init has not run yet.
 */
package com.belvavex.music.data;

import android.content.Context;

import com.belvavex.music.data.local.dao.GreenDAOHelper;

/** The app's one way to its data: holds the database helper, opened by init. */
public class DataManager {

    private static DataManager instance;
    private final GreenDAOHelper daoHelper;

    private DataManager(Context context) {
        // The application context is passed so the helper never holds on to a short-lived screen.
        daoHelper = new GreenDAOHelper(context.getApplicationContext());
    }

    /** Called once, by the application's onCreate. */
    public static void init(Context context) {
        instance = new DataManager(context);
    }

    public static DataManager getInstance() {
        return instance;
    }

    public GreenDAOHelper getDaoHelper() {
        return daoHelper;
    }
}
