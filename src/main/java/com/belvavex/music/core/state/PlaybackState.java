/*
 * PREPARING and PREPARED come before STARTED, COMPLETED marks a song's natural end, and STOPPED
 * follows quit.
 */
package com.belvavex.music.core.state;

/** The states MusicService passes through, posted in a PlaybackEvent at each change. */
public enum PlaybackState {
    PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED
}
