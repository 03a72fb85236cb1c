/*
 * Binds the header holder's tvTitle to the TextView with com.utility.R.id.title inside the source
 * view, and clears it on unbind. A second unbind throws, because the first one nulls the stored
 * target.
 */
package com.belvavex.music.ui.playlist.list;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/** Written by hand in the form of the generated bindings: the header row's title. */
public class PlaylistAdapter$HViewHolder_ViewBinding implements Unbinder {
  private PlaylistAdapter.HViewHolder target;

  @UiThread
  public PlaylistAdapter$HViewHolder_ViewBinding(PlaylistAdapter.HViewHolder target, View source) {
    this.target = target;

    // Fails at binding time when the layout has no view with this id, naming the field in the
    // error.
    target.tvTitle = Utils.findRequiredViewAsType(source, com.utility.R.id.title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    PlaylistAdapter.HViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
