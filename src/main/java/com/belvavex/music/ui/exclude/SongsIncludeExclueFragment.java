/*
 * Dialog fragment that lists the songs of the folder passed as the "folder" argument. onCreateView
 * binds views and shows the folder name in the title. onViewCreated builds the adapter over the
 * songs list and loads it: loadSongs re-finds the folder by path, queries its songs in the
 * preferred sort, and showSongs refills the list and toggles the empty view. While resumed it is
 * registered as a media-change listener. Song updates reload the list, while folder, album,
 * artist, playlist and genre updates only redraw the existing rows.
 */
package com.belvavex.music.ui.exclude;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belvavex.music.AppConfig;
import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.data.models.Folder;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.pservices.listeners.MediaChangeListener;
import com.belvavex.music.ui.base.BaseActivity;
import com.belvavex.music.ui.songs.SongAdapter;
import com.belvavex.music.ui.theme.ThemeColors;
import com.belvavex.music.ui.theme.ThemeManager;
import com.belvavex.music.utils.AdSlots;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SongsIncludeExclueFragment extends DialogFragment implements MediaChangeListener {


    @BindView(R.id.tv_title_dialog_song_in_folder)
    TextView tvTitleDialogSongInFolder;

    @BindView(R.id.rv_songs)
    RecyclerView rvSongs;

    @BindView(R.id.iv_no_data)
    ImageView ivSongNoSong;

    @BindView(R.id.tv_no_data)
    TextView tvSongNoSong;

    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;

    private SongAdapter adapter;
    /**
     * Handed to the adapter at setup and afterwards only cleared and refilled, never reassigned.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    /**
     * Theme last painted; applyTheme skips the work when the current theme equals it.
     */
    private ThemeColors lastTheme;
    private Context context;
    private Unbinder unbinder;
    private Folder folder;

    public static SongsIncludeExclueFragment newInstance(Folder folder) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", folder);
        SongsIncludeExclueFragment fragment = new SongsIncludeExclueFragment();
        // Theme 0 keeps the default dialog theme for the no-title style.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        // Full width, height fits the content. getDialog() is null when the fragment is not shown
        // as a dialog.
        if (dialog != null) dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bakaza_fragment_include_exclude_detail_songs, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        ivSongNoSong.setImageResource(R.drawable.bakaza_ic_no_song);
        tvSongNoSong.setText(R.string.tab_song_no_song);

        // Must be set before applyTheme and setupRecyclerView, which both use it.
        context = getActivity();

        // The argument is only present when the fragment is built through newInstance; without it
        // folder is null and the next line throws.
        folder = getArguments().getParcelable("folder");

        // A folder named Music gives the title string followed by " 'Music'".
        tvTitleDialogSongInFolder.setText(getString(R.string.s_dialog_song_detail_title) + " '" + folder.getName() + "'");
        tvTitleDialogSongInFolder.setSelected(true);
        applyTheme(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before loadSongs, since showSongs calls notifyDataSetChanged on
        // it.
        setupRecyclerView();

        loadSongs();
    }

    public void loadSongs() {
        // A scan saves the folders anew, so the folder's row is found again by its path.
        for (Folder current : DataManager.getInstance().getDaoHelper().getFolderList()) {
            // If no row matches, the argument's folder and its id are kept; if several match, the
            // last one wins.
            if (current.getPath().equals(folder.getPath())) folder = current;
        }
        // Sort field and direction come from the stored song-sort preferences.
        List<Song> songs = DataManager.getInstance().getDaoHelper().
                getSongListInFolder(folder.getId(), Preferences.getSongSort(context), Preferences.isSongSortAscending(context));
        showSongs(songs);
    }

    private void setupRecyclerView() {
        adapter = new SongAdapter(context, songs, null);
        rvSongs.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvSongs.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // Paired with the removal in onPause. The reload catches updates that arrived while
        // paused.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addMediaChangeListener(this);
            loadSongs();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeMediaChangeListener(this);
        }
    }

    public void updateEmptyState() {
        try {
            // Acts only when ads are on, the list is empty and the fragment is visible. A visible
            // tertiary ad view is moved into the empty container and replaces the image; otherwise
            // the image shows. Any exception is printed and swallowed.
            if (AppConfig.adsEnabled && songs.isEmpty() && isVisible()) {
                if (AdSlots.tertiaryAdSlot != null && AdSlots.tertiaryAdSlot.getAdView() != null && AdSlots.tertiaryAdSlot.getAdView().getVisibility() == View.VISIBLE) {
                    AdSlots.tertiaryAdSlot.addToContainer(llAdsContainerEmptySong);
                    ivSongNoSong.setVisibility(View.GONE);
                } else {
                    ivSongNoSong.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing first makes all three views visible, then updateEmptyState may hide the image in
     * favour of an ad.
     */
    private void setEmptyViewVisible(boolean visible) {
        if (visible) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            updateEmptyState();
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
    }

    /**
     * Null input is treated as an empty list. For example, showSongs(null) leaves songs empty, so
     * the empty view is shown.
     */
    public void showSongs(List<Song> data) {
        songs.clear();
        if (data != null) {
            songs.addAll(data);
        }
        adapter.notifyDataSetChanged();

        setEmptyViewVisible(songs.isEmpty());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound view fields are null until the view is created again.
        unbinder.unbind();
    }

    protected void applyTheme(View rootView) {
        final ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
        // If rootView is null, lastTheme stays unchanged, so a later call still paints.
        if (lastTheme != null && theme.equals(lastTheme)) {
            return;
        }

        if (rootView != null) {
            Drawable drawable = ImageUtils.createGradientDrawable(context, theme.startColor, theme.endColor);
            lastTheme = theme;
            rootView.setBackground(drawable);
        }
    }

    /**
     * Scan start and finish need no action here; the list reloads only in onSongsUpdated.
     */
    @Override
    public void onMediaScanStarted() {

    }

    @Override
    public void onMediaScanFinished() {

    }

    @Override
    public void onSongsUpdated() {
        loadSongs();
    }

    /**
     * These updates redraw the current rows without querying the folder again.
     */
    @Override
    public void onFoldersUpdated() {
        refreshAdapter();
    }

    @Override
    public void onAlbumsUpdated() {
        refreshAdapter();
    }

    @Override
    public void onArtistsUpdated() {
        refreshAdapter();
    }

    @Override
    public void onPlaylistsUpdated() {
        refreshAdapter();
    }

    @Override
    public void onGenresUpdated() {
        refreshAdapter();
    }

    /**
     * The adapter is null until setupRecyclerView has run.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
