/*
 * Holds the editor's preview flags, which the caller sets and reads. getSegmentIndex decides where
 * a seek lands relative to the part that is playing.
 */
package com.belvavex.music.ui.editor;

/**
 * The preview's state. Cut-middle and duplicate previews play in two parts; startMillis is where
 * the second part begins on the preview's time line, so a second-part player position plus it
 * gives the preview's position.
 */
public class PlaybackHelper {
    private int startMillis;
    private boolean continuous;
    private boolean secondPart;
    private boolean previewActive;

    public void setStartMillis(int startMillis) {
        this.startMillis = startMillis;
    }

    public int getSeekOffset() {
        return startMillis;
    }

    public boolean isContinuous() {
        return continuous;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public boolean isSecondPart() {
        return secondPart;
    }

    public void setSecondPart(boolean secondPart) {
        this.secondPart = secondPart;
    }

    public boolean isPreviewActive() {
        return previewActive;
    }

    public void setPreviewActive(boolean previewActive) {
        this.previewActive = previewActive;
    }

    /**
     * Where a seek to progress (seconds on the preview's time line) lands: 0 in the first part
     * while the second plays, 2 in the second part while the first plays, 1 in the part playing.
     */
    public int getSegmentIndex(int progress) {
        // progress is in seconds and startMillis in milliseconds; the long product avoids overflow
        // on large values.
        boolean inFirstPart = progress * 1000L < startMillis;
        // inFirstPart matching !secondPart means the target lies in the part now playing. For
        // example, with startMillis 5000 and the first part playing, progress 3 gives 1 and
        // progress 7 gives 2.
        if (inFirstPart == !secondPart) {
            return 1;
        }
        return inFirstPart ? 0 : 2;
    }
}
