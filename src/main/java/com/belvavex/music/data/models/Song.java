/*
 * Mutable record of one song. readSongs fills it from the songs table, getDefaultSong builds a
 * blank one, and saveSongs writes it back column by column. It keeps Object's equality, so list
 * removal matches only the same instance.
 */
package com.belvavex.music.data.models;

/**
 * One audio file of the library. cursorId is the MediaStore row id; -1 marks the default song that
 * stands in when nothing is playing.
 */
public class Song {
    public int cursorId;
    public String title;
    public int trackNumber;
    public int year;
    public long duration;
    public String data;
    public long dateModified;
    public int albumId;
    public String albumName;
    public int artistId;
    public String artistName;
    /**
     * Set through setFolderId after construction, and 0 otherwise.
     */
    public long folderId;
    /**
     * When true, the song is kept out of the lists, the history and the playlists that
     * GreenDAOHelper returns.
     */
    public boolean exclude;

    /**
     * folderId and exclude are left at 0 and false here; readSongs sets them next.
     */
    public Song(int cursorId, String title, int trackNumber, int year, long duration, String data, long dateModified,
                int albumId, String albumName, int artistId, String artistName) {
        this.cursorId = cursorId;
        this.title = title;
        this.trackNumber = trackNumber;
        this.year = year;
        this.duration = duration;
        this.data = data;
        this.dateModified = dateModified;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    public String getData() {
        return data;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }
}
