/*
 * Robolectric tests of Preferences, each storing values through the test application context and
 * reading them back.
 */
package com.belvavex.music.data.local.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belvavex.music.data.models.Song;
import com.belvavex.musicplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tabsReadBackSortedAndAllSixByDefault() {
        // With nothing stored, all six tabs come back; a stored set comes back in ascending order,
        // whatever order it was given in.
        assertArrayEquals(new Integer[]{0, 1, 2, 3, 4, 5}, Preferences.getTabs(context));
        Preferences.setTabs(context, new Integer[]{3, 0, 5});
        assertArrayEquals(new Integer[]{0, 3, 5}, Preferences.getTabs(context));
    }

    @Test
    public void currentSongIsKeptWhileItsFileExists() throws Exception {
        // A real temporary file, since the saved song is only returned while its path exists.
        File file = File.createTempFile("song", ".mp3");
        Song song = new Song(7, "Seven", 1, 2020, 3000, file.getPath(), 1, 2, "Album", 3, "Artist");
        Preferences.setCurrentSong(context, song);
        assertEquals("Seven", Preferences.getCurrentSong(context).title);
        assertEquals(7, Preferences.getCurrentSong(context).cursorId);

        file.delete();
        // Once the file is gone, a song with cursorId -1 comes back instead of the saved one.
        assertEquals(-1, Preferences.getCurrentSong(context).cursorId);
    }

    @Test
    public void backgroundIsSavedByNameAndUnknownIdsAreIgnored() {
        assertEquals(R.drawable.bakaza_bg5, Preferences.getDefaultBackgroundPlayer(context));
        Preferences.setDefaultBackgroundPlayer(context, R.drawable.bakaza_bg2);
        // A string resource is not a drawable, so this call is ignored and bakaza_bg2 stays.
        Preferences.setDefaultBackgroundPlayer(context, R.string.app_name);
        assertEquals(R.drawable.bakaza_bg2, Preferences.getDefaultBackgroundPlayer(context));
    }
}
