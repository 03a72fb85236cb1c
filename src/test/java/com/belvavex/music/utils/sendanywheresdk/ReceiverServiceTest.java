/*
 * Checks that ReceiverService fetches a shared file by key and saves it into external Music. setUp
 * writes an MP3 into the cache folder and shares it under the key 482913 on a ShareServer. It
 * starts the server and puts the server's url in the system property smartshare.server; tearDown
 * stops the server and clears the property. receive() starts the service with the key as Settings
 * does, then waits for the toast that ends each transfer. The tests then check the saved bytes,
 * the toast text and the media scanner paths, or, for an unknown key, the failure toast and an
 * empty Music folder.
 */
package com.belvavex.music.utils.sendanywheresdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.belvavex.music.AudioFiles;
import com.belvavex.musicplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import smartshare.ShareServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiverServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShareServer server;
    private File shared;

    @Before
    public void setUp() throws Exception {
        shared = AudioFiles.mp3(new File(app.getCacheDir(), "outbox/shared song.mp3"), 2, "Shared", "A", "B");
        server = new ShareServer(0);
        server.share("482913", shared);
        server.start();
        System.setProperty("smartshare.server", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("smartshare.server");
    }

    /** Starts the service with the key as Settings does and waits until it has told the user. */
    private void receive(String key) throws InterruptedException {
        // Cleared so a toast left from an earlier run can't end the wait early.
        ShadowToast.reset();
        Robolectric.buildService(ReceiverService.class, new Intent(app, ReceiverService.class).putExtra("key_extra", key))
                .create().startCommand(0, 1);
        // Polls at most 500 times, 10 ms apart, running the main looper each time, so the toast
        // posted from the service's work can show; if no toast comes, the wait ends and the
        // assertions fail.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void keyBringsTheSharedFileIntoMusic() throws Exception {
        receive("482913");
        File saved = new File(Environment.getExternalStorageDirectory(), "Music/shared song.mp3");
        assertArrayEquals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(app.getString(R.string.smartshare_received, "shared song.mp3"), ShadowToast.getTextOfLatestToast());
        // Only the saved file was handed to the media scanner.
        assertEquals(java.util.Set.of(saved.getPath()), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void unknownKeySavesNothingAndReportsTheFailure() throws Exception {
        receive("000000");
        assertEquals(app.getString(R.string.smartshare_failed), ShadowToast.getTextOfLatestToast());
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Passes whether Music was never made or is empty.
        assertFalse(music.exists() && music.list().length > 0);
    }
}
