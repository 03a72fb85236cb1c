/*
 * bind always calls the subclass's clear first, so a recycled row drops what its last position
 * showed; overrides keep this by calling super.bind.
 */
package com.belvavex.music.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A list row that clears what it showed before it binds a position. */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void clear();

    public void bind(int position) {
        clear();
    }
}
