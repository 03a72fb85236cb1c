/*
 * Static gateway to the single MusicService. bindToService starts and binds it and, once
 * connected, stores the service in a shared field that every other method reads. Before that
 * connection arrives, or after it is lost, commands do nothing and queries return empty, null,
 * false or 0, so callers need not check the binding.
 */
package com.belvavex.music.pservices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvavex.music.data.models.Song;

import java.util.ArrayList;
import java.util.List;

/** The static face of MusicService: binds to it and hands each call on once it is connected. */
public class MusicPlayerController {

    /**
     * Set and cleared only by the connection made in bindToService, and shared by every caller in
     * the process.
     */
    private static MusicService musicService;

    /** Starts and binds the service; callback hears when it is connected or lost. */
    public static ServiceConnection bindToService(Context context, ServiceConnection callback) {
        Intent intent = new Intent(context, MusicService.class);
        // Starting the service as well as binding it keeps it running after the last unbind, until
        // it stops itself.
        context.startService(intent);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast holds only for a service in this process, whose onBind returns its
                // LocalBinder.
                musicService = ((MusicService.LocalBinder) binder).getService();
                // The field is set before the callback runs, so the callback can already use the
                // static methods.
                callback.onServiceConnected(name, binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                musicService = null;
                callback.onServiceDisconnected(name);
            }
        };
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // The wrapper returned here, not callback, is what must be passed to unbindFromService.
        return connection;
    }

    public static void unbindFromService(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    public static void play() {
        if (musicService != null) {
            musicService.play();
        }
    }

    public static void pause() {
        if (musicService != null) {
            musicService.pause();
        }
    }

    public static void playNext() {
        if (musicService != null) {
            musicService.playNext();
        }
    }

    public static void playPrevious() {
        if (musicService != null) {
            musicService.playPrevious();
        }
    }

    public static void openQueue(List<Song> songs, int position, boolean play) {
        if (musicService != null) {
            musicService.openQueue(songs, position, play);
        }
    }

    public static void addToQueue(List<Song> songs) {
        if (musicService != null) {
            musicService.addToQueue(songs);
        }
    }

    public static List<Song> getPlayingQueue() {
        // Returns a fresh empty list when not connected; otherwise it returns the service's own
        // queue object.
        return musicService != null ? musicService.getPlayingQueue() : new ArrayList<>();
    }

    /** The playing song, or null when nothing is queued or the service is not connected. */
    public static Song getCurrentSong() {
        return musicService != null ? musicService.getCurrentSong() : null;
    }

    public static boolean isPlaying() {
        return musicService != null && musicService.isPlaying();
    }

    public static int getCurrentPosition() {
        return musicService != null ? musicService.getSongProgressMillis() : 0;
    }

    public static void handleMissingSongFile() {
        if (musicService != null) {
            musicService.handleMissingSongFile();
        }
    }

    public static void setShakeEnabled(boolean enabled) {
        if (musicService != null) {
            musicService.setShakeEnabled(enabled);
        }
    }

    /** The song that stands in when none is saved or playing: cursorId -1 and no file. */
    public static Song getDefaultSong() {
        // Builds a new instance on each call. MusicService.onCreate skips restoring a saved song
        // whose cursorId is -1.
        return new Song(-1, "", 0, 0, 0, "", 0, -1, "", -1, "");
    }
}
