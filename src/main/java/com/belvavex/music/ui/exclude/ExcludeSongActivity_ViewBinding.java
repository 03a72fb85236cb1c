/*
 * Binds the activity's toolbar, bottom banner strip and container fields to views found in the
 * given source, then clears them in unbind. Each lookup is required, so a missing id or a view of
 * the wrong type fails the constructor.
 */
package com.belvavex.music.ui.exclude;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.belvavex.music.ui.base.BaseActivity_ViewBinding;
import com.belvavex.musicplayer.R;

public class ExcludeSongActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ExcludeSongActivity target;

  public ExcludeSongActivity_ViewBinding(ExcludeSongActivity target, View source) {
    super(target, source);

    this.target = target;

    target.toolbarExcludeSongs = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarExcludeSongs'", Toolbar.class);
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    target.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
  }

  @Override
  public void unbind() {
    ExcludeSongActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call; the fields here are
    // cleared before the parent's unbind runs.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarExcludeSongs = null;
    target.llBannerBottom = null;
    target.container = null;

    super.unbind();
  }
}
