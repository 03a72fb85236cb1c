/*
 * Stores the folder list as one JSON string in shared preferences and parses it back with Gson, so
 * every save replaces the whole list.
 */
package com.belvavex.music.scanner;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

/** The paths of the folders whose songs the scan marks as excluded, saved as a JSON list. */
public class ExcludedFolders {

    private static final String KEY = "com.belvavex.musicplayerEXCLUDED_FOLDERS";

    public static List<String> getExcludedFolders(Context context) {
        // The "[]" default makes the first read an empty list. A stored JSON null also becomes a
        // new empty list on the next line.
        List<String> folders = new Gson().fromJson(SharedPreference.getString(context, KEY, "[]"),
                new TypeToken<List<String>>() { }.getType());
        return folders == null ? new ArrayList<>() : folders;
    }

    public static void setExcludedFolders(Context context, List<String> folders) {
        SharedPreference.setString(context, KEY, new Gson().toJson(folders));
    }
}
