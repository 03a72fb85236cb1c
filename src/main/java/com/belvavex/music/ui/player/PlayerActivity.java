/*
 * Builds the player layout, adds the playing fragment only on a fresh start, and shows the queue
 * list when the intent asks for it. The queue list stays in step with playback through a
 * MediaChangeListener registered with the base activity: queue changes rebuild its adapter and
 * song changes move the playing mark. A launch from the lock screen lets the window show over the
 * keyguard.
 */
package com.belvavex.music.ui.player;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.belvavex.music.data.models.Song;
import com.belvavex.music.pservices.MusicPlayerController;
import com.belvavex.music.pservices.listeners.MediaChangeListener;
import com.belvavex.music.ui.base.BaseActivity;
import com.belvavex.music.ui.player.fragments.player.PlayingPlayerFragment;
import com.belvavex.music.ui.songs.SongAdapter;
import com.belvavex.music.utils.FragmentUtils;
import com.belvavex.musicplayer.R;

import java.util.List;

/**
 * The player screen: the playing song's disc, and the queue when asked for. Opened from the mini
 * player, the drawer's play queue and, over the lock screen, by LockScreenManager.
 */
public class PlayerActivity extends BaseActivity {

    /**
     * A boolean extra; when it is true, the window shows over the lock screen.
     */
    public static final String EXTRA_LOCK_SCREEN = "lock_screen";
    /** Set by the drawer's "Play queue": the screen lists the queue. */
    public static final String EXTRA_OPEN_QUEUE = "keyOpenQueue";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_LOCK_SCREEN, false)) {
            // setShowWhenLocked exists from API 27; older releases use the window flag instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
        setContentView(R.layout.bakaza_activity_player);
        applyTheme(findViewById(R.id.ll_player));
        // On a recreate the fragment manager restores the playing fragment itself, so adding it
        // again would duplicate it.
        if (savedInstanceState == null) {
            FragmentUtils.addFragment(PlayingPlayerFragment.newInstance(), false, "PLAYING", getSupportFragmentManager(),
                    R.id.fr_player);
        }
        // Only the presence of the extra counts, not its value.
        if (getIntent().hasExtra(EXTRA_OPEN_QUEUE)) {
            showQueue();
        }
    }

    /** The playing queue under the disc, the playing song marked; a tap plays that row. */
    private void showQueue() {
        RecyclerView list = findViewById(R.id.rv_queue);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setVisibility(View.VISIBLE);
        // Every path ends in onPlayingMetaChanged, which marks the current song in whichever
        // adapter is set.
        MediaChangeListener queueListener = new MediaChangeListener() {
            @Override
            public void onServiceConnected() {
                onQueueChanged();
            }

            @Override
            public void onQueueChanged() {
                List<Song> queue = MusicPlayerController.getPlayingQueue();
                // Each queue change gets a new adapter. A tapped position plays within the same
                // queue snapshot the rows show.
                list.setAdapter(new SongAdapter(PlayerActivity.this, queue,
                        position -> MusicPlayerController.openQueue(queue, position, true)));
                onPlayingMetaChanged();
            }

            @Override
            public void onPlayingMetaChanged() {
                ((SongAdapter) list.getAdapter()).setPlaying(MusicPlayerController.getCurrentSong());
            }
        };
        // Called once directly so the list fills before any media event, and so an adapter already
        // exists when onPlayingMetaChanged casts it.
        queueListener.onQueueChanged();
        addMediaChangeListener(queueListener);
    }
}
