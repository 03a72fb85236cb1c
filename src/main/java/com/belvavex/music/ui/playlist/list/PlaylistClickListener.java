/*
 * A single callback that receives the Playlist that was clicked.
 */
package com.belvavex.music.ui.playlist.list;

import com.belvavex.music.data.models.Playlist;

public interface PlaylistClickListener {
    void onPlaylistClick(Playlist playlist);
}
