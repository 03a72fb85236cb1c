/*
 * Wires PlayerSongView to its layout. Eight fields are filled by id, and three of them (play,
 * next, previous) also get click listeners. The container, which has no field, gets a listener
 * that opens the player screen. Each listener view is held here so that unbind() can clear its
 * listener after the view's fields are nulled, and unbind throws if called a second time.
 */
package com.belvavex.music.ui.main;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvavex.music.ui.custom.CircleImageView;
import com.belvavex.musicplayer.R;

public class PlayerSongView_ViewBinding implements Unbinder {
  private PlayerSongView target;

  private View viewIvPlayingPlay;

  private View viewIvPlayingNext;

  private View viewIvPlayingPrev;

  private View viewRlHomePlayerContainer;

  /**
   * Every lookup is required: a missing id or a view of the wrong class fails here with a message
   * naming the field, so layout and fields must agree.
   */
  public PlayerSongView_ViewBinding(final PlayerSongView target, View source) {
    this.target = target;

    View view;
    target.pbPlayingSong = Utils.findRequiredViewAsType(source, R.id.pb_playing_song, "field 'pbPlayingSong'", ProgressBar.class);
    target.ivCoverPlayingSong = Utils.findRequiredViewAsType(source, R.id.iv_cover_playing_song, "field 'ivCoverPlayingSong'", CircleImageView.class);
    target.tvPlayingSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_title, "field 'tvPlayingSongTitle'", TextView.class);
    target.tvPlayingSongAuthor = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_author, "field 'tvPlayingSongAuthor'", TextView.class);
    target.pbProgressbar = Utils.findRequiredViewAsType(source, R.id.pb_progressbar, "field 'pbProgressbar'", ProgressBar.class);
    // Play, next and previous are each looked up once, cast into the view's field, and kept in
    // this class for unbind.
    view = Utils.findRequiredView(source, R.id.iv_playing_play, "field 'ivPlayingPlay' and method 'onPlay'");
    target.ivPlayingPlay = Utils.castView(view, R.id.iv_playing_play, "field 'ivPlayingPlay'", AppCompatImageView.class);
    viewIvPlayingPlay = view;
    // The debouncing listener drops extra taps that arrive before it re-enables on the main
    // thread, so a quick double tap toggles play or pause only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlay();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_playing_next, "field 'ivPlayingNext' and method 'onPlayNext'");
    target.ivPlayingNext = Utils.castView(view, R.id.iv_playing_next, "field 'ivPlayingNext'", AppCompatImageView.class);
    viewIvPlayingNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_playing_prev, "field 'ivPlayingPrev' and method 'onPlayPrev'");
    target.ivPlayingPrev = Utils.castView(view, R.id.iv_playing_prev, "field 'ivPlayingPrev'", AppCompatImageView.class);
    viewIvPlayingPrev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPrev();
      }
    });
    // rl_home_player_container gets a listener only, and no field in the view holds it.
    view = Utils.findRequiredView(source, R.id.rl_home_player_container, "method 'onOpenPlayerScreen'");
    viewRlHomePlayerContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenPlayerScreen();
      }
    });
  }

  @Override
  public void unbind() {
    PlayerSongView target = this.target;
    // A null target marks a binding that has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pbPlayingSong = null;
    target.ivCoverPlayingSong = null;
    target.tvPlayingSongTitle = null;
    target.tvPlayingSongAuthor = null;
    target.pbProgressbar = null;
    target.ivPlayingPlay = null;
    target.ivPlayingNext = null;
    target.ivPlayingPrev = null;

    // Each listener is detached and its reference dropped, so the views no longer point back into
    // this binding.
    viewIvPlayingPlay.setOnClickListener(null);
    viewIvPlayingPlay = null;
    viewIvPlayingNext.setOnClickListener(null);
    viewIvPlayingNext = null;
    viewIvPlayingPrev.setOnClickListener(null);
    viewIvPlayingPrev = null;
    viewRlHomePlayerContainer.setOnClickListener(null);
    viewRlHomePlayerContainer = null;
  }
}
