/*
 * Connects the dialog fragment's five view fields to views found in the given root and sets them
 * back to null in unbind. Each lookup is required and typed: a missing id or a view of another
 * class fails the constructor, naming the quoted field. The fragment calls unbind from
 * onDestroyView through the Unbinder it keeps.
 */
package com.belvavex.music.ui.exclude;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvavex.musicplayer.R;

public class SongsIncludeExclueFragment_ViewBinding implements Unbinder {
  private SongsIncludeExclueFragment target;

  public SongsIncludeExclueFragment_ViewBinding(SongsIncludeExclueFragment target, View source) {
    this.target = target;

    target.rvSongs = Utils.findRequiredViewAsType(source, R.id.rv_songs, "field 'rvSongs'", RecyclerView.class);
    target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongNoSong'", ImageView.class);
    target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongNoSong'", TextView.class);
    target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
    target.tvTitleDialogSongInFolder = Utils.findRequiredViewAsType(source, R.id.tv_title_dialog_song_in_folder, "field 'tvTitleDialogSongInFolder'", TextView.class);
  }

  @Override
  public void unbind() {
    SongsIncludeExclueFragment target = this.target;
    // Because target is nulled on the first call, a second unbind throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvSongs = null;
    target.ivSongNoSong = null;
    target.tvSongNoSong = null;
    target.llAdsContainerEmptySong = null;
    target.tvTitleDialogSongInFolder = null;
  }
}
