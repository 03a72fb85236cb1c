/*
 * Checks the round trip of excluding a music folder through ExcludeSongActivity, against the
 * MediaProvider stub and the app's library. setUp writes four MP3s into three folders under
 * external Music: Jazz, Rock (two songs) and Pop. It then creates the provider, binds TestPlayer
 * and scans. The test ticks Rock in the include list and saves, so its songs leave the library. It
 * then opens Rock's song dialog, which keeps counting a file added later, and finally ticks Rock
 * in the exclude list so a rescan brings everything back.
 */
package com.belvavex.music.ui.exclude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.belvavex.music.AudioFiles;
import com.belvavex.music.TestPlayer;
import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.scanner.ExcludedFolders;
import com.belvavex.musicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExcludeSongActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so the stored excluded path can be compared with rock.getPath() exactly.
     */
    private File rock;
    /**
     * Kept so the test can rerun the provider's scan after writing a new file; the provider reads
     * storage on its own only when it is created.
     */
    private MediaProvider provider;

    @Before
    public void setUp() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        rock = new File(music, "Rock");
        AudioFiles.mp3(new File(music, "Jazz/one.mp3"), 2, "One", "A", "X");
        AudioFiles.mp3(new File(rock, "two.mp3"), 2, "Two", "B", "Y");
        AudioFiles.mp3(new File(rock, "three.mp3"), 2, "Three", "B", "Y");
        AudioFiles.mp3(new File(music, "Pop/four.mp3"), 2, "Four", "C", "Z");
        // Must come after the files are written, since the provider's onCreate scans external
        // storage once and rows come only from that scan or a later scan().
        provider = Robolectric.setupContentProvider(MediaProvider.class, "media");
        TestPlayer.bind(app);
        TestPlayer.scan(app, true);
    }

    /**
     * Sorted, so the assertions don't depend on the order the DAO returns songs in.
     */
    private static List<String> libraryTitles() {
        List<String> titles = new ArrayList<>();
        for (Song song : DataManager.getInstance().getDaoHelper().getSongList()) {
            titles.add(song.title);
        }
        Collections.sort(titles);
        return titles;
    }

    /** The rows of the folder list in the given container, laid out as on screen. */
    private static RecyclerView folderList(ExcludeSongActivity activity, int containerId) {
        // Runs posted work first, so the adapter holds its rows before the list is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return TestPlayer.layOut(activity.findViewById(containerId).findViewById(R.id.rv_folders));
    }

    /**
     * Checks the box of every laid-out row whose title equals the folder name, such as "Rock"; a
     * name with no row changes nothing.
     */
    private static void tick(RecyclerView list, String folder) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_item_title)).getText().toString().equals(folder)) {
                ((CheckBox) row.findViewById(R.id.cb_folder)).setChecked(true);
            }
        }
    }

    @Test
    public void folderExcludedFromTheIncludeListLeavesTheLibraryUntilShownAgain() throws Exception {
        ExcludeSongActivity activity = Robolectric.buildActivity(ExcludeSongActivity.class).setup().get();
        // Nothing is excluded yet, so the exclude list starts empty.
        assertEquals(0, folderList(activity, R.id.fr_exclude_folder).getAdapter().getItemCount());

        activity.findViewById(R.id.tv_add_folders).performClick();
        RecyclerView include = folderList(activity, R.id.fr_normal_folder);
        // Jazz, Rock and Pop are the three folders holding songs.
        assertEquals(3, include.getAdapter().getItemCount());
        // Saving with nothing ticked keeps all four songs in the library.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(List.of("Four", "One", "Three", "Two"), libraryTitles());

        tick(include, "Rock");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Lets the work posted by the save finish before the stored folders and the library are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(rock.getPath()), ExcludedFolders.getExcludedFolders(app));
        // Two and Three, the songs in Rock, are gone; One and Four remain.
        assertEquals(List.of("Four", "One"), libraryTitles());

        RecyclerView exclude = folderList(activity, R.id.fr_exclude_folder);
        assertEquals(1, exclude.getAdapter().getItemCount());
        // Tapping the excluded folder's row opens a dialog in that fragment's child fragment
        // manager, tagged "SONGS_IN_FOLDER".
        exclude.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SongsIncludeExclueFragment songs = (SongsIncludeExclueFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fr_exclude_folder).getChildFragmentManager().findFragmentByTag("SONGS_IN_FOLDER");
        // The dialog lists Rock's two songs even though they are out of the library.
        assertEquals(2, songs.rvSongs.getAdapter().getItemCount());
        assertTrue(songs.tvTitleDialogSongInFolder.getText().toString().endsWith("'Rock'"));
        AudioFiles.mp3(new File(rock, "five.mp3"), 2, "Five", "B", "Y");
        provider.scan();
        TestPlayer.scan(app, true);
        // five.mp3 reaches the open dialog once the provider and the app have both rescanned, so
        // its count goes from 2 to 3.
        assertEquals(3, songs.rvSongs.getAdapter().getItemCount());
        songs.dismiss();
        // The new song is in the excluded folder, so it stays out of the library too.
        assertEquals(List.of("Four", "One"), libraryTitles());
        // Fetched again after the dialog closes, so tick works on the rows now on screen.
        exclude = folderList(activity, R.id.fr_exclude_folder);

        // Ticking a folder in the exclude list and saving takes it out of the excluded folders.
        tick(exclude, "Rock");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertTrue(ExcludedFolders.getExcludedFolders(app).isEmpty());
        TestPlayer.scan(app, true);
        // After a rescan, Rock's songs return, together with Five, which was added while the
        // folder was excluded.
        assertEquals(List.of("Five", "Four", "One", "Three", "Two"), libraryTitles());
    }
}
