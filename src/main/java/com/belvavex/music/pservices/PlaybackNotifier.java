/*
 * Keeps one static list of listeners for the whole process and hands each of them to a callback on
 * request. addListener ignores a listener that is already present by equals, and removeListener
 * takes one out. notifyAll runs the callback over the registered listeners.
 */
package com.belvavex.music.pservices;

import java.util.ArrayList;
import java.util.List;

/** Delivers the music service's changes, on the main thread, to the listeners activities add. */
public class PlaybackNotifier {

    public interface MediaChangeListener extends com.belvavex.music.pservices.listeners.MediaChangeListener {
    }

    private static final List<com.belvavex.music.pservices.listeners.MediaChangeListener> listeners = new ArrayList<>();

    public static void addListener(com.belvavex.music.pservices.listeners.MediaChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(com.belvavex.music.pservices.listeners.MediaChangeListener listener) {
        listeners.remove(listener);
    }

    public interface Callback {
        void call(com.belvavex.music.pservices.listeners.MediaChangeListener listener);
    }

    public static void notifyAll(Callback callback) {
        // The copy is made before the loop starts. A listener removed during a round is still
        // called in that round, and one added is first called by the next notifyAll.
        for (com.belvavex.music.pservices.listeners.MediaChangeListener listener : new ArrayList<>(listeners)) {
            callback.call(listener);
        }
    }
}
