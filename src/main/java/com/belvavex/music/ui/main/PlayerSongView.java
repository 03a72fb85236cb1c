/*
 * Shows the mini player bar for the current song: cover, title, artist, play/pause, next and
 * previous buttons, and a progress bar polled every 250 ms. updateSongInfo reads the song from
 * MusicPlayerController. It hides the bar when there is no song and the queue is empty, or when
 * the song's file no longer exists; otherwise it fills the views and starts polling. The bar
 * refreshes on MediaChangeListener callbacks and on PlaybackEvent messages. It registers with
 * EventBus in initView, and onDestroy unregisters it and cancels polling. Tapping the bar opens
 * PlayerActivity for a result.
 */
package com.belvavex.music.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvavex.music.core.state.PlaybackState;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.events.PlaybackEvent;
import com.belvavex.music.pservices.MusicPlayerController;
import com.belvavex.music.pservices.listeners.MediaChangeListener;
import com.belvavex.music.ui.base.customview.BaseCustomView;
import com.belvavex.music.ui.custom.CircleImageView;
import com.belvavex.music.ui.player.PlayerActivity;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.musicplayer.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerSongView extends BaseCustomView implements MediaChangeListener {
    private View rootView;
    /**
     * Set to the base activity in initView. It is cast to Activity when the player screen is
     * started.
     */
    private Context activity;

    @BindView(R.id.iv_cover_playing_song)
    CircleImageView ivCoverPlayingSong;
    @BindView(R.id.tv_playing_song_title)
    TextView tvPlayingSongTitle;
    @BindView(R.id.tv_playing_song_author)
    TextView tvPlayingSongAuthor;
    @BindView(R.id.pb_progressbar)
    ProgressBar pbProgressbar;
    @BindView(R.id.iv_playing_play)
    AppCompatImageView ivPlayingPlay;
    @BindView(R.id.iv_playing_next)
    AppCompatImageView ivPlayingNext;
    @BindView(R.id.iv_playing_prev)
    AppCompatImageView ivPlayingPrev;
    @BindView(R.id.pb_playing_song)
    ProgressBar pbPlayingSong;

    private Song currentSong;
    /**
     * One handler and one lazily built runnable drive the polling. Reusing the same runnable lets
     * removeCallbacks cancel a pending tick before a new one is posted.
     */
    private Handler progressHandler = new Handler();
    private Runnable progressRunnable = null;
    /**
     * This is the denominator for progress. It is reset to 0 on every refresh and is only set from
     * the song once the song's file check passes.
     */
    private long currentSongDuration;

    public PlayerSongView(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        activity = getBaseActivity();
        // The layout is inflated with a null parent, so its root loses its XML layout params and
        // gets default ones from addView.
        rootView = LayoutInflater.from(activity).inflate(R.layout.bakaza_subview_home_player, null);
        addView(rootView);
        ButterKnife.bind(this, rootView);

        // EventBus throws if the same object registers twice, so initView must run only once per
        // instance, matched by the unregister in onDestroy.
        EventBus.getDefault().register(this);

        // The bar runs from 0 to 100, and each tick sets it from getProgressPercentage.
        resetProgressBar();

        updateSongInfo();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape sets cover and play to 32 dp and next/previous to 28 dp. Portrait sets cover
        // and play to 42 dp and lets next/previous size to their content.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //ORIENTATION_LANDSCAPE

            ivCoverPlayingSong.getLayoutParams().height = UtilsLib.convertDPtoPixel(activity, 32);
            ivPlayingPlay.getLayoutParams().height = UtilsLib.convertDPtoPixel(activity, 32);

            ivPlayingNext.getLayoutParams().height = UtilsLib.convertDPtoPixel(activity, 28);
            ivPlayingPrev.getLayoutParams().height = UtilsLib.convertDPtoPixel(activity, 28);

        } else { //ORIENTATION_PORTRAIT

            ivCoverPlayingSong.getLayoutParams().height = UtilsLib.convertDPtoPixel(activity, 42);
            ivPlayingPlay.getLayoutParams().height = UtilsLib.convertDPtoPixel(activity, 42);

            ivPlayingNext.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            ivPlayingPrev.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

        }
    }

    private void resetProgressBar() {
        pbPlayingSong.setProgress(0);
        pbPlayingSong.setMax(100);
    }

    public void updateSongInfo() {
        DebugLog.loge("setPlayingSongInfo - Playing queue: " + MusicPlayerController.getPlayingQueue().size());

        currentSong = MusicPlayerController.getCurrentSong();

        //Reset value
        currentSongDuration = 0L;

        // With no usable file path, the bar hides only when the queue is also empty. With a
        // non-empty queue it keeps whatever it showed before.
        if (currentSong == null || currentSong.data == null || currentSong.data.isEmpty()) {
            if (MusicPlayerController.getPlayingQueue() == null || MusicPlayerController.getPlayingQueue().isEmpty()) {
                this.setVisibility(View.GONE);
            }
        } else {
            //Try detect if file deleted
            try {
                // A missing file hides the bar and calls handleMissingSongFile, then returns
                // before the views, polling and the play button are updated.
                if (!(new File(currentSong.data)).exists()) {

                    this.setVisibility(View.GONE);
                    MusicPlayerController.handleMissingSongFile();

                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            currentSongDuration = currentSong.duration;

            this.setVisibility(View.VISIBLE);

            tvPlayingSongTitle.setText(currentSong.title);
            tvPlayingSongAuthor.setText(currentSong.getArtistName());

            ImageUtils.loadImage(activity, currentSong.data, R.drawable.bakaza_ic_img_song_player_default, ivCoverPlayingSong);

            startProgressUpdates();
        }

        updatePlayButton();
    }

    public void updatePlayButton() {
        if (MusicPlayerController.isPlaying()) {
            ivPlayingPlay.setImageResource(R.drawable.bakaza_ic_pause_min);
        } else {
            ivPlayingPlay.setImageResource(R.drawable.bakaza_ic_play_min);
        }
    }

    /**
     * Posts a tick 250 ms ahead. Each tick sets progress from the current position and
     * currentSongDuration, and reposts itself only while playing, so polling stops on pause until
     * this is called again. Example: three calls in quick succession leave one pending tick, 250
     * ms after the last call.
     */
    public void startProgressUpdates() {
        if (progressHandler == null) {
            progressHandler = new Handler();
        }
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                public void run() {
                    //updating progress
                    int currentPosition = MusicPlayerController.getCurrentPosition(); //current play position

                    pbPlayingSong.setProgress(ImageUtils.getProgressPercentage(currentPosition, currentSongDuration)); //Update progress

                    if (MusicPlayerController.isPlaying()) {
                        progressHandler.postDelayed(this, 250); //next update progress after 250ms
                    }
                }
            };
        }

        // Removing the runnable first keeps at most one tick pending. Without it, each call would
        // start a second chain of ticks.
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.postDelayed(progressRunnable, 250);
    }

    @OnClick(R.id.iv_playing_play)
    void onPlay() {
        // The choice is based on the controller's current state. The icon is not changed here;
        // onPlayStateChanged or a STARTED event updates it.
        if (MusicPlayerController.isPlaying()) {
            MusicPlayerController.pause(); //Pause current song
        } else {
            MusicPlayerController.play();
        }
    }

    @OnClick(R.id.iv_playing_next)
    void onPlayNext() {
        MusicPlayerController.playNext(); //Play next song
    }

    @OnClick(R.id.iv_playing_prev)
    void onPlayPrev() {
        MusicPlayerController.playPrevious(); //Play prev song
    }

    @OnClick(R.id.rl_home_player_container)
    void onOpenPlayerScreen() {
        Intent intent = new Intent(activity, PlayerActivity.class);

        //Start activity with result code
        ((Activity) activity).startActivityForResult(intent, 12);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaybackEvent event) {
        // Preparing, prepared and started events refresh only the cached currentSong. Title,
        // artist and cover change only through updateSongInfo.
        if(event.getState() == PlaybackState.PREPARING || event.getState() == PlaybackState.PREPARED || event.getState() == PlaybackState.STARTED) {
            currentSong = MusicPlayerController.getCurrentSong();
        }

        if(event.getState() == PlaybackState.STARTED) {
            startProgressUpdates();

            updatePlayButton();
        } else if(event.getState() == PlaybackState.COMPLETED) {
            updateSongInfo();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancels any pending tick, so no runnable updates the progress bar after destroy.
        progressHandler.removeCallbacks(progressRunnable);

        super.onDestroy();
    }

    @Override
    public void onServiceConnected() {
        DebugLog.logd("onServiceConnected");

        updateSongInfo();
    }

    @Override
    public void onServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
    }

    @Override
    public void onQueueChanged() {
        DebugLog.logd("onQueueChanged");

        updateSongInfo();
    }

    @Override
    public void onPlayingMetaChanged() {
        DebugLog.logd("onPlayingMetaChanged");

        updateSongInfo();
    }

    /**
     * Polling is restarted here because ticks stop reposting while paused, so this is what makes
     * the bar move again after resuming.
     */
    @Override
    public void onPlayStateChanged() {
        DebugLog.logd("onPlayStateChanged");

        updatePlayButton();
        startProgressUpdates();
    }

    @Override
    public void onRepeatModeChanged() {
        DebugLog.logd("onRepeatModeChanged");
    }

    @Override
    public void onShuffleModeChanged() {
        DebugLog.logd("onShuffleModeChanged");
    }

    @Override
    public void onMediaStoreChanged() {
        DebugLog.logd("onMediaStoreChanged");

        updateSongInfo();
    }
}
