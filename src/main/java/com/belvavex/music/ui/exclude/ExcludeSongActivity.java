/*
 * Hosts the folder exclude/include screens: on start it adds an ExcludeFoldersFragment into
 * fr_exclude_folder and sets up a toolbar with a single save action. That action, the title and
 * the save icon always follow the active fragment. An IncludeFoldersFragment found in
 * fr_normal_folder takes priority over the exclude fragment. updateToolbarState runs on every
 * back-stack change and again once the menu exists, because saveItem stays null until then.
 * Leaving by Up or the back key resets the exclude fragment's folders after the pop.
 */
package com.belvavex.music.ui.exclude;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvavex.music.ui.base.BaseActivity;
import com.belvavex.music.ui.exclude.item.exclude.ExcludeFoldersFragment;
import com.belvavex.music.ui.exclude.item.include.IncludeFoldersFragment;
import com.belvavex.music.utils.FragmentUtils;
import com.belvavex.musicplayer.R;

import java.lang.reflect.Field;

public class ExcludeSongActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbarExcludeSongs;
    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(com.utility.R.id.container)
    View container;

    private Context activity;
    /**
     * Assigned in onCreateOptionsMenu; every writer checks it for null because back-stack
     * callbacks or fragments can call in before the menu is built.
     */
    private MenuItem saveItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bakaza_activity_exclude_songs);
        // Binding must follow setContentView, since the lookups search the inflated layout and
        // setupToolbar uses the bound toolbar right away.
        ButterKnife.bind(this);
        activity = this;
        setupToolbar();

    }

    private void setupToolbar() {
        setSupportActionBar(toolbarExcludeSongs);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Let a long toolbar title scroll as a marquee
        try {
            // Reads the title view through a field declared on the toolbar's runtime class; if
            // that field is missing or inaccessible, the catch leaves the default title styling.
            Field f = toolbarExcludeSongs.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView mTitleTextView = (TextView) f.get(toolbarExcludeSongs);
            mTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mTitleTextView.setFocusable(true);
            mTitleTextView.setFocusableInTouchMode(true);
            // A marquee only scrolls while its view is focused and selected; the repeat limit of
            // -1 makes it repeat without end.
            mTitleTextView.requestFocus();
            mTitleTextView.setSingleLine(true);
            mTitleTextView.setSelected(true);
            mTitleTextView.setMarqueeRepeatLimit(-1);
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }

        getSupportActionBar().setTitle(R.string.act_title_exclude_song);
        applyTheme(container);


        // Adds a new exclude-folders fragment to fr_exclude_folder under the tag FOLDER_EXCLUDE.
        FragmentUtils.addFragment(ExcludeFoldersFragment.newInstance(),
                false, "FOLDER_EXCLUDE"
                , getSupportFragmentManager(), R.id.fr_exclude_folder);

        // Each push or pop of the back stack re-derives the title and save item from whichever
        // fragment is now present.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateToolbarState);
    }

    /**
     * Checks the include fragment first and returns early, so the exclude branch cannot overwrite
     * its title. For example, an include fragment whose isEmptyState is true gives the include
     * title, the hide icon and a hidden save item.
     */
    private void updateToolbarState() {
        Fragment normalFolderFragment = getSupportFragmentManager().findFragmentById(R.id.fr_normal_folder);
        if (normalFolderFragment != null && normalFolderFragment instanceof IncludeFoldersFragment) {
            getSupportActionBar().setTitle(R.string.act_title_include_song);
            if (saveItem != null) {
                saveItem.setIcon(R.drawable.bakaza_ic_hide);
                saveItem.setVisible(!((IncludeFoldersFragment) normalFolderFragment).isEmptyState());
            }
            return;
        }

        final Fragment excludeFolderFragment = getSupportFragmentManager().findFragmentById(R.id.fr_exclude_folder);
        if (excludeFolderFragment != null && excludeFolderFragment instanceof ExcludeFoldersFragment) {
            getSupportActionBar().setTitle(R.string.act_title_exclude_song);
            if (saveItem != null) {
                saveItem.setIcon(R.drawable.bakaza_ic_show);
                saveItem.setVisible(!((ExcludeFoldersFragment) excludeFolderFragment).isEmptyState());
            }
        }

    }

    /**
     * Lets a fragment hide or show save directly; before the menu exists the call does nothing.
     */
    public void setSaveItemHidden(boolean isHidden) {
        if (saveItem != null) {
            saveItem.setVisible(!isHidden);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bakaza_menu_include_exclude, menu);
        saveItem = menu.findItem(R.id.action_save);
        // Back-stack changes before this point found saveItem null, so the state is applied once
        // here.
        updateToolbarState();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Uses the same priority as updateToolbarState, so save reaches the fragment whose title
        // is showing.
        if (item.getItemId() == R.id.action_save) {
            Fragment normalFolderFragment = getSupportFragmentManager().findFragmentById(R.id.fr_normal_folder);
            if (normalFolderFragment != null && normalFolderFragment instanceof IncludeFoldersFragment) {
                ((IncludeFoldersFragment) normalFolderFragment).saveChanges();
                return true;
            }
            Fragment excludeFolderFragment = getSupportFragmentManager().findFragmentById(R.id.fr_exclude_folder);
            if (excludeFolderFragment != null && excludeFolderFragment instanceof ExcludeFoldersFragment) {
                ((ExcludeFoldersFragment) excludeFolderFragment).saveChanges();
                return true;
            }
        }

        // Any other item, or save with neither fragment present, falls through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handled as a back press, and the reset comes after the pop so it acts on the
        // fragment left showing.
        onBackPressed();
        resetExcludeFragment();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void loadBottomBanner() {
        // Base-class hook that places the banner in the bottom strip.
        showBanner(llBannerBottom);
    }

    /**
     * Does nothing unless an ExcludeFoldersFragment occupies fr_exclude_folder.
     */
    public void resetExcludeFragment() {
        Fragment excludeFragment = getSupportFragmentManager().findFragmentById(R.id.fr_exclude_folder);
        if (excludeFragment != null && excludeFragment instanceof ExcludeFoldersFragment) {
            ((ExcludeFoldersFragment) excludeFragment).resetFolders();
        }
    }

    @Override
    public void onBackPressed() {
        // The super call comes first, so the fragment pop has already happened when the reset
        // runs.
        super.onBackPressed();
        resetExcludeFragment();
    }

}
