/*
 * Shows the artist library as a vertical list with pull-to-refresh, an inline search box, a sort
 * menu, an empty-state image that can give way to an ad, and a child pane for one artist's
 * details. Loading, sorting and filtering all happen in ArtistPresenter, which calls back into
 * showArtists. The fragment forwards taps, pulls and keystrokes to the presenter and redraws from
 * what comes back. The artists field is the one backing list handed to the adapter, and it is
 * refilled in place on every result. The presenter is built in onCreate before any view exists,
 * and the typed search text is saved with the instance state and replayed when the view is
 * rebuilt.
 */
package com.belvavex.music.ui.artist.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.belvavex.music.AppConfig;
import com.belvavex.music.data.models.Artist;
import com.belvavex.music.scanner.ArtistSortMenu;
import com.belvavex.music.ui.artist.details.ArtistDetailsFragment;
import com.belvavex.music.ui.base.BaseFragment;
import com.belvavex.music.utils.AdSlots;
import com.belvavex.music.utils.FragmentUtils;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.musicplayer.R;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class ArtistFragment extends BaseFragment implements ArtistListView {
    private Unbinder unbinder;
    private Context context;
    private ArtistPresenter presenter;
    /**
     * The details pane opened last, or null once back is pressed; refreshAds hands ad refreshes to
     * it while it is attached.
     */
    private ArtistDetailsFragment detailsFragment;
    private ArtistAdapter adapter;
    /**
     * Backing list given to the adapter in setupViews; showArtists refills this same object
     * instead of assigning a new one.
     */
    private List<Artist> artists = new ArrayList<>();
    private ArtistSortMenu sortMenu;
    /**
     * Latest text from the search box's text watcher; while it is non-empty, showArtists leaves
     * the title and hint without a count.
     */
    private String searchText = "";

    @BindView(R.id.rv_artists)
    RecyclerView rvArtists;

    @BindView(R.id.swipe_refresh_artists)
    SwipeRefreshLayout swipeRefreshArtists;

    @BindView(R.id.iv_no_data)
    ImageView ivArtistNoArtist;

    @BindView(R.id.tv_no_data)
    TextView tvArtistNoArtist;

    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyArtist;

    @BindView(R.id.ib_song_search)
    ImageView ibArtistSearch;

    @BindView(R.id.txt_search_title)
    TextView tvArtistSearchTitle;

    @BindView(R.id.actv_song_search_track)
    AutoCompleteTextView actvArtistSearch;

    @BindView(R.id.rl_song_search)
    RelativeLayout rlArtistSearch;

    @BindView(R.id.box_search)
    View boxArtistSearch;

    @BindView(R.id.btn_sort_list)
    View btnSortList;

    /**
     * The arguments bundle is empty, so getArguments returns a non-null bundle with no entries.
     */
    public static ArtistFragment newInstance() {
        Bundle args = new Bundle();
        ArtistFragment fragment = new ArtistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presenter and sort menu are created once per fragment instance, ahead of onCreateView,
        // so setupViews can call the presenter as soon as the views are bound.
        context = getContext();
        presenter = new ArtistPresenter(context);
        presenter.attachView(this);
        sortMenu = new ArtistSortMenu(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bakaza_fragment_artists, container, false);
        // Every @BindView field is null until this bind call, and null again after unbinder.unbind
        // in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        ivArtistNoArtist.setImageResource(R.drawable.bakaza_ic_no_artist);
        tvArtistNoArtist.setText(R.string.tab_artist_no_artist);

        // Replays a saved query: setText fires the text watcher, which stores searchText and
        // forwards it to the presenter, and onArtistsSearch then toggles the search box. The
        // presenter ignores the query if it has no artists yet.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("searchText"))) {
            actvArtistSearch.setText(savedInstanceState.getString("searchText"));
            onArtistsSearch();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the key that onCreateView reads back; an empty string means no search is
        // replayed.
        outState.putString("searchText", actvArtistSearch.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound the views, which setupViews needs; any replayed search
        // has already been sent by then.
        setupViews();
    }

    private void setupViews() {
        tvArtistSearchTitle.setText(R.string.title_search_artists);
        actvArtistSearch.setHint(R.string.title_search_artists);
        adapter = new ArtistAdapter(context, artists, this);
        rvArtists.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvArtists.setAdapter(adapter);
        // Starts the first load; its result arrives later on the main thread through showArtists.
        presenter.loadArtists();

        // A pull re-runs the full load, and showArtists stops the spinner. A pull during a running
        // load is ignored by the presenter, and the running load's result stops the spinner
        // instead.
        swipeRefreshArtists.setOnRefreshListener(() -> presenter.loadArtists());

        setupSearch();
    }

    private void setupSearch() {
        // A search reopened by onCreateView stays in search mode.
        ImageUtils.setSearchMode(getActivity(), rlArtistSearch.getVisibility() == View.VISIBLE);
        // SRC_IN with white replaces the input background's own colours with white while keeping
        // its shape.
        actvArtistSearch.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        actvArtistSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Several keyboard action keys count as submit. The query goes through the same
            // debounced presenter search the text watcher uses, so pressing one right after typing
            // does not skip the 300 ms wait.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEND) {
                performSearch(actvArtistSearch.getText().toString());
                UtilsLib.showOrHideKeyboard(getActivity(), false);
                // Focus is taken back 200 ms later, after the keyboard is hidden; the Handler
                // posts to the looper of the thread running this listener, which is the main
                // thread.
                new Handler().postDelayed(()-> actvArtistSearch.requestFocus(),200);
            }
            // Returning false leaves the action unconsumed, so the widget's default handling for
            // it still runs.
            return false;
        });
    }

    private void performSearch(String query) {
        presenter.search(query);
    }

    /**
     * Switches the sort button, message, image and ad container together; switching the empty
     * state on also asks for an ad to fill the container.
     */
    private void setEmptyState(boolean emptyState) {
        if (emptyState) {
            btnSortList.setVisibility(View.GONE);
            tvArtistNoArtist.setVisibility(View.VISIBLE);
            ivArtistNoArtist.setVisibility(View.VISIBLE);
            llAdsContainerEmptyArtist.setVisibility(View.VISIBLE);
            refreshAds();
        } else {
            btnSortList.setVisibility(View.VISIBLE);
            tvArtistNoArtist.setVisibility(View.GONE);
            ivArtistNoArtist.setVisibility(View.GONE);
            llAdsContainerEmptyArtist.setVisibility(View.GONE);
        }
    }

    /**
     * Decided from the shared list's current size.
     */
    private void updateEmptyState() {
        if (artists.isEmpty()) {
            setEmptyState(true);
        } else {
            setEmptyState(false);
        }
    }

    @Override
    public void refreshAds() {
        // The base refresh runs first, and the try block turns any failure from the ad slot or
        // views into a printed stack trace.
        super.refreshAds();
        try {
            if (AppConfig.adsEnabled && isVisible()) {
                // While a details pane is attached, ad refreshes go to it and the empty-list ad is
                // left alone.
                if (detailsFragment != null && detailsFragment.isAdded()) {
                    detailsFragment.refreshAds();
                } else if (artists.isEmpty()) {
                    // Show the loaded ad in place of the empty-list image
                    if (AdSlots.tertiaryAdSlot != null && AdSlots.tertiaryAdSlot.getAdView() != null &&
                            AdSlots.tertiaryAdSlot.getAdView().getVisibility() == View.VISIBLE) {
                        ivArtistNoArtist.setVisibility(View.GONE);
                        AdSlots.tertiaryAdSlot.addToContainer(llAdsContainerEmptyArtist);
                    } else {
                        // Without a visible ad the placeholder image is shown again, undoing an
                        // earlier swap.
                        ivArtistNoArtist.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showArtists(List<Artist> artists) {
        // Any result ends a pull-to-refresh, including an empty or filtered one.
        if (swipeRefreshArtists.isRefreshing()) {
            swipeRefreshArtists.setRefreshing(false);
        }

        // A null list is treated as empty.
        this.artists.clear();
        if (artists != null) {
            this.artists.addAll(artists);
        }

        adapter.notifyDataSetChanged();

        // With no artists the title carries no count; while a search is active, the title and hint
        // keep whatever they showed before.
        if (this.artists.isEmpty()) {
            if (TextUtils.isEmpty(searchText)) {
                tvArtistSearchTitle.setText(R.string.title_search_artists);
                actvArtistSearch.setHint(R.string.title_search_artists);
            }
            setEmptyState(true);
        } else {
            if (TextUtils.isEmpty(searchText)) {
                // Without an active search the count is appended; for example, 12 artists give the
                // title text followed by " (12)". A filtered result never changes the count.
                tvArtistSearchTitle.setText(context.getString(R.string.title_search_artists) + " (" + this.artists.size() + ")");
                actvArtistSearch.setHint(context.getString(R.string.title_search_artists) + " (" + this.artists.size() + ")");
            }
            // The list is non-empty on this branch, so this hides the empty state.
            updateEmptyState();
        }

    }

    @OnClick(R.id.btn_sort_list)
    void sortListArtist() {
        sortMenu.show(btnSortList, "ARTIST");
    }

    @Override
    public void openArtistDetails(Artist artist) {
        // Kept in a field so refreshAds and onBackPressed can reach the open pane; opening another
        // artist replaces the reference.
        detailsFragment = ArtistDetailsFragment.newInstance(artist);
        // Added through the child fragment manager into the container inside this fragment's own
        // layout, under the tag given here.
        FragmentUtils.addFragment(detailsFragment, true, "ARTIST_DETAILS", getChildFragmentManager(),
                R.id.fr_artist_details);
    }

    @OnClick(R.id.btn_clear_search_text)
    void onClearArtistSearch() {
        // Clearing takes two steps. A tap while text is present empties the box, which fires the
        // text watcher with an empty query that matches every artist. A tap on an empty box closes
        // search and makes the search icon clickable again.
        if (actvArtistSearch.getText() == null || actvArtistSearch.getText().toString().isEmpty()) {
            this.tvArtistSearchTitle.setVisibility(View.VISIBLE);
            this.rlArtistSearch.setVisibility(View.GONE);
            this.ibArtistSearch.setClickable(true);
            ImageUtils.setSearchMode(getActivity(), false);
        } else {
            actvArtistSearch.setText(null);
        }
    }

    @OnClick({R.id.ib_song_search, R.id.txt_search_title})
    void onArtistsSearch() {
        // Opening hides the title and makes the icon unclickable, so neither click target can fire
        // again until onClearArtistSearch closes the box.
        if (this.rlArtistSearch.getVisibility() == View.GONE) {
            this.rlArtistSearch.setVisibility(View.VISIBLE);
            this.actvArtistSearch.requestFocus();
            ImageUtils.setSearchMode(getActivity(), true);
            this.tvArtistSearchTitle.setVisibility(View.GONE);
            this.ibArtistSearch.setClickable(false);
        } else {
            this.rlArtistSearch.setVisibility(View.GONE);
            this.tvArtistSearchTitle.setVisibility(View.VISIBLE);
            ImageUtils.setSearchMode(getActivity(), false);
        }
    }

    @OnTextChanged(R.id.actv_song_search_track)
    void onArtistsTextChanged(CharSequence text, int start, int before, int count) {
        // Fires on every edit, including the setText calls in onCreateView and
        // onClearArtistSearch; the presenter's debounce keeps only the last value after 300 ms of
        // quiet.
        searchText = text.toString();
        performSearch(text.toString());
    }

    @Override
    public synchronized boolean onBackPressed() {
        // The details pane is stopped and forgotten before the base class handles back, so
        // refreshAds no longer delegates to it.
        if (detailsFragment != null) {
            detailsFragment.onStop();
            detailsFragment = null;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every bound view field, so no view may be touched after this;
        // presenter.onDestroy then unregisters the presenter from the event bus.
        unbinder.unbind();
        presenter.onDestroy();
    }
}
