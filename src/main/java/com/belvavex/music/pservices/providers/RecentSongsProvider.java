/*
 * Orders a copy of the whole library by dateModified and keeps the head of it.
 */
package com.belvavex.music.pservices.providers;

import android.content.Context;

import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.models.Song;

import java.util.ArrayList;
import java.util.List;

/** The songs added lately: the newest files of the library first, at most MAX_SONGS of them. */
public class RecentSongsProvider {

    private static final int MAX_SONGS = 50;

    public static List<Song> getSongs(Context context) {
        // Copying first means the sort does not reorder the list the data layer returned.
        List<Song> songs = new ArrayList<>(DataManager.getInstance().getDaoHelper().getSongList());
        songs.sort((first, second) -> Long.compare(second.dateModified, first.dateModified));
        // subList is a view of the local copy: 30 songs give all 30, and 80 songs give the first
        // 50.
        return songs.subList(0, Math.min(MAX_SONGS, songs.size()));
    }
}
