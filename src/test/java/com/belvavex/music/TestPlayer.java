/*
 * Helpers shared by the tests and StartApp that supply what a device gives playback. writeSongs
 * writes MP3s through AudioFiles, registers each one with registerMedia and stores them as the
 * library. bind creates MusicService and wires bindService to it so that MusicPlayerController
 * connects. scan, waitFor and deliverStartIntents drive asynchronous work by idling the main
 * looper.
 */
package com.belvavex.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.pservices.MusicPlayerController;
import com.belvavex.music.pservices.MusicService;
import com.belvavex.music.scanner.MediaScanner;

import org.jaudiotagger.audio.AudioFileIO;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The host's part of playback in tests: songs MediaPlayer can open, and the bound service. */
public class TestPlayer {

    /** Writes MP3s of 2, 3, 4… seconds, tells MediaPlayer their lengths, and saves them as the library. */
    public static List<Song> writeSongs(Application app, int count) throws Exception {
        File music = new File(app.getExternalFilesDir(null), "Music");
        List<Song> songs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = registerMedia(AudioFiles.mp3(new File(music, "song" + i + ".mp3"), 2 + i, null, null, null));
            // cursorIds start at 1, so song i has cursorId i + 1; the duration in ms matches what
            // registerMedia gave MediaPlayer.
            songs.add(new Song(i + 1, "Song " + i, i, 2020, (2 + i) * 1000, file.getPath(), 0, 1, "Album", 1, "Artist " + i));
        }
        DataManager.getInstance().getDaoHelper().saveSongs(songs);
        return songs;
    }

    /** Tells MediaPlayer the file's length, read from the file itself. */
    public static File registerMedia(File file) throws Exception {
        // Whole seconds from the file's audio header. MediaInfo takes the length in ms and a
        // preparation delay of 0, so prepare completes at once.
        int seconds = AudioFileIO.read(file).getAudioHeader().getTrackLength();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    /** Creates the service and binds the controller to it, as the system does for an activity. */
    public static MusicService bind(Application app) {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Makes bindService for MusicService hand back this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(null));
        MusicPlayerController.bindToService(app, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        // Robolectric posts the connection callback to the main looper, so idling delivers it
        // before bind returns.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Runs the library scan as the app does and waits for its result: the songs and how often it started. */
    public static Scan scan(Context context, boolean full) throws InterruptedException {
        Scan scan = new Scan();
        MediaScanner scanner = new MediaScanner(context, new MediaScanner.ScanListener() {
            @Override
            public void onSongsLoaded(List<Song> songs) {
                scan.songs = songs;
            }

            @Override
            public void onFileFound(String filePath) {
            }

            @Override
            public void onScanStarted() {
                scan.started++;
            }
        });
        if (full) {
            scanner.startFullScan();
        } else {
            scanner.rescanChangedFiles();
        }
        // Polls for up to about 10 s (1000 × 10 ms) and idles the main looper each time, so
        // results posted to it are delivered; a non-null songs marks the end.
        for (int i = 0; i < 1000 && scan.songs == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A scan still running after the wait fails; one that stopped without reporting returns
        // with songs null.
        if (scanner.isScanning()) {
            throw new AssertionError("The scan did not finish");
        }
        return scan;
    }

    public static class Scan {
        public List<Song> songs;
        /**
         * How many times onScanStarted fired, so tests can see whether a scan started again.
         */
        public int started;
    }

    /** Lets the main looper and background work run until the condition holds, 5 s at most. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Each round moves looper time 10 ms and sleeps 10 ms of real time for background threads.
        // The condition is checked first, so one that already holds gets only the final idle.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs whatever is due at the final clock, even when the wait ran out without the
        // condition holding.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out at a screen's size, so that its rows exist as on a device. */
    public static <T extends android.view.View> T layOut(T view) {
        // Exactly 800 by 3000 pixels, so a list creates as many rows as fit in that height.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(3000, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 3000);
        return view;
    }

    /** Hands the service the start intents sent to it since the last call. */
    public static void deliverStartIntents(Application app, MusicService service) {
        Intent intent;
        // Drains every recorded start; intents for other services are consumed and dropped, and
        // each match is handed over with startId 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (MusicService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
    }
}
