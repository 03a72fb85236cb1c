package com.belvavex.music.ui.playlist.list;

import android.support.annotation.UiThread;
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

import butterknife.internal.Utils;

import com.belvavex.music.ui.base.BaseFragment_ViewBinding;
import com.belvavex.music.ui.base.ClickBinder;
import com.belvavex.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/** Written by hand in the form of the generated bindings: PlaylistFragment's views and handlers. */
public class PlaylistFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PlaylistFragment target;

  private final List<View> clicked = new ArrayList<>();

  private TextWatcher searchTextWatcher;

  @UiThread
  public PlaylistFragment_ViewBinding(final PlaylistFragment target, View source) {
    super(target, source);

    this.target = target;

    target.swipeRefreshPlaylist = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_playlist, "field 'swipeRefreshPlaylist'", SwipeRefreshLayout.class);
    target.rvPlaylist = Utils.findRequiredViewAsType(source, R.id.rv_playlist, "field 'rvPlaylist'", RecyclerView.class);
    target.btnSortList = Utils.findRequiredView(source, R.id.btn_sort_list, "field 'btnSortList' and method 'sortListPlayList'");
    target.ivPlaylistNoPlaylist = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivPlaylistNoPlaylist'", ImageView.class);
    target.tvPlaylistNoPlaylist = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvPlaylistNoPlaylist'", TextView.class);
    target.llAdsContainerEmptyPlaylist = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptyPlaylist'", LinearLayout.class);
    target.ibPlayListSearch = Utils.findRequiredViewAsType(source, R.id.ib_song_search, "field 'ibPlayListSearch' and method 'onPlayListSearch'", ImageView.class);
    target.tvPlayListSearchTitle = Utils.findRequiredViewAsType(source, R.id.txt_search_title, "field 'tvPlayListSearchTitle'", TextView.class);
    target.rlPlayListSearch = Utils.findRequiredViewAsType(source, R.id.rl_song_search, "field 'rlPlayListSearch'", RelativeLayout.class);
    target.boxPlayListSearch = Utils.findRequiredView(source, R.id.box_search, "field 'boxPlayListSearch' and method 'onPlayListSearch'");
    target.actvPlayListSearch = Utils.findRequiredViewAsType(source, R.id.actv_song_search_track, "field 'actvPlayListSearch' and method 'onPlayListTextChanged'", AutoCompleteTextView.class);
    View clear = Utils.findRequiredView(source, R.id.btn_song_search_clear, "method 'onCleaPlayListSearch'");
    ClickBinder.click(clicked, target.btnSortList, v -> target.sortListPlayList());
    ClickBinder.click(clicked, target.ibPlayListSearch, v -> target.onPlayListSearch());
    ClickBinder.click(clicked, target.boxPlayListSearch, v -> target.onPlayListSearch());
    ClickBinder.click(clicked, clear, v -> target.onCleaPlayListSearch());
    searchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPlayListTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    target.actvPlayListSearch.addTextChangedListener(searchTextWatcher);
  }

  @Override
  public void unbind() {
    PlaylistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    for (View view : clicked) {
      view.setOnClickListener(null);
    }
    target.actvPlayListSearch.removeTextChangedListener(searchTextWatcher);
    target.swipeRefreshPlaylist = null;
    target.rvPlaylist = null;
    target.btnSortList = null;
    target.ivPlaylistNoPlaylist = null;
    target.tvPlaylistNoPlaylist = null;
    target.llAdsContainerEmptyPlaylist = null;
    target.ibPlayListSearch = null;
    target.tvPlayListSearchTitle = null;
    target.rlPlayListSearch = null;
    target.boxPlayListSearch = null;
    target.actvPlayListSearch = null;

    super.unbind();
  }
}
