package com.belvavex.music.ui.main;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.belvavex.music.ui.base.BaseActivity_ViewBinding;
import com.belvavex.musicplayer.R;

/** Written by hand in the form of the generated bindings: the splash's icon, text and banner container. */
public class SplashActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    super(target, source);

    this.target = target;

    target.imv_icon = Utils.findRequiredViewAsType(source, R.id.imv_icon, "field 'imv_icon'", ImageView.class);
    target.tv_app_desc = Utils.findRequiredViewAsType(source, R.id.tv_app_desc, "field 'tv_app_desc'", TextView.class);
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imv_icon = null;
    target.tv_app_desc = null;
    target.llBannerBottom = null;

    super.unbind();
  }
}
