/*
 * Keeps its view between attachView and detachView. getView returns null before attaching and
 * after detachView or onDestroy, so callers must check it before reporting.
 */
package com.belvavex.music.ui.base;

/** Holds the view it reports to while that view is attached. */
public class BasePresenter<V extends BaseView> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /** The screen is gone: the presenter stops reporting to it. */
    public void onDestroy() {
        detachView();
    }

    public V getView() {
        return view;
    }
}
