/*
 * Runs the playlist tab: it shows playlists delivered by PlaylistPresenter through a sectioned
 * PlaylistAdapter, filters them with a collapsible search bar, and opens a playlist's details in a
 * child fragment. The presenter is created and attached in onCreate, re-attached for each new view
 * and detached in onDestroyView, while views bound in onCreateView are usable only until that
 * unbind. The adapter shares this fragment's playlists list, so showPlaylists refills it in place.
 * Buttons on MainActivity's floating menu add playlists and toggle smart playlists, and that menu
 * is hidden while details are open.
 */
package com.belvavex.music.ui.playlist.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvavex.music.AppConfig;
import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.scanner.ArtistSortMenu;
import com.belvavex.music.data.models.Playlist;
import com.belvavex.music.ui.base.BaseFragment;
import com.belvavex.music.ui.main.MainActivity;
import com.belvavex.music.ui.playlist.details.PlaylistDetailsFragment;
import com.belvavex.music.utils.AdSlots;
import com.belvavex.music.utils.FragmentUtils;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.musicplayer.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends BaseFragment implements PlaylistView {


  @BindView(R.id.swipe_refresh_playlist)
  SwipeRefreshLayout swipeRefreshPlaylist;
  @BindView(R.id.rv_playlist)
  RecyclerView rvPlaylist;
  @BindView(R.id.btn_sort_list)
  View btnSortList;
  @BindView(R.id.iv_no_data)
  ImageView ivPlaylistNoPlaylist;
  @BindView(R.id.tv_no_data)
  TextView tvPlaylistNoPlaylist;
  @BindView(R.id.ll_ads_container_empty)
  LinearLayout llAdsContainerEmptyPlaylist;
  @BindView(R.id.ib_song_search)
  ImageView ibPlayListSearch;
  @BindView(R.id.txt_search_title)
  TextView tvPlayListSearchTitle;
  @BindView(R.id.rl_song_search)
  RelativeLayout rlPlayListSearch;
  @BindView(R.id.box_search)
  View boxPlayListSearch;
  @BindView(R.id.actv_song_search_track)
  AutoCompleteTextView actvPlayListSearch;

  private PlaylistAdapter adapter;
  private PlaylistPresenter presenter;
  private Unbinder unbinder;
  private Context context;
  private ArtistSortMenu sortHelper;
  /**
   * Set when a playlist is opened and cleared on back; refreshAds forwards to it while it is
   * added.
   */
  private PlaylistDetailsFragment detailsFragment;

  private FloatingActionMenu fabMenu;
  private MaterialDialog addPlaylistDialog;

  /**
   * Handed to the adapter as its backing list, so this reference must not be reassigned.
   */
  private List<Playlist> playlists = new ArrayList<>();
  private View rootView;

  /**
   * Last text typed in the search box; while it is non-empty, showPlaylists leaves the search
   * title and hint untouched.
   */
  private String searchQuery = "";

  public static PlaylistFragment newInstance() {
    Bundle args = new Bundle();
    PlaylistFragment fragment = new PlaylistFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.context = getContext();
    presenter = new PlaylistPresenter(context);
    presenter.attachView(this);

    sortHelper = new ArtistSortMenu(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.bakaza_fragment_playlist, container, false);
    unbinder = ButterKnife.bind(this, rootView);
    // A view made again without a new onCreate delivers to the presenter again.
    presenter.attachView(this);

    ivPlaylistNoPlaylist.setImageResource(R.drawable.bakaza_ic_no_playlist);
    tvPlaylistNoPlaylist.setText(R.string.tab_playlist_no_playlist);

    // The floating menu belongs to MainActivity, so its buttons are wired only when hosted there.
    if (isAdded() && getActivity() instanceof MainActivity) {
      fabMenu = ((MainActivity) getActivity()).fabCreatePlaylist;
      fabMenu.findViewById(R.id.fab_add_playlist).setOnClickListener(v -> {
        showAddPlaylistDialog();
        fabMenu.close(true);
      });

      // The smart-playlist icon mirrors the stored preference: the hide icon while smart playlists
      // are shown, the show icon otherwise.
      if (Preferences.isSmartPlaylistShown(context)) {
        ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist))
            .setImageResource(R.drawable.bakaza_ic_hide_playlist);
      } else {
        ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist))
            .setImageResource(R.drawable.bakaza_ic_show_playlist);
      }

      fabMenu.findViewById(R.id.fab_smart_playlist).setOnClickListener(v -> {
        if (Preferences.isSmartPlaylistShown(context)) {
          Preferences.hideSmartPlaylist(context);
          ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist))
              .setImageResource(R.drawable.bakaza_ic_show_playlist);
        } else {
          Preferences.showSmartPlaylist(context);
          ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist))
              .setImageResource(R.drawable.bakaza_ic_hide_playlist);
        }
        // The preference change alone does not touch the adapter; the reload is what refreshes the
        // list.
        presenter.loadPlaylists();
        fabMenu.close(true);
      });
    }

    // Setting the restored text also fires the bound text-changed handler, which records the query
    // and searches; onPlayListSearch then toggles the search bar, opening it if hidden.
    if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("searchText"))) {
      actvPlayListSearch.setText(savedInstanceState.getString("searchText"));
      onPlayListSearch();
    }

    return rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Without a view, as when the fragment sits detached, there is no search text to keep.
    if (actvPlayListSearch != null) {
      outState.putString("searchText", actvPlayListSearch.getText().toString());
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void setUserVisibleHint(boolean visible) {
    super.setUserVisibleHint(visible);
    if (fabMenu != null) {
      // The shared floating menu is hidden whenever this tab is not visible, and shown again only
      // if no details fragment occupies the child container.
      if (!visible) {
        fabMenu.setVisibility(View.GONE);
      } else {
        if (getChildFragmentManager().findFragmentById(R.id.fr_playlist_details) == null) {
          fabMenu.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupViews();
  }

  private void setupViews() {
    tvPlayListSearchTitle.setText(R.string.title_search_playlist);
    actvPlayListSearch.setHint(R.string.title_search_playlist);

    // The adapter gets this fragment's own list and this fragment as click listener; the first
    // load and every pull-to-refresh ask the presenter, whose results return through
    // showPlaylists.
    adapter = new PlaylistAdapter(context, playlists, this);
    rvPlaylist.setLayoutManager(new LinearLayoutManager(context,
        LinearLayoutManager.VERTICAL, false));
    rvPlaylist.setAdapter(adapter);
    swipeRefreshPlaylist.setOnRefreshListener(() -> {
      presenter.loadPlaylists();
    });

    presenter.loadPlaylists();

    setupSearchBar();
  }

  private void setupSearchBar() {
    ImageUtils.setSearchMode(getActivity(), false);
    actvPlayListSearch.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);

    actvPlayListSearch.setOnEditorActionListener((v, actionId, event) -> {
      // Any of these keyboard actions runs the search, hides the keyboard and, after 200 ms, puts
      // focus back into the box; returning false leaves the action unconsumed.
      if (actionId == EditorInfo.IME_ACTION_DONE
          || actionId == EditorInfo.IME_ACTION_NEXT
          || actionId == EditorInfo.IME_ACTION_SEARCH
          || actionId == EditorInfo.IME_ACTION_SEND
          || actionId == EditorInfo.IME_ACTION_GO) {
        searchPlaylists(actvPlayListSearch.getText().toString());
        UtilsLib.showOrHideKeyboard(getActivity(), false);
        new Handler().postDelayed(() -> actvPlayListSearch.requestFocus(), 200);
      }
      return false;
    });
  }

  private void searchPlaylists(String q) {
    presenter.search(q);
  }

  /**
   * The empty state hides the sort button and shows the no-data image, text and ad container; the
   * non-empty state reverses all four.
   */
  private void updateEmptyState(boolean isEmpty) {
    if (isEmpty) {
      btnSortList.setVisibility(View.GONE);
      tvPlaylistNoPlaylist.setVisibility(View.VISIBLE);
      ivPlaylistNoPlaylist.setVisibility(View.VISIBLE);
      llAdsContainerEmptyPlaylist.setVisibility(View.VISIBLE);

      // Calling refreshAds() puts an ad into the empty-state container if one is available.
      refreshAds();
    } else {
      btnSortList.setVisibility(View.VISIBLE);
      tvPlaylistNoPlaylist.setVisibility(View.GONE);
      ivPlaylistNoPlaylist.setVisibility(View.GONE);
      llAdsContainerEmptyPlaylist.setVisibility(View.GONE);
    }
  }

  @Override
  public void refreshAds() {
    super.refreshAds();
    try {
      // With ads enabled and the fragment visible, an open details fragment takes over the
      // refresh; otherwise an ad is placed only when the list is empty.
      if (AppConfig.adsEnabled && isVisible()) {
        if (detailsFragment != null && detailsFragment.isAdded()) {
          detailsFragment.refreshAds();
        } else {
          // The container is null-checked because bound views are cleared when onDestroyView()
          // unbinds.
          if (playlists.isEmpty() && llAdsContainerEmptyPlaylist != null) {
            try {
              // The tertiary slot's ad goes into the container only when its ad view is visible,
              // and the no-data image is hidden in its place; otherwise the image stays.
              if (AdSlots.tertiaryAdSlot != null && AdSlots.tertiaryAdSlot.getAdView() != null
                  && AdSlots.tertiaryAdSlot.getAdView().getVisibility() == View.VISIBLE) {
                ivPlaylistNoPlaylist.setVisibility(View.GONE);
                AdSlots.tertiaryAdSlot.addToContainer(llAdsContainerEmptyPlaylist);
              } else {
                ivPlaylistNoPlaylist.setVisibility(View.VISIBLE);
              }
            } catch (Exception exception) {
              exception.printStackTrace();
            }
          }
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  @Override
  public void showPlaylists(List<Playlist> playlists) {
    // Every load ends here, so the pull-to-refresh spinner is stopped first.
    if (swipeRefreshPlaylist.isRefreshing()) {
      swipeRefreshPlaylist.setRefreshing(false);
    }

    // Cleared and refilled in place because the adapter holds this same list; a null or empty
    // result leaves it empty and switches to the empty state.
    this.playlists.clear();
    if (playlists != null && !playlists.isEmpty()) {
      this.playlists.addAll(playlists);
    }

    refreshRecyclerView(rvPlaylist, adapter);

    if (this.playlists.isEmpty()) {
      tvPlayListSearchTitle.setText(R.string.title_search_playlist);
      actvPlayListSearch.setHint(R.string.title_search_playlist);
      updateEmptyState(true);
    } else {
      updateEmptyState(false);
      // The count suffix is written only without an active query; for example, 7 playlists give
      // the search title followed by (7).
      if (TextUtils.isEmpty(searchQuery)) {
        tvPlayListSearchTitle.setText(context.getString(R.string.title_search_playlist) + " (" + this.playlists.size() + ")");
        actvPlayListSearch.setHint(context.getString(R.string.title_search_playlist) + " (" + this.playlists.size() + ")");
      }
    }
  }

  @Override
  public void onPlaylistClick(Playlist playlist) {
    // The details fragment is keyed by playlist id and added to the back stack under
    // PLAYLIST_DETAILS in the child container.
    detailsFragment = PlaylistDetailsFragment.newInstance(playlist.getId());
    // The FAB is hidden while details are open. setUserVisibleHint only restores it when the
    // details container is empty.
    fabMenu.setVisibility(View.GONE);

    FragmentUtils.replaceFragment(detailsFragment, true, "PLAYLIST_DETAILS", getChildFragmentManager(), R.id.fr_playlist_details);
  }

  @OnClick(R.id.btn_sort_list)
  void sortListPlayList() {
    sortHelper.show(btnSortList, "PLAYLIST");
  }

  void showAddPlaylistDialog() {
    // A dialog already on screen blocks a second one, so repeated taps do not stack dialogs.
    if (addPlaylistDialog != null && addPlaylistDialog.isShowing()) return;

    // autoDismiss is off so the dialog stays open when validation fails; the input callback is
    // empty because onPositive reads the text directly.
    addPlaylistDialog = new MaterialDialog.Builder(context)
        .title(R.string.add_new_playlist_title)
        .autoDismiss(false)
        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        .input(context.getString(R.string.add_new_playlist_hint), "", (dialog, input) -> {
        })
        .negativeText(R.string.msg_cancel)
        .onNegative((dialog, which) -> {
          UtilsLib.hideKeyboard(context, dialog.getInputEditText());
          dialog.dismiss();
        })
        .positiveText(R.string.msg_add)
        .canceledOnTouchOutside(false)
        .onPositive((dialog, which) -> {
          // The name is trimmed first, so whitespace-only input counts as empty; names the
          // presenter reports as existing are refused with a toast and the dialog stays open.
          String playlistName = dialog.getInputEditText().getText().toString().trim();
          if (playlistName.isEmpty()) {
            ImageUtils.showToast(context, R.string.msg_playlist_name_empty);
            return;
          }
          if (presenter.isPlaylistNameExist(playlistName)) {
            ImageUtils.showToast(context, R.string.msg_playlist_name_exist);
            return;
          }
          presenter.createPlaylist(playlistName);
          dialog.dismiss();
        })
        .build();

    // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to a full-screen editor, as it can
    // in landscape.
    addPlaylistDialog.getInputEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    addPlaylistDialog.show();
  }

  @OnClick(R.id.btn_song_search_clear)
  void onCleaPlayListSearch() {

    // A first tap on clear empties the text, which re-runs the search with an empty query through
    // the text-changed handler; a tap on an already empty box closes the search bar and restores
    // the title.
    if (actvPlayListSearch.getText() == null || actvPlayListSearch.getText().toString().isEmpty()) {

      tvPlayListSearchTitle.setVisibility(View.VISIBLE);
      rlPlayListSearch.setVisibility(View.GONE);
      ibPlayListSearch.setClickable(true);

      ImageUtils.setSearchMode(getActivity(), false);
    } else {
      actvPlayListSearch.setText(null);
    }

  }

  @OnClick({R.id.ib_song_search, R.id.box_search})
  void onPlayListSearch() {
    // Opening focuses the box, enters search mode and makes the search icon unclickable; closing
    // restores the title and leaves search mode.
    if (rlPlayListSearch.getVisibility() == View.GONE) {

      rlPlayListSearch.setVisibility(View.VISIBLE);
      actvPlayListSearch.requestFocus();
      ImageUtils.setSearchMode(getActivity(), true);

      tvPlayListSearchTitle.setVisibility(View.GONE);
      ibPlayListSearch.setClickable(false);
    } else {
      rlPlayListSearch.setVisibility(View.GONE);
      tvPlayListSearchTitle.setVisibility(View.VISIBLE);
      ImageUtils.setSearchMode(getActivity(), false);
    }
  }

  @OnTextChanged(R.id.actv_song_search_track)
  void onPlayListTextChanged(CharSequence s, int start, int before, int count) {
    // Every text change records the query and searches at once, with no delay.
    searchQuery = s.toString();
    searchPlaylists(s.toString());
  }

  @Override
  public synchronized boolean onBackPressed() {
    // The details fragment is stopped and forgotten so refreshAds no longer forwards to it, then
    // the base class handles the back press.
    if (detailsFragment != null) {
      detailsFragment.onStop();
      detailsFragment = null;
    }
    return super.onBackPressed();
  }

  @Override
  public void onDestroyView() {
    // Unbinding clears the bound views; the presenter is then detached since the views it updates
    // through showPlaylists are gone.
    super.onDestroyView();
    unbinder.unbind();
    presenter.detachView();
  }
}
