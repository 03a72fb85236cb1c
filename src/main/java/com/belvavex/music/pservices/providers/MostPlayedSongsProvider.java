/*
 * Passes the data layer's most-played list straight through; any order or limit belongs to that
 * query.
 */
package com.belvavex.music.pservices.providers;

import android.content.Context;

import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.models.Song;

import java.util.List;

/** The songs of the history, most played first. */
public class MostPlayedSongsProvider {

    public static List<Song> getSongs(Context context) {
        return DataManager.getInstance().getDaoHelper().getMostPlayedSongs();
    }
}
