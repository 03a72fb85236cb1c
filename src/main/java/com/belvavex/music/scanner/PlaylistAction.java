/*
 * Lists the actions that a playlist menu can ask PlaylistActionMenu to carry out.
 */
package com.belvavex.music.scanner;

public enum PlaylistAction {
    PLAY, SHUFFLE_ALL, ADD_TO_QUEUE, ADD_TO_PLAY_LIST, ADD_TO_FAVORITES, RENAME, DELETE, SHARE
}
