/*
 * Tests the library scan against a real MediaProvider under Robolectric. setUp writes three mp3
 * files under external Music, one in Music itself and two in Music/Rock, and registers the
 * provider. TestPlayer.scan runs a full or incremental scan and returns the stored songs together
 * with a count of started scans, which the rescan tests compare. Assertions read songs and folders
 * back through DataManager's DAO helper, including the exclude flag and the short-song filter set
 * in Preferences.
 */
package com.belvavex.music.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.belvavex.music.AudioFiles;
import com.belvavex.music.TestPlayer;
import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.data.models.Folder;
import com.belvavex.music.data.models.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Count reported by the last scan: 1 when the library matched the disk, 2 when a new file
     * appeared.
     */
    private int started;
    private File music;
    private File rock;

    @Before
    public void setUp() throws Exception {
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        rock = new File(music, "Rock");
        AudioFiles.mp3(new File(music, "one.mp3"), 3, "One", "Alpha", "First");
        AudioFiles.mp3(new File(rock, "two.mp3"), 4, "Two", "Beta", "Second");
        // No tags here, so the title comes from the file name, which is why the expected lists
        // hold lowercase three.
        AudioFiles.mp3(new File(rock, "three.mp3"), 2, null, null, null);
        // The provider is registered after the files exist, so it finds all three.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private List<Song> scan(boolean full) throws InterruptedException {
        TestPlayer.Scan scan = TestPlayer.scan(context, full);
        started = scan.started;
        return scan.songs;
    }

    /**
     * Sorted so that assertions do not depend on the order the songs come back in.
     */
    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void fullScanStoresSongsAndFoldersAndMarksExcludedOnes() throws Exception {
        // A MediaStore row whose file does not exist on disk; the expected titles show it is never
        // stored as a song.
        ContentValues gone = new ContentValues();
        gone.put(MediaStore.Audio.Media.DATA, new File(music, "gone.mp3").getPath());
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, gone);
        // Excluding Rock keeps Two and three in the scan result but flags them, and getSongList
        // then returns only One.
        ExcludedFolders.setExcludedFolders(context, Collections.singletonList(rock.getPath()));

        List<Song> songs = scan(true);

        assertEquals(List.of("One", "Two", "three"), titles(songs));
        Song two = songs.get(titles(songs).indexOf("Two") == 1 ? indexOf(songs, "Two") : 0);
        assertEquals("Beta", two.artistName);
        // The 4-second file gives a duration of 4000 ms.
        assertEquals(4000, two.duration);
        assertTrue(two.exclude);

        List<Folder> folders = DataManager.getInstance().getDaoHelper().getFolderList();
        // Folders come back as Music then Rock, and Two's folderId points at Rock.
        assertEquals(List.of("Music", "Rock"), List.of(folders.get(0).getName(), folders.get(1).getName()));
        assertEquals(folders.get(1).getId(), two.folderId);
        assertEquals(List.of("One"), titles(DataManager.getInstance().getDaoHelper().getSongList()));
    }

    private static int indexOf(List<Song> songs, String title) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).title.equals(title)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void songListHidesShortSongsWhileHidingIsOn() throws Exception {
        scan(true);
        Preferences.setHideSongOnOff(context, true);
        // With a 3000 ms threshold, three (2 s) is hidden while One (3 s) stays, so a song exactly
        // at the threshold is kept.
        Preferences.setHideSongDuration(context, 3000);
        assertEquals(List.of("One", "Two"), titles(DataManager.getInstance().getDaoHelper().getSongList()));
    }

    @Test
    public void rescanAsksTheMediaScannerForNewFilesAndFallsBackToFullScan() throws Exception {
        scan(true);
        // Four is written after the full scan, so the stored library no longer matches the files
        // on disk.
        File four = AudioFiles.mp3(new File(rock, "four.mp3"), 3, "Four", "Beta", "Second");

        // The returned list still lacks Four; the test checks that a second scan started and that
        // Four's path alone went to the media scanner.
        assertEquals(List.of("One", "Two", "three"), titles(scan(false)));
        assertEquals(2, started);
        assertEquals(java.util.Set.of(four.getPath()), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void rescanKeepsTheLibraryWhenCountsAgree() throws Exception {
        scan(true);
        // Nothing new on disk, so only one scan is started and no path is handed to the media
        // scanner.
        assertEquals(List.of("One", "Two", "three"), titles(scan(false)));
        assertEquals(1, started);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }
}
