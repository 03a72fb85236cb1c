/*
 * Builds the large 4x5 widget, which shows the queue position, times, a progress bar and a cover
 * sized to the screen, and refreshes all of it every second while music plays. updateWidget draws
 * the texts and controls through updateViews at once, then starts a Handler loop. Unless
 * BaseApplication.pauseWidgetUpdates is set, each tick redraws the controls and starts a new Glide
 * cover load, clearing the previous target first. The cover is therefore first fetched one second
 * after updateWidget and again on every tick. The tick re-posts itself only while the service
 * reports playing.
 */
package com.belvavex.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.belvavex.music.BaseApplication;
import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.pservices.MusicService;
import com.belvavex.music.pservices.artwork.ArtworkLoader;
import com.belvavex.music.pservices.appwidgets.base.AppWidgetBase;
import com.belvavex.music.pservices.utils.ScreenUtils;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.musicplayer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.utility.DebugLog;

/*
 userinterface bang RemoteViews
 */
public class AppWidget_4x5 extends AppWidgetBase {

    private static AppWidget_4x5 instance;
    /**
     * Glide target of the latest cover request, cleared before each new request so an older load
     * cannot land after a newer one.
     */
    private Target<Bitmap> coverTarget;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the instance, so ticks
     * run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The scheduled tick, kept so the next updateWidget can remove it and leave at most one loop.
     */
    private Runnable updateTask = null;

    public static synchronized AppWidget_4x5 getInstance() {
        if (instance == null)
            instance = new AppWidget_4x5();
        return instance;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_big_4x5");
        if (service == null) {
            return;
        }
        // Only updateWidget stores the ids here, since updateViews in this class does not.
        this.appWidgetIds = appWidgetIds;
        if (handler == null) {
            handler = new Handler();
        }
        updateViews(service, appWidgetIds);

        // Refreshes the widget and its cover every second while music is playing.
        handler.removeCallbacks(updateTask);
        // Each tick does both the control refresh and a full cover reload, and both are skipped
        // while pauseWidgetUpdates is set, though the loop keeps re-posting.
        updateTask = new Runnable() {
            @Override
            public void run() {
                if (service == null)
                    return;
                if (!BaseApplication.pauseWidgetUpdates) {
                    updateViews(service, appWidgetIds);
                    // The current song is read again on every tick, so a track change between
                    // ticks gets its own cover.
                    final Song song = Preferences.getCurrentSong(service);
                    Point point = ScreenUtils.getScreenSize(service);
                    // The target is square, sized to the shorter screen side; for example, a 1080
                    // by 2400 screen gives a 1080 by 1080 target.
                    final int widgetImageSize = Math.min(point.x, point.y);
                    final Context appContext = service.getApplicationContext();
                    service.post(new Runnable() {
                        @Override
                        public void run() {
                            if (coverTarget != null) Glide.clear(coverTarget);
                            // Unlike the other widgets, no centerCrop is applied to this request.
                            coverTarget = ArtworkLoader.ArtworkRequestBuilder.of(Glide.with(appContext), song)
                                    .setSkipCache(true)
                                    .build()
                                    .build()
                                    .into(new SimpleTarget<Bitmap>(widgetImageSize, widgetImageSize) {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            applyCover(bitmap);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception exception, Drawable placeholder) {
                                            super.onLoadFailed(exception, placeholder);
                                            applyCover(null);
                                        }

                                        // Builds a new RemoteViews that sets only the cover; a
                                        // failed load (null) gets the placeholder decoded from
                                        // resources.
                                        private void applyCover(Bitmap bitmap) {
                                            RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
                                            if (bitmap == null) {
                                                views.setImageViewBitmap(com.utility.R.id.image, BitmapFactory.decodeResource(appContext.getResources(), R.drawable.bakaza_ic_cover_widget));
                                            } else {
                                                // The bitmap is set as delivered, with no prepareCover
                                                // or createRoundedBitmap step as in the other widgets.
                                                views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                            }
                                            pushUpdate(service, views, appWidgetIds);
                                        }
                                    });
                        }
                    });
                }
                // When playback has stopped the task is not re-posted, so the loop ends after this
                // tick until updateWidget is called again.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        // The first tick, and with it the first cover load, runs one second after this call.
        handler.postDelayed(updateTask, 1000);


    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{250, 350, 4};
    }

    /**
     * Redraws everything except the cover. With no current song (cursorId -1) it shows only the
     * no-song message; otherwise it fills position, titles, times, progress, shuffle, repeat and
     * play/pause, and pushes the result.
     */
    private void updateViews(MusicService service, int[] appWidgetIds) {
        if (service == null) {
            return;
        }

        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, views);
        final boolean isPlaying = service.isPlaying();
        final Song song = Preferences.getCurrentSong(service);
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // Title and text are hidden separately here, rather than through a shared titles
            // container, when both are empty.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(com.utility.R.id.title, View.GONE);
                views.setViewVisibility(com.utility.R.id.text, View.GONE);
            } else {
                views.setViewVisibility(com.utility.R.id.title, View.VISIBLE);
                views.setViewVisibility(com.utility.R.id.text, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                // The position is shown as 1-based over the queue size; a queue index of 4 in a
                // 12-song queue gives 5/12.
                views.setTextViewText(R.id.position, (service.getQueuePosition() + 1) + "/" + service.getPlayingQueue().size());
                views.setTextViewText(com.utility.R.id.text, getSongInfo(song));

                long progress = service.getSongProgressMillis();
                views.setTextViewText(R.id.endTime, ImageUtils.getReadableDuration(song.duration));
                views.setTextViewText(R.id.startTime, ImageUtils.getReadableDuration(progress));
                // The bar has a maximum of 100, and here the percentage is taken against
                // song.duration, the same value used for the end time.
                views.setProgressBar(R.id.pb_playing_song,
                        100, ImageUtils.getProgressPercentage(progress, song.duration),
                        false);

                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.bakaza_ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.bakaza_ic_shuffle_widget);
                }

                // Repeat modes 0, 1 and 2 map to the off, repeat-all and repeat-one icons; any
                // other value leaves the layout's icon.
                switch (service.getRepeatMode()) {
                    case 0: {
                        views.setImageViewResource(R.id.ib_repeat, R.drawable.bakaza_ic_repeat_widget);
                        break;
                    }
                    case 1: {
                        views.setImageViewResource(R.id.ib_repeat, R.drawable.bakaza_ic_repeatall_widget_active);
                        break;
                    }
                    case 2: {
                        views.setImageViewResource(R.id.ib_repeat, R.drawable.bakaza_ic_repeatone_widget_active);
                        break;
                    }
                }
            }

            views.setImageViewResource(R.id.button_toggle_play_pause,
                    isPlaying ? R.drawable.bakaza_ic_pause_widget : R.drawable.bakaza_ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.bakaza_ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.bakaza_ic_previous_widget);
            pushUpdate(service, views, appWidgetIds);
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }

    }

    @Override
    public int getLayoutId(Context context) {
        // The same layout is returned whatever the widget size, with no size checks as in the
        // other widgets.
        return R.layout.bakaza_app_widget_big;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_big_4x5";
    }

    @Override
    public int getWidgetKind() {
        return 5;
    }

}
