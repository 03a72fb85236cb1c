/*
 * Immutable carrier of one PlaybackState; EventBus delivers it to subscribers of this class, which
 * read the state through getState.
 */
package com.belvavex.music.events;

import com.belvavex.music.core.state.PlaybackState;

/** Posted on EventBus by MusicService at each playback state change. */
public class PlaybackEvent {
    private final PlaybackState state;

    public PlaybackEvent(PlaybackState state) {
        this.state = state;
    }

    public PlaybackState getState() {
        return state;
    }
}
