/*
 * Immutable summary of one artist, built once with its name and the counts of its tracks and
 * albums, then only read through getters.
 */
package com.belvavex.music.data.models;

/** An artist of the library, with how many of its songs and albums it holds. */
public class Artist {
    private final String artistName;
    private final int noOfTracks;
    private final int noOfAlbums;

    public Artist(String artistName, int noOfTracks, int noOfAlbums) {
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.noOfAlbums = noOfAlbums;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public int getNoOfAlbums() {
        return noOfAlbums;
    }
}
