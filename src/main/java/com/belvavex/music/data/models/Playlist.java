/*
 * Read-only view of a playlist built by getPlaylists: id, name, Favourites flag and the song list,
 * which is stored as given without a copy.
 */
package com.belvavex.music.data.models;

import java.util.List;

/** A playlist and its songs. Favourites is flagged; the smart playlists have negative ids. */
public class Playlist {
    private final long id;
    private final String name;
    private final boolean favorite;
    private final List<Song> songs;

    public Playlist(long id, String name, boolean favorite, List<Song> songs) {
        this.id = id;
        this.name = name;
        this.favorite = favorite;
        this.songs = songs;
    }

    public long getId() {
        return id;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public String getShowedPlaylistName() {
        return name;
    }

    public List<Song> getSongShowInPlaylist() {
        return songs;
    }

    /** The song whose cover stands for the playlist: its first. */
    public Song getSongAvatar() {
        // Null when the playlist holds no songs.
        return songs.isEmpty() ? null : songs.get(0);
    }

    /** A playlist of the user's, which can be renamed and deleted. */
    public boolean isUserPlaylist() {
        // Favourites fails on the flag and smart playlists fail on their negative id; a positive
        // unflagged id, such as 5, passes.
        return id > 0 && !favorite;
    }
}
