/*
 * Shows one playlist's songs through SongListFragment, which asks this class for the title and the
 * songs. Only the playlist id travels in the arguments; the playlist itself is looked up on first
 * use and kept.
 */
package com.belvavex.music.ui.playlist.details;

import android.os.Bundle;
import android.view.View;

import com.belvavex.music.data.models.Playlist;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.ui.main.MainActivity;
import com.belvavex.music.ui.playlist.list.PlaylistPresenter;
import com.belvavex.music.ui.songs.SongListFragment;

import java.util.List;

/** A playlist's songs, the smart playlists' included. */
public class PlaylistDetailsFragment extends SongListFragment {

    private Playlist playlist;

    public static PlaylistDetailsFragment newInstance(long id) {
        Bundle args = new Bundle();
        // The id sits in the arguments, so it survives the fragment being recreated.
        args.putLong("playlist", id);
        PlaylistDetailsFragment fragment = new PlaylistDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Playlist playlist() {
        // The lookup is done lazily because it needs a context and the arguments; later calls
        // reuse the first result.
        if (playlist == null) {
            playlist = PlaylistPresenter.findPlaylist(getContext(), getArguments().getLong("playlist"));
        }
        return playlist;
    }

    /**
     * The playlists' back press calls this while the details are still resumed, as they close:
     * the FAB menu comes back. The lifecycle's own stop leaves it as it is.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isResumed() && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).fabCreatePlaylist.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getTitle() {
        // Uses the playlist's display name, which serves the smart playlists as well.
        return playlist().getShowedPlaylistName();
    }

    @Override
    protected List<Song> loadSongs() {
        return playlist().getSongShowInPlaylist();
    }
}
