/*
 * Created with a context only; getBaseActivity casts that context, so it must be a BaseActivity.
 */
package com.belvavex.music.ui.base.customview;

import android.content.Context;
import android.widget.FrameLayout;

import com.belvavex.music.ui.base.BaseActivity;

/** A view that builds itself in initView when created, and ends in onDestroy when it leaves the window. */
public abstract class BaseCustomView extends FrameLayout {

    public BaseCustomView(Context context) {
        super(context);
        // initView runs inside this constructor, before a subclass's own field initializers, so
        // any field with an initializer is overwritten after initView sets it.
        initView();
    }

    public abstract void initView();

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getContext();
    }

    @Override
    protected void onDetachedFromWindow() {
        onDestroy();
        super.onDetachedFromWindow();
    }

    public void onDestroy() {
    }
}
