/*
 * Binds PlayingPlayerFragment's two views by id from its inflated layout, after the base class
 * binds its own, and clears them again on unbind.
 */
package com.belvavex.music.ui.player.fragments.player;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.belvavex.music.ui.base.BaseFragment_ViewBinding;
import com.belvavex.music.ui.custom.CircleImageView;
import com.belvavex.musicplayer.R;

public class PlayingPlayerFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PlayingPlayerFragment fragment;

  @UiThread
  public PlayingPlayerFragment_ViewBinding(PlayingPlayerFragment fragment, View view) {
    super(fragment, view);
    this.fragment = fragment;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the quoted field name is used only in that error message.
    fragment.ivSongAvatar = Utils.findRequiredViewAsType(view, R.id.iv_song_avatar, "field 'ivSongAvatar'", CircleImageView.class);
    fragment.llAdsContainerEmpty = Utils.findRequiredViewAsType(view, R.id.ll_ads_container_empty, "field 'llAdsContainerEmpty'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PlayingPlayerFragment fragment = this.fragment;
    // A second unbind throws; this class clears its fields before the base class unbinds.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.ivSongAvatar = null;
    fragment.llAdsContainerEmpty = null;

    super.unbind();
  }
}
