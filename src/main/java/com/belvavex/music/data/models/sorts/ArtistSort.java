/*
 * Artist list orders: by name, by track count or by album count.
 */
package com.belvavex.music.data.models.sorts;

public enum ArtistSort {
    NAME, NO_OF_TRACKS, NO_OF_ALBUMS
}
