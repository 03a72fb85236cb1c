/*
 * Keeps the activity between construction and unbind; unbind only drops the reference.
 */
package com.belvavex.music.ui.base;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

/** Binding of BaseActivity, which binds no views itself; its subclasses' bindings extend it. */
public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;
  }

  @Override
  public void unbind() {
    // A second unbind throws IllegalStateException, because the first one already cleared the
    // target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;
  }
}
