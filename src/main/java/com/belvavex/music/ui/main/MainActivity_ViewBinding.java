/*
 * Binds MainActivity's views on top of what BaseActivity_ViewBinding binds. The parent constructor
 * runs first, then eleven fields are filled by id and four of those views get click listeners that
 * call methods on the activity. unbind() clears this class's fields and listeners before it calls
 * super.unbind(), and it throws if it is called twice.
 */
package com.belvavex.music.ui.main;

import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvavex.music.ui.base.BaseActivity_ViewBinding;
import com.belvavex.music.ui.custom.smarttablayout.SmartTabLayout;
import com.belvavex.musicplayer.R;
import com.github.clans.fab.FloatingActionMenu;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Holds the activity as the concrete MainActivity type so that the listeners and unbind can
   * reach its fields. It is null after unbind.
   */
  private MainActivity target;

  private View viewImgNavLeft;

  private View viewImgNavRight;

  private View viewImgAdsGif;

  private View viewProgressLoading;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    // The base binding runs first, so whatever it binds is in place before this class adds its own
    // fields.
    super(target, source);

    this.target = target;

    View view;
    // mainScreen is stored as a plain View, so this lookup does no cast or type check.
    target.mainScreen = Utils.findRequiredView(source, R.id.main_screen, "field 'mainScreen'");
    // Each clickable view is looked up once, cast into its field, and also kept in a private
    // field. That lets unbind remove the listener after the activity's field has already been
    // nulled.
    view = Utils.findRequiredView(source, R.id.img_nav_left, "field 'imgNavLeft' and method 'clickImageNavigationLeft'");
    target.imgNavLeft = Utils.castView(view, R.id.img_nav_left, "field 'imgNavLeft'", ImageView.class);
    viewImgNavLeft = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the next
    // main-thread pass, so a rapid double tap calls clickImageNavigationLeft only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickImageNavigationLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_nav_right, "field 'imgNavRight' and method 'clickImageNavigationRight'");
    target.imgNavRight = Utils.castView(view, R.id.img_nav_right, "field 'imgNavRight'", ImageView.class);
    viewImgNavRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickImageNavigationRight();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_img_ads_gif, "field 'imgAdsGif' and method 'onClickAds'");
    target.imgAdsGif = Utils.castView(view, R.id.toolbar_img_ads_gif, "field 'imgAdsGif'", ImageView.class);
    viewImgAdsGif = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAds();
      }
    });
    target.pagerTab = Utils.findRequiredViewAsType(source, R.id.pager_tab, "field 'pagerTab'", SmartTabLayout.class);
    target.pagerMain = Utils.findRequiredViewAsType(source, R.id.pager_main, "field 'pagerMain'", ViewPager.class);
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", RelativeLayout.class);
    target.frPlayerControls = Utils.findRequiredViewAsType(source, R.id.fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
    // The loading overlay is clickable, so taps on it reach fakeClickProgress and are consumed
    // there rather than going to views underneath.
    view = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClickProgress'");
    target.mProgressLoading = Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    viewProgressLoading = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClickProgress();
      }
    });
    target.fabCreatePlaylist = Utils.findRequiredViewAsType(source, R.id.fab_create_playlist, "field 'fabCreatePlaylist'", FloatingActionMenu.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainScreen = null;
    target.imgNavLeft = null;
    target.imgNavRight = null;
    target.imgAdsGif = null;
    target.pagerTab = null;
    target.pagerMain = null;
    target.llBannerBottom = null;
    target.frPlayerControls = null;
    target.mProgressLoading = null;
    target.fabCreatePlaylist = null;
    target.appBarLayout = null;

    // The listeners are detached through the held views, because the activity's fields were nulled
    // just above.
    viewImgNavLeft.setOnClickListener(null);
    viewImgNavLeft = null;
    viewImgNavRight.setOnClickListener(null);
    viewImgNavRight = null;
    viewImgAdsGif.setOnClickListener(null);
    viewImgAdsGif = null;
    viewProgressLoading.setOnClickListener(null);
    viewProgressLoading = null;

    // The base class's bindings are released last, which reverses the order used in the
    // constructor.
    super.unbind();
  }
}
