/*
 * Shows the songs whose artist name equals the one passed to newInstance, taken from the full song
 * list.
 */
package com.belvavex.music.ui.artist.details;

import android.os.Bundle;

import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.models.Artist;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.ui.songs.SongListFragment;

import java.util.ArrayList;
import java.util.List;

/** An artist's songs. */
public class ArtistDetailsFragment extends SongListFragment {

    public static ArtistDetailsFragment newInstance(Artist artist) {
        Bundle args = new Bundle();
        // Only the name is stored in the arguments, and it serves as both the title and the filter
        // key.
        args.putString("artist", artist.getArtistName());
        ArtistDetailsFragment fragment = new ArtistDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getArguments().getString("artist");
    }

    @Override
    protected List<Song> loadSongs() {
        List<Song> songs = new ArrayList<>();
        for (Song song : DataManager.getInstance().getDaoHelper().getSongList()) {
            // This is an exact, case-sensitive comparison with the title, which is read again for
            // each song in a scan of the whole library.
            if (song.artistName.equals(getTitle())) {
                songs.add(song);
            }
        }
        return songs;
    }
}
