package com.belvavex.music.ui.artist.details;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.models.Artist;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.pservices.MusicPlayerController;
import com.belvavex.music.ui.base.BaseFragment;
import com.belvavex.music.ui.songs.SongAdapter;
import com.belvavex.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/** An artist's songs; a tap plays them from that song. */
public class ArtistDetailsFragment extends BaseFragment {

    private final List<Song> songs = new ArrayList<>();

    public static ArtistDetailsFragment newInstance(Artist artist) {
        Bundle args = new Bundle();
        args.putString("artist", artist.getArtistName());
        ArtistDetailsFragment fragment = new ArtistDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bakaza_fragment_details, container, false);
        String artist = getArguments().getString("artist");
        ((TextView) view.findViewById(R.id.tv_details_title)).setText(artist);
        for (Song song : DataManager.getInstance().getDaoHelper().getSongList()) {
            if (song.artistName.equals(artist)) {
                songs.add(song);
            }
        }
        RecyclerView list = view.findViewById(R.id.rv_songs);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new SongAdapter(getContext(), songs, position -> MusicPlayerController.openQueue(songs, position, true)));
        return view;
    }
}
