/*
 * Playlist sort choices, where ordering by name is the only one.
 */
package com.belvavex.music.data.models.sorts;

public enum PlaylistSort {
    NAME
}
