/*
 * The screen the presenter fills: it receives the filtered, ordered playlists and also handles
 * playlist clicks.
 */
package com.belvavex.music.ui.playlist.list;

import com.belvavex.music.data.models.Playlist;
import com.belvavex.music.ui.base.BaseView;

import java.util.List;

public interface PlaylistView extends PlaylistClickListener, BaseView {
    void showPlaylists(List<Playlist> playlists);
}
