/*
 * Connects DialogExitFragment to its inflated layout. The constructor finds each required view by
 * id, stores two of them in the fragment's fields, and routes clicks and checkbox changes to the
 * fragment's handler methods. The three listener views are also kept here so that unbind() can
 * detach their listeners and null the fragment's fields, once only.
 */
package com.belvavex.music.ui.main;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvavex.musicplayer.R;

public class DialogExitFragment_ViewBinding implements Unbinder {
  private DialogExitFragment target;

  private View viewTvCancel;

  private View viewTvExit;

  private View viewCbNeverShowAgain;

  public DialogExitFragment_ViewBinding(final DialogExitFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with a message naming the field when the id is missing or the view
    // has the wrong class, so the layout must contain all four ids.
    target.llAdsContainerExit = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_exit, "field 'llAdsContainerExit'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onCancel'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    viewTvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    // The checkbox has no field in the fragment, only a listener, and its new checked state goes
    // straight to onCheckedChanged.
    view = Utils.findRequiredView(source, R.id.cb_never_show_again, "method 'onCheckedChanged'");
    viewCbNeverShowAgain = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_exit, "method 'onExitApp'");
    viewTvExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExitApp();
      }
    });
  }

  @Override
  public void unbind() {
    DialogExitFragment target = this.target;
    // target doubles as the bound flag, and null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAdsContainerExit = null;
    target.tvCancel = null;

    viewTvCancel.setOnClickListener(null);
    viewTvCancel = null;
    ((CompoundButton) viewCbNeverShowAgain).setOnCheckedChangeListener(null);
    viewCbNeverShowAgain = null;
    viewTvExit.setOnClickListener(null);
    viewTvExit = null;
  }
}
