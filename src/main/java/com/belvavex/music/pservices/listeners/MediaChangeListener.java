/*
 * Gives every callback an empty default body, so a screen implements only the events it handles
 * and ignores the rest. No method takes arguments: a listener learns only that something changed
 * and reads the new state itself.
 */
package com.belvavex.music.pservices.listeners;

/**
 * Told of the music service's changes (playback) and of the library's (scans and lists). Each
 * callback does nothing unless the listener overrides it.
 */
public interface MediaChangeListener {

    default void onServiceConnected() {
    }

    default void onServiceDisconnected() {
    }

    default void onQueueChanged() {
    }

    default void onPlayingMetaChanged() {
    }

    default void onPlayStateChanged() {
    }

    default void onRepeatModeChanged() {
    }

    default void onShuffleModeChanged() {
    }

    default void onMediaStoreChanged() {
    }

    default void onMediaScanStarted() {
    }

    default void onMediaScanFinished() {
    }

    default void onSongsUpdated() {
    }

    default void onFoldersUpdated() {
    }

    default void onAlbumsUpdated() {
    }

    default void onArtistsUpdated() {
    }

    default void onPlaylistsUpdated() {
    }

    default void onGenresUpdated() {
    }
}
