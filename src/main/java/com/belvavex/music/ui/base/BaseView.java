package com.belvavex.music.ui.base;

/** A screen a presenter reports to. */
public interface BaseView {
}
