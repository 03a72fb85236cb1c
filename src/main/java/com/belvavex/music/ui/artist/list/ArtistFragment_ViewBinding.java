/*
 * Connects ArtistFragment to its inflated layout. The constructor looks up each bound view by id,
 * stores it in the fragment's field, and installs listeners that call the fragment's annotated
 * handlers. The views that carry listeners are also kept here, so unbind can detach those
 * listeners and null the fragment's view fields. The fragment holds this binding as the Unbinder
 * returned by ButterKnife.bind and calls unbind in onDestroyView.
 */
package com.belvavex.music.ui.artist.list;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvavex.music.ui.base.BaseFragment_ViewBinding;
import com.belvavex.musicplayer.R;

public class ArtistFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set to null by unbind and checked there, so a second unbind throws instead of running twice.
   */
  private ArtistFragment fragment;

  /**
   * Each view that gets a listener is kept in its own field, so unbind can remove exactly the
   * listeners added here.
   */
  private View searchTitleView;

  private View searchInputView;

  private TextWatcher searchTextWatcher;

  private View searchButton;

  private View sortButton;

  private View clearSearchButton;

  public ArtistFragment_ViewBinding(final ArtistFragment fragment, View source) {
    super(fragment, source);

    this.fragment = fragment;

    View view;
    // A missing id or a wrong view type throws at once, and the quoted text names the field in
    // that error, so a layout that no longer matches fails as soon as the view is created.
    fragment.rvArtists = Utils.findRequiredViewAsType(source, R.id.rv_artists, "field 'rvArtists'", RecyclerView.class);
    fragment.swipeRefreshArtists = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_artists, "field 'swipeRefreshArtists'", SwipeRefreshLayout.class);
    fragment.ivArtistNoArtist = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivArtistNoArtist'", ImageView.class);
    fragment.tvArtistNoArtist = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvArtistNoArtist'", TextView.class);
    fragment.llAdsContainerEmptyArtist = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptyArtist'", LinearLayout.class);
    // The search icon is bound as a field and also as a click target for onArtistsSearch; the
    // debouncing listener drops a click that comes too soon after another.
    view = Utils.findRequiredView(source, R.id.ib_song_search, "field 'ibArtistSearch' and method 'onArtistsSearch'");
    fragment.ibArtistSearch = Utils.castView(view, R.id.ib_song_search, "field 'ibArtistSearch'", ImageView.class);
    searchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onArtistsSearch();
      }
    });
    // The title shares onArtistsSearch, so tapping the title opens search just as the icon does.
    view = Utils.findRequiredView(source, R.id.txt_search_title, "field 'tvArtistSearchTitle' and method 'onArtistsSearch'");
    fragment.tvArtistSearchTitle = Utils.castView(view, R.id.txt_search_title, "field 'tvArtistSearchTitle'", TextView.class);
    searchTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onArtistsSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.actv_song_search_track, "field 'actvArtistSearch' and method 'onArtistsTextChanged'");
    fragment.actvArtistSearch = Utils.castView(view, R.id.actv_song_search_track, "field 'actvArtistSearch'", AutoCompleteTextView.class);
    searchInputView = view;
    // Only onTextChanged is forwarded, with its four values passed through in the order the
    // handler declares them; the other two callbacks do nothing.
    searchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        fragment.onArtistsTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
    // Looked up without any listener, so only the field is set.
    fragment.rlArtistSearch = Utils.findRequiredViewAsType(source, R.id.rl_song_search, "field 'rlArtistSearch'", RelativeLayout.class);
    fragment.boxArtistSearch = Utils.findRequiredView(source, R.id.box_search, "field 'boxArtistSearch'");
    // The sort button is declared as a plain View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.btn_sort_list, "field 'btnSortList' and method 'sortListArtist'");
    fragment.btnSortList = view;
    sortButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.sortListArtist();
      }
    });
    // The clear button is bound only to a method, so the fragment has no field for it; the only
    // reference is the one kept here for unbind.
    view = Utils.findRequiredView(source, R.id.btn_clear_search_text, "method 'onClearArtistSearch'");
    clearSearchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onClearArtistSearch();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is cleared before anything else, so any later call hits the guard even if the rest
    // of this method throws.
    ArtistFragment fragment = this.fragment;
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.fragment = null;

    // Clears every view field the constructor set; the fragment must not use them after
    // onDestroyView.
    fragment.rvArtists = null;
    fragment.swipeRefreshArtists = null;
    fragment.ivArtistNoArtist = null;
    fragment.tvArtistNoArtist = null;
    fragment.llAdsContainerEmptyArtist = null;
    fragment.ibArtistSearch = null;
    fragment.tvArtistSearchTitle = null;
    fragment.actvArtistSearch = null;
    fragment.rlArtistSearch = null;
    fragment.boxArtistSearch = null;
    fragment.btnSortList = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the fragment.
    searchButton.setOnClickListener(null);
    searchButton = null;
    searchTitleView.setOnClickListener(null);
    searchTitleView = null;
    ((TextView) searchInputView).removeTextChangedListener(searchTextWatcher);
    searchTextWatcher = null;
    searchInputView = null;
    sortButton.setOnClickListener(null);
    sortButton = null;
    clearSearchButton.setOnClickListener(null);
    clearSearchButton = null;

    // The base class releases its own bindings last, after this class's.
    super.unbind();
  }
}
