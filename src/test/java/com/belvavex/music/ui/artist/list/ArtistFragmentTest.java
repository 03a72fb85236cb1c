/*
 * Drives the artists tab of MainActivity end to end. Audio files are written to external Music, a
 * MediaProvider is registered, and the activity is launched and waited on until its load
 * completes. Rows are read from the laid-out RecyclerView as "title | subtitle" strings, and the
 * sort popup is driven through its item listener. setUp grants storage access and binds the music
 * service; one test denies access first to cover granting it at the request. Loading runs
 * asynchronously, so every check after a user action goes through TestPlayer.waitFor rather than
 * asserting at once.
 */
package com.belvavex.music.ui.artist.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.belvavex.music.AudioFiles;
import com.belvavex.music.TestPlayer;
import com.belvavex.music.scanner.ExcludedFolders;
import com.belvavex.music.ui.main.MainActivity;
import com.belvavex.musicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArtistFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can make the provider re-index after it changes files on disk.
     */
    private MediaProvider provider;
    private MainActivity activity;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestPlayer.bind(app);
    }

    /** The audio files the media provider reads, as on a device. */
    private static void writeSongs(String... titleArtistAlbum) throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Arguments come in triples of title, artist and album; each becomes a 2-second mp3 named
        // after its title, and a count not divisible by three throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < titleArtistAlbum.length; i += 3) {
            AudioFiles.mp3(new File(music, titleArtistAlbum[i] + ".mp3"), 2, titleArtistAlbum[i], titleArtistAlbum[i + 1],
                    titleArtistAlbum[i + 2]);
        }
    }

    /** Opens the main screen as the launcher does and gives its artists tab. */
    private ArtistFragment openArtistsTab() {
        // The provider is registered before the activity starts, so the activity's first query
        // already sees the written files.
        provider = Robolectric.setupContentProvider(MediaProvider.class, "media");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestPlayer.waitFor(() -> activity.isLoadComplete);
        return artistsTab();
    }

    private ArtistFragment artistsTab() {
        // Looks the tab up among the activity's fragments each time; throws AssertionError if it
        // was never added.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ArtistFragment) {
                return (ArtistFragment) fragment;
            }
        }
        throw new AssertionError("No artists tab");
    }

    private static List<String> rows(ArtistFragment tab) {
        // Only children the RecyclerView has laid out are read, so the list holds the visible
        // rows.
        RecyclerView list = TestPlayer.layOut(tab.rvArtists);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_item_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_item_subtitle)).getText());
        }
        return rows;
    }

    /** Picks an entry of the sort popup, as a user does. */
    private static void sortBy(ArtistFragment tab, String entry, String first) {
        tab.btnSortList.performClick();
        // The popup opened by the sort button is the latest one; the matching item's listener is
        // called as a tap would, and an entry with no match changes nothing.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(entry)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        // Sorting is asynchronous, so the wait ends when the first row starts with the expected
        // artist.
        TestPlayer.waitFor(() -> rows(tab).get(0).startsWith(first));
    }

    @Test
    public void artistsAreBuiltFromTheSongsSortedSearchedAndOpened() throws Exception {
        // Three songs, two by Beyoncé on two albums and one by Adele, give two artist rows.
        writeSongs("Halo", "Beyoncé", "I Am", "Hello", "Adele", "25", "Sorry", "Beyoncé", "Lemonade");
        ArtistFragment tab = openArtistsTab();
        TestPlayer.waitFor(() -> rows(tab).size() == 2);
        // Ascending by name by default; the album count keeps the plural word even for one album.
        assertEquals(List.of("Adele | 1 track • 1 albums", "Beyoncé | 2 tracks • 2 albums"), rows(tab));

        sortBy(tab, "Down", "Beyoncé");
        assertEquals("Beyoncé | 2 tracks • 2 albums", rows(tab).get(0));
        // Beyoncé, with two tracks, leads when sorted by number of tracks.
        sortBy(tab, "Number of tracks", "Beyoncé");
        assertEquals("Beyoncé | 2 tracks • 2 albums", rows(tab).get(0));
        sortBy(tab, "Up", "Adele");
        assertEquals("Adele | 1 track • 1 albums", rows(tab).get(0));

        tab.ibArtistSearch.performClick();
        // The lowercase unaccented query still matches Beyoncé, so search ignores case and
        // accents.
        tab.actvArtistSearch.setText("beyonce");
        TestPlayer.waitFor(() -> rows(tab).size() == 1);
        assertEquals(List.of("Beyoncé | 2 tracks • 2 albums"), rows(tab));

        // Tapping the only row opens the artist's details with both songs; back is handled by the
        // tab while they are shown.
        tab.rvArtists.getChildAt(0).performClick();
        TestPlayer.waitFor(() -> tab.getView().findViewById(R.id.tv_details_title) != null);
        View details = tab.getView().findViewById(R.id.fr_artist_details);
        assertEquals("Beyoncé", ((TextView) details.findViewById(R.id.tv_details_title)).getText().toString());
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.rv_songs)).getAdapter().getItemCount());
        assertEquals(true, tab.onBackPressed());
    }

    @Test
    public void anEmptyLibraryShowsTheEmptyState() {
        // No files were written: the empty message and image show and the sort button is hidden.
        ArtistFragment tab = openArtistsTab();
        assertEquals(View.VISIBLE, tab.tvArtistNoArtist.getVisibility());
        assertEquals(View.GONE, tab.btnSortList.getVisibility());
        assertNotNull(tab.ivArtistNoArtist.getDrawable());
    }

    @Test
    public void storageGrantedAtTheAskLoadsTheLibraryAtOnce() throws Exception {
        writeSongs("Hello", "Adele", "25");
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Storage is denied before launch so the activity asks for it; granting it and replying
        // with two PERMISSION_GRANTED values (0) must start the load without a restart.
        shadowOf(app).denyPermissions(storage);
        ArtistFragment tab = openArtistsTab();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(storage);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        TestPlayer.waitFor(() -> activity.isLoadComplete && rows(tab).size() == 1);
        assertEquals(List.of("Adele | 1 track • 1 albums"), rows(tab));
        // The loading indicator must be hidden once the load completes.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_loading).getVisibility());
    }

    @Test
    public void aDrawerScanShowsTheNewLibraryAndCountsOnlyItsNewSongs() throws Exception {
        writeSongs("Hello", "Adele", "25", "Sorry", "Beyoncé", "Lemonade");
        File rock = new File(Environment.getExternalStorageDirectory(), "Music/Rock");
        // Jazz sits in the excluded Rock folder, so Queen never appears as an artist.
        AudioFiles.mp3(new File(rock, "Jazz.mp3"), 2, "Jazz", "Queen", "Jazz");
        ExcludedFolders.setExcludedFolders(app, List.of(rock.getPath()));
        ArtistFragment tab = openArtistsTab();
        TestPlayer.waitFor(() -> rows(tab).size() == 2);

        // Sorry is deleted and Halo by Muse is added; provider.scan re-indexes the files before
        // the drawer's scan action reads them.
        new File(Environment.getExternalStorageDirectory(), "Music/Sorry.mp3").delete();
        writeSongs("Halo", "Muse", "Drones");
        provider.scan();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.scan_musics, 0);
        // Beyoncé disappears with her only song, and Muse takes the second row.
        TestPlayer.waitFor(() -> rows(tab).get(1).startsWith("Muse"));
        assertEquals(List.of("Adele | 1 track • 1 albums", "Muse | 1 track • 1 albums"), rows(tab));
        // The toast is checked after 5 s of looper time. Its 3 matches Hello, Halo and the
        // excluded Jazz still on disk, and Halo is the one new song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Found 3 songs, including 1 new song", ShadowToast.getTextOfLatestToast());
    }
}
