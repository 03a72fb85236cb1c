/*
 * Builds the main pager's pages once, in the constructor, from the tab indexes the preferences
 * return, and skips indexes that createPage has no page for. pages and titles are parallel lists,
 * so one position indexes both.
 */
package com.belvavex.music.ui.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.ui.artist.list.ArtistFragment;
import com.belvavex.music.ui.playlist.list.PlaylistFragment;
import com.belvavex.music.ui.settings.SettingsFragment;
import com.belvavex.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/** The main screen's pages: the tabs of R.array.titles that Preferences.getTabs keeps and that have a page. */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Compared against the values from Preferences.getTabs; the same value indexes R.array.titles.
     */
    static final int TAB_ARTISTS = 2;
    static final int TAB_PLAYLISTS = 3;
    static final int TAB_SETTINGS = 4;

    private final List<Fragment> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * Kept for the activity to reach the settings page; null when the tabs leave it out.
     */
    private SettingsFragment settingsFragment;

    public MainPagerAdapter(FragmentManager manager, Context context) {
        super(manager);
        String[] names = context.getResources().getStringArray(R.array.titles);
        for (int tab : Preferences.getTabs(context)) {
            Fragment page = createPage(tab);
            if (page != null) {
                pages.add(page);
                // The title is looked up by tab index, not by page position, so a skipped tab
                // leaves no wrong title behind.
                titles.add(names[tab]);
            }
        }
    }

    private Fragment createPage(int tab) {
        if (tab == TAB_ARTISTS) {
            return ArtistFragment.newInstance();
        }
        if (tab == TAB_PLAYLISTS) {
            return PlaylistFragment.newInstance();
        }
        if (tab == TAB_SETTINGS) {
            settingsFragment = SettingsFragment.newInstance();
            return settingsFragment;
        }
        // Any other index has no page and is dropped in the constructor.
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the page object itself, so each page keeps one id for the adapter's
        // lifetime.
        return pages.get(position).hashCode();
    }

    public SettingsFragment getSettingsFragment() {
        return settingsFragment;
    }
}
