/*
 * Shows the current song's artwork in a circular view that turns slowly while music plays, with a
 * shared banner ad that can cover it. Playback changes arrive by two routes. One is
 * PlayerActivity's media listener, added in onResume and removed in onPause. The other is EventBus
 * PlaybackEvents, registered from onCreateView to onDestroyView. Both routes end in setSpinning,
 * which restarts the rotation built by the layout listener. A loaded or visible banner hides the
 * artwork, and the banner's second callback shows it again.
 */
package com.belvavex.music.ui.player.fragments.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belvavex.music.AppConfig;
import com.belvavex.music.core.state.PlaybackState;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.events.PlaybackEvent;
import com.belvavex.music.pservices.MusicPlayerController;
import com.belvavex.music.pservices.PlaybackNotifier;
import com.belvavex.music.ui.base.BaseFragment;
import com.belvavex.music.ui.custom.CircleImageView;
import com.belvavex.music.ui.player.PlayerActivity;
import com.belvavex.music.utils.AdBannerBuilder;
import com.belvavex.music.utils.AdBanners;
import com.belvavex.music.utils.AdSlots;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.musicplayer.R;
import com.google.android.gms.ads.AdListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingPlayerFragment extends BaseFragment implements PlaybackNotifier.MediaChangeListener {

    private Unbinder unbinder;

    @BindView(R.id.iv_song_avatar)
    CircleImageView ivSongAvatar;

    /**
     * Captured in onCreate; it is cast to the hosting PlayerActivity and also used to build the
     * ad.
     */
    private Context context;

    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmpty;

    /**
     * The arguments bundle is empty; the fragment reads all state from MusicPlayerController.
     */
    public static PlayingPlayerFragment newInstance() {
        Bundle args = new Bundle();

        PlayingPlayerFragment fragment = new PlayingPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onServiceConnected() {
        updateAvatar(MusicPlayerController.getCurrentSong());
    }

    @Override
    public void onQueueChanged() {
    }

    @Override
    public void onPlayingMetaChanged() {
        updateAvatar(MusicPlayerController.getCurrentSong());
    }

    @Override
    public void onPlayStateChanged() {
        syncAnimation();
    }

    @Override
    public void onRepeatModeChanged() {

    }

    @Override
    public void onShuffleModeChanged() {

    }

    @Override
    public void onMediaStoreChanged() {

    }

    @Override
    public void onServiceDisconnected() {
        // A disconnect only stops the spin and leaves the artwork as it was.
        setSpinning(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bakaza_fragment_playing_player, container, false);

        unbinder = ButterKnife.bind(this, view);

        EventBus.getDefault().register(this);

        // Runs when a layout pass changes the view's size, the first one included. It builds a
        // fresh animation and resyncs the spin; a relayout at the same size leaves the spin going.
        // This is the only place rotateAnimation is created.
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                initRotation();
                syncAnimation();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // The host must be a PlayerActivity, or the cast below throws. The listener added here is
        // removed in onPause().
        super.onResume();
        ((PlayerActivity) context).addMediaChangeListener(this);
        updateAvatar(MusicPlayerController.getCurrentSong());
    }

    @Override
    public void onPause() {
        super.onPause();
        ((PlayerActivity) context).removeMediaChangeListener(this);
    }

    /**
     * AdSlots.primaryAdSlot is static and outlives this fragment, so it is built once. On that
     * first call, a listener hides the artwork when an ad loads. Later calls move the existing
     * banner into this container and hide the artwork, but only when its ad view is visible. In
     * every other case, including ads turned off or closed, the artwork is shown. Exceptions are
     * printed and not rethrown.
     */
    @Override
    public void refreshAds() {
        super.refreshAds();
        try {
            if(AppConfig.adsEnabled && !AdBanners.adClosed && isVisible()) {
                if(AdSlots.primaryAdSlot == null) {
                    AdSlots.primaryAdSlot = new AdBannerBuilder(context)
                            .attachBanner(llAdsContainerEmpty, new AdListener(){
                                        @Override
                                        public void onAdLoaded() {
                                            super.onAdLoaded();
                                            // The slot outlives this fragment's views.
                                            if (ivSongAvatar != null) ivSongAvatar.setVisibility(View.INVISIBLE);
                                        }
                                    },
                                    v-> {
                                        ivSongAvatar.setVisibility(View.VISIBLE);
                                    },
                                    getString(R.string.banner_medium_id_player_page),
                                    getString(R.string.banner_medium_id_player_page_retry_1));
                } else if (AdSlots.primaryAdSlot != null && AdSlots.primaryAdSlot.getAdView() !=  null && AdSlots.primaryAdSlot.getAdView().getVisibility() == View.VISIBLE) {
                    ivSongAvatar.setVisibility(View.INVISIBLE);
                    AdSlots.primaryAdSlot.attachBanner(llAdsContainerEmpty, null, v -> ivSongAvatar.setVisibility(View.VISIBLE));
                } else {
                    ivSongAvatar.setVisibility(View.VISIBLE);
                }
            }
            else {
                ivSongAvatar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the artwork at once, before onResume adds the media listener, and then sets up the
        // ad.
        updateAvatar(MusicPlayerController.getCurrentSong());

        refreshAds();
    }

    /**
     * One full turn every 30 seconds around the view's centre, repeating forever at a constant
     * speed.
     */
    private void initRotation(){
        rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(30*1000l);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Loads the image from the song's data path with the default artwork as placeholder; with no
     * song the default artwork is loaded directly.
     */
    public void updateAvatar(Song media) {
        if(media != null) {
            String path = media.data;

            ImageUtils.loadImage(getContext(), path, R.drawable.bakaza_ic_img_song_default_big, ivSongAvatar);
        } else {
            ImageUtils.loadImage(getContext(), R.drawable.bakaza_ic_img_song_default_big, R.drawable.bakaza_ic_img_song_default_big, ivSongAvatar);
        }
    }

    private RotateAnimation rotateAnimation ;

    public void syncAnimation(){
        if(MusicPlayerController.isPlaying()){
            setSpinning(true);
        }
        else {
            setSpinning(false);
        }
    }

    /**
     * The current rotation is always cleared first, so a stop takes effect at once. A start waits
     * 200 ms and checks again that music is playing and the artwork is visible. So a state that
     * changed within the delay, or artwork hidden by an ad, gets no spin; unbound views are
     * skipped.
     */
    public void setSpinning(boolean spinning){
        if (ivSongAvatar != null){
            ivSongAvatar.clearAnimation();
            if(spinning){
                new Handler().postDelayed(() -> {
                    if (MusicPlayerController.isPlaying() && ivSongAvatar != null && ivSongAvatar.getVisibility() == View.VISIBLE) {
                        ivSongAvatar.startAnimation(rotateAnimation);
                    }
                }, 200L);
            }
        }
    }

    /**
     * Delivered on the main thread; only STARTED starts the spin, and any other state stops it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaybackEvent event) {
        if (event.getState() == PlaybackState.STARTED) {
            setSpinning(true);
        }
        else {
            setSpinning(false);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls the bound views, which the null checks in setSpinning and the ad listener
        // rely on; the EventBus registration from onCreateView ends here.
        unbinder.unbind();

        EventBus.getDefault().unregister(this);
    }
}
