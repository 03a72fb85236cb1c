/*
 * Carries only the path; the loader reads the file from it and uses it as the load's id.
 */
package com.belvavex.music.ui.custom.glide.audiocover;

/** A Glide model: the picture embedded in the audio file at filePath. */
public class AudioFileCover {
    public final String filePath;

    public AudioFileCover(String filePath) {
        this.filePath = filePath;
    }
}
