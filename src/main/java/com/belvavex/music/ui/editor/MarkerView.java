/*
 * A focusable marker image that reports its movements to a MarkerListener. Touches are passed on
 * in screen x coordinates, arrow keys move it in steps that grow while a key repeats, and each
 * finished draw is announced. The listener must be set before any touch or key, because only
 * onDraw checks it for null.
 */
package com.belvavex.music.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/** A start or end marker: dragged by touch, moved by the arrow keys, each move told to its listener. */
public class MarkerView extends AppCompatImageView {

    public interface MarkerListener {
        void onMarkerDragStart(MarkerView marker, float x);

        void onMarkerDrag(MarkerView marker, float x);

        void onMarkerTouchEnd(MarkerView marker);

        void onMarkerMoveBackward(MarkerView marker, int pixels);

        void onMarkerMoveForward(MarkerView marker, int pixels);

        void onMarkerDragEnd(MarkerView marker);

        void onMarkerTap(MarkerView marker);

        void onMarkerDrawn();

        /** The arrow key that moved the marker was let go. */
        void onScrollFinished();
    }

    private MarkerListener listener;
    /** Held arrow keys move the marker faster with each repeat. */
    private int velocity;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                // Raw x is in screen coordinates, so it stays steady while the marker moves under
                // the finger; taking focus lets the arrow keys reach this marker next.
                listener.onMarkerDragStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerDrag(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerTouchEnd(this);
                break;
        }
        // Always consumed, so the marker receives the whole gesture up to ACTION_UP.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        velocity++;
        // velocity / 2 is integer division, so velocities 1, 6 and 16 give steps of 1, 2 and 3
        // pixels; any key press counts, not only the arrows.
        int pixels = (int) Math.sqrt(1 + velocity / 2);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                listener.onMarkerMoveBackward(this, pixels);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                listener.onMarkerMoveForward(this, pixels);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                listener.onMarkerTap(this);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing any key restarts the speed at one pixel and reports the end of the scroll.
        velocity = 0;
        listener.onScrollFinished();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.onMarkerDrawn();
        }
    }
}
