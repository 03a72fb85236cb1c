/*
 * A base for screens that list songs under a heading. Subclasses supply the title and the songs.
 * onCreateView loads the songs once, synchronously, and wires each tap to start playback of that
 * same list from the tapped index.
 */
package com.belvavex.music.ui.songs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvavex.music.data.models.Song;
import com.belvavex.music.pservices.MusicPlayerController;
import com.belvavex.music.ui.base.BaseFragment;
import com.belvavex.musicplayer.R;

import java.util.List;

/** A details screen: a title over its songs; a tap plays them from that song. */
public abstract class SongListFragment extends BaseFragment {

    protected abstract String getTitle();

    protected abstract List<Song> loadSongs();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bakaza_fragment_details, container, false);
        ((TextView) view.findViewById(R.id.tv_details_title)).setText(getTitle());
        // Runs on the thread that creates the view, once per view creation, so a slow loadSongs
        // delays the screen.
        List<Song> songs = loadSongs();
        RecyclerView list = view.findViewById(R.id.rv_songs);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The lambda captures the same list the adapter shows, so the tapped position indexes the
        // queue correctly.
        list.setAdapter(new SongAdapter(getContext(), songs, position -> MusicPlayerController.openQueue(songs, position, true)));
        return view;
    }
}
