/*
 * Paints one vertical line per screen column, its height taken from the gain of the frame under
 * that pixel, and passes drags and flings to a listener that moves the view. The selection start,
 * end, scroll offset and playback are all pixel positions at the current zoom, so zooming rescales
 * them together. The conversion methods turn those pixels into seconds, milliseconds or frames.
 * setSoundFile must come before any conversion or maxPos call, because they read the file's rates
 * and frame count.
 */
package com.belvavex.music.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a SoundFile's frame gains as a waveform, the selection between the start and end pixels
 * and the playback line, scrolled by offset. Zoom level z shows 2^(z - 2) pixels a frame. Touches
 * go to the WaveformListener.
 */
public class WaveformView extends View {

    /**
     * Gets the raw x of a drag as it starts and moves, its end, and the horizontal fling velocity.
     * onWaveformUpdated follows every draw that had a sound file.
     */
    public interface WaveformListener {
        void onScrollStart(float x);

        void onScroll(float x);

        void onScrollEnd();

        void onFling(float velocity);

        void onWaveformUpdated();
    }

    private static final int MAX_ZOOM_LEVEL = 4;

    private final Paint linePaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    /**
     * Sees every touch first. A fling it recognizes is reported in place of the plain scroll
     * calls.
     */
    private final GestureDetector gestureDetector;
    private WaveformListener listener;
    private SoundFile soundFile;
    private int[] gains;
    /**
     * Largest frame gain; it scales every line height in onDraw.
     */
    private int maxGain;
    private int zoomLevel = 2;
    private int start;
    private int end;
    private int offset;
    /**
     * No playback line is drawn while this is negative.
     */
    private int playback = -1;
    private float density = 1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        linePaint.setColor(0xFF90A4AE);
        selectedPaint.setColor(0xFF26C6DA);
        playbackPaint.setColor(0xFFFFFFFF);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                listener.onFling(velocityX);
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public boolean hasSoundFile() {
        return soundFile != null;
    }

    public boolean isInitialized() {
        return soundFile != null;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        gains = soundFile.getFrameGains();
        // Starting at 1 keeps the divisor in onDraw positive even when every gain is zero or there
        // are no frames.
        maxGain = 1;
        for (int gain : gains) {
            maxGain = Math.max(maxGain, gain);
        }
    }

    /** The line thickness follows the screen density. */
    public void recomputeHeights(float density) {
        this.density = density;
        linePaint.setStrokeWidth(density);
        selectedPaint.setStrokeWidth(density);
        playbackPaint.setStrokeWidth(2 * density);
    }

    private double pixelsPerFrame() {
        // Zoom 0 gives a quarter pixel per frame, zoom 2 gives one pixel and zoom 4 gives four
        // pixels.
        return Math.pow(2, zoomLevel - 2);
    }

    private double framesPerSecond() {
        // For example, 44100 samples a second at 1024 samples a frame is about 43.07 frames a
        // second.
        return (double) soundFile.getSampleRate() / soundFile.getSamplesPerFrame();
    }

    public int maxPos() {
        return (int) (soundFile.getNumFrames() * pixelsPerFrame());
    }

    public double pixelsToSeconds(int pixels) {
        // Divides out both scales: at zoom 2 (one pixel a frame) and 43.07 frames a second, 431
        // pixels is about 10.0 seconds.
        return pixels / pixelsPerFrame() / framesPerSecond();
    }

    public int secondsToPixels(double seconds) {
        // Adding 0.5 before truncating rounds non-negative times to the nearest pixel.
        return (int) (seconds * framesPerSecond() * pixelsPerFrame() + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000 + 0.5);
    }

    public int millisecsToPixels(int millis) {
        // The millisecond value is divided as a double, so fractions of a second are kept.
        return secondsToPixels(millis / 1000.0);
    }

    public int secondsToFrames(double seconds) {
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public boolean canZoomIn() {
        return zoomLevel < MAX_ZOOM_LEVEL;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            zoomLevel++;
            // Each zoom step doubles or halves the pixels per frame, so every held position is
            // scaled by the same factor.
            rescale(2);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            zoomLevel--;
            rescale(0.5);
        }
    }

    /** Keeps the selection and the middle of the view on the same times. */
    private void rescale(double factor) {
        // Takes the pixel at the view's centre before the scale changes and then centres it again.
        // With width 400, offset 100 and factor 2, the middle 300 becomes 600 and the offset
        // becomes 400.
        int middle = offset + getMeasuredWidth() / 2;
        start = (int) (start * factor);
        end = (int) (end * factor);
        // Clamped at 0, so zooming out near the start never scrolls left of the waveform.
        offset = Math.max(0, (int) (middle * factor) - getMeasuredWidth() / 2);
        // A negative playback means no line, so it is left as is rather than scaled.
        if (playback >= 0) {
            playback = (int) (playback * factor);
        }
        invalidate();
    }

    /**
     * Takes pixel positions at the current zoom. Nothing is redrawn here; the caller invalidates.
     */
    public void setParameters(int start, int end, int offset) {
        this.start = start;
        this.end = end;
        this.offset = offset;
    }

    public void setPlayback(int position) {
        playback = position;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a recognized fling makes the detector report the event as handled, so that up event
        // reaches onFling and not onScrollEnd.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onScrollStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onScroll(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onScrollEnd();
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null) {
            return;
        }
        int middle = getMeasuredHeight() / 2;
        int max = maxPos();
        // Stops at the right edge of the view or the end of the waveform, whichever comes first.
        for (int x = 0; x < getMeasuredWidth() && offset + x < max; x++) {
            int pixel = offset + x;
            // Clamped to the last gain, so the index never runs past the gains array.
            int frame = Math.min(gains.length - 1, (int) (pixel / pixelsPerFrame()));
            // The half height is scaled to the loudest gain and leaves a margin of four line
            // widths. It is never thinner than one line width, so silence still shows. For
            // example, gain 50 of max 100 in a 200 px view at density 2 gives 0.5 × (100 − 8) =
            // 46.
            float height = Math.max(density, (float) gains[frame] / maxGain * (middle - 4 * density));
            // Columns in the range from start up to, but not including, end use the selection
            // paint.
            canvas.drawLine(x, middle - height, x, middle + height, pixel >= start && pixel < end ? selectedPaint : linePaint);
        }
        if (playback >= offset && playback < offset + getMeasuredWidth()) {
            canvas.drawLine(playback - offset, 0, playback - offset, getMeasuredHeight(), playbackPaint);
        }
        if (listener != null) {
            listener.onWaveformUpdated();
        }
    }
}
