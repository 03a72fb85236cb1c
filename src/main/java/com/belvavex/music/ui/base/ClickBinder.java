package com.belvavex.music.ui.base;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import java.util.List;

/** For the hand-written bindings: a view's click, debounced as the generated bindings do. */
public final class ClickBinder {

    private ClickBinder() {
    }

    /** Binds the click and keeps the view in bound, so that unbind can remove the listener. */
    public static View click(List<View> bound, View view, View.OnClickListener action) {
        bound.add(view);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                action.onClick(p0);
            }
        });
        return view;
    }
}
