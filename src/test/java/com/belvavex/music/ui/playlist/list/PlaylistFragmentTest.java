/*
 * Checks the playlist tab of MainActivity: user playlists are created, renamed and deleted with
 * name checks, and smart playlists are switched on and off. setUp writes two MP3s and registers
 * them with TestPlayer. It creates the MediaProvider stub, which scans them on creation, then
 * starts MainActivity, waits for its load and takes the PlaylistFragment from the fragment
 * manager. rows() turns the list into strings: a header as its text, a playlist as "name | info".
 * This lets each assertion compare the whole screen. menu() and type() then act on a row's menu
 * and on the name dialog as a user would.
 */
package com.belvavex.music.ui.playlist.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.providers.media.MediaProvider;
import com.belvavex.music.AudioFiles;
import com.belvavex.music.TestPlayer;
import com.belvavex.music.pservices.MusicPlayerController;
import com.belvavex.music.ui.main.MainActivity;
import com.belvavex.musicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private PlaylistFragment tab;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        TestPlayer.registerMedia(AudioFiles.mp3(new File(music, "one.mp3"), 2, "One", "A", "X"));
        TestPlayer.registerMedia(AudioFiles.mp3(new File(music, "two.mp3"), 2, "Two", "A", "X"));
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        TestPlayer.bind(app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The playlist list is only read after the main screen reports its load complete.
        TestPlayer.waitFor(() -> activity.isLoadComplete);
        // If several fragments match, the last one wins; if none does, tab stays null and the next
        // line throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaylistFragment) {
                tab = (PlaylistFragment) fragment;
            }
        }
        // Treats the tab as the one in view, as the pager would when the user selects it.
        tab.setUserVisibleHint(true);
    }

    /** The list's rows as shown: headers and "name | info". */
    private List<String> rows() {
        TestPlayer.waitFor(() -> true);
        RecyclerView list = TestPlayer.layOut(tab.rvPlaylist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_playlist_name);
            // A row without a name view is a header, whose root view is itself the TextView.
            rows.add(name == null ? ((TextView) row).getText().toString()
                    : name.getText() + " | " + ((TextView) row.findViewById(R.id.tv_playlist_info)).getText());
        }
        return rows;
    }

    /** Opens a row's menu and picks an entry, as a user does. */
    private void menu(String playlist, int entry) {
        // Called for its layout, so the rows exist before they are searched.
        rows();
        for (int i = 0; i < tab.rvPlaylist.getChildCount(); i++) {
            TextView name = tab.rvPlaylist.getChildAt(i).findViewById(R.id.tv_playlist_name);
            if (name != null && name.getText().toString().equals(playlist)) {
                // If no row has that name, no menu opens, and the next line taps the entry in
                // whatever dialog came last.
                tab.rvPlaylist.getChildAt(i).findViewById(R.id.ib_item_playlist_more).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        TestPlayer.waitFor(() -> true);
    }

    private static void type(String name) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        // A refused name leaves the dialog open, so the next call types into the same dialog.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void createdPlaylistsListUnderTheUserHeaderAndBadNamesAreRefused() {
        // At first there is one app playlist, Favourites, and no user playlist.
        assertEquals(List.of("Playlists of the app (1)", "Favourites | 0 song", "My playlists (0)"), rows());

        activity.fabCreatePlaylist.findViewById(R.id.fab_add_playlist).performClick();
        type("  ");
        // A name of only spaces is refused with a toast, and the dialog stays open.
        assertEquals(app.getString(R.string.msg_playlist_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        type("Road");
        // Both Road and Bus are created, as the list below shows.
        type("Bus");
        activity.fabCreatePlaylist.findViewById(R.id.fab_add_playlist).performClick();
        type("road");
        // "road" is refused as an existing name, so the check ignores case.
        assertEquals(app.getString(R.string.msg_playlist_name_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Playlists of the app (1)", "Favourites | 0 song", "My playlists (2)", "Bus | 0 song",
                "Road | 0 song"), rows());

        menu("Road", R.id.mi_playlist_rename);
        type("Bus");
        // Renaming Road to a name already taken is refused; Trip, typed into the same dialog, is
        // then accepted.
        assertEquals(app.getString(R.string.msg_playlist_name_exist), ShadowToast.getTextOfLatestToast());
        type("Trip");
        menu("Bus", R.id.mi_playlist_delete);
        assertEquals(List.of("Playlists of the app (1)", "Favourites | 0 song", "My playlists (1)", "Trip | 0 song"), rows());
    }

    @Test
    public void smartPlaylistsToggleAndTheirMenuPlaysAndFillsFavourites() {
        activity.fabCreatePlaylist.findViewById(R.id.fab_smart_playlist).performClick();
        // The smart button adds History, Most played and Recently added; only Recently added holds
        // songs, both of them.
        assertEquals(List.of("Playlists of the app (4)", "Favourites | 0 song", "History | 0 song", "Most played | 0 song",
                "Recently added | 2 songs", "My playlists (0)"), rows());

        menu("Recently added", R.id.mi_playlist_play);
        // Playing Recently added queues both songs.
        assertTrue(MusicPlayerController.isPlaying());
        assertEquals(2, MusicPlayerController.getPlayingQueue().size());
        menu("Recently added", R.id.mi_playlist_add_to_favorites);
        assertEquals("Favourites | 2 songs", rows().get(1));
        // Playing has put one song into History.
        assertEquals("History | 1 song", rows().get(2));

        activity.fabCreatePlaylist.findViewById(R.id.fab_smart_playlist).performClick();
        // Pressing the button again hides the smart playlists, while Favourites keeps the two
        // songs added from them.
        assertEquals(List.of("Playlists of the app (1)", "Favourites | 2 songs", "My playlists (0)"), rows());
    }
}
