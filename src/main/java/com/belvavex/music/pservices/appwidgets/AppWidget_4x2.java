/*
 * Builds the 4x2 widget, which adds elapsed time, total time and a progress bar to the usual
 * controls, and keeps it current while music plays. updateWidget first draws the texts and
 * controls through updateViews. It then queues a Glide cover load whose result is pushed in a new
 * RemoteViews that holds only the image. Finally it starts a one-second Handler loop, whose tick
 * calls updateViews unless BaseApplication.pauseWidgetUpdates is set. The tick re-posts itself
 * only while the service reports playing, so the loop ends one tick after playback stops and
 * restarts on the next updateWidget.
 */
package com.belvavex.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.musicplayer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.utility.DebugLog;

public class AppWidget_4x2 extends AppWidgetBase {

    /**
     * Cover edge and corner radius are shared by all instances and read from resources once; 0
     * means not yet read.
     */
    private static int imageSize;
    private static float cornerRadius;
    private static AppWidget_4x2 instance;
    private Target<Bitmap> coverTarget;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the instance, so every
     * tick runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The currently scheduled tick, kept so the next updateWidget can remove it before scheduling
     * a new one, which leaves at most one loop running.
     */
    private Runnable updateTask = null;

    public static synchronized AppWidget_4x2 getInstance() {
        if (instance == null)
            instance = new AppWidget_4x2();
        return instance;
    }

    @Override
    public int getLayoutId(Context context) {
        int layout;
        // Uses the small layout only when none of the three size checks holds; if any is true, the
        // large variant is chosen.
        if (!isCompact(context) && !isMedium(context) && !isLarge(context)) {
            layout = R.layout.bakaza_app_widget_small;
        } else {
            layout = R.layout.bakaza_app_widget_small_large;
        }
        return layout;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        if (service == null) {
            return;
        }
        this.appWidgetIds = appWidgetIds;

        if (handler == null) {
            handler = new Handler();
        }
        // Texts and controls are pushed before the cover request is queued, so they show without
        // waiting for the image.
        updateViews(service, appWidgetIds);

        final Song song = Preferences.getCurrentSong(service);
        if (imageSize == 0) {
            imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
        }
        if (cornerRadius == 0) {
            cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
        }
        final Context appContext = service.getApplicationContext();
        service.post(new Runnable() {
            @Override
            public void run() {
                // Clearing the previous target cancels its pending request, so only the cover of
                // the latest call is applied.
                if (coverTarget != null) Glide.clear(coverTarget);
                coverTarget = ArtworkLoader.ArtworkRequestBuilder.of(Glide.with(appContext), song)
                        .setSkipCache(true)
                        .build()
                        .build()
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                            @Override
                            public void onLoadFailed(Exception exception, Drawable placeholder) {
                                super.onLoadFailed(exception, placeholder);
                                applyCover(null);
                            }

                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                applyCover(bitmap);
                            }

                            // Builds a new RemoteViews that sets only the cover, instead of
                            // reusing the one from updateViews. A null from a failed load gives
                            // the placeholder drawable. A loaded bitmap is prepared and then
                            // rounded with cornerRadius in only the first corner argument, whereas
                            // the classic widget also passes it third.
                            private void applyCover(Bitmap bitmap) {
                                RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
                                if (bitmap == null) {
                                    views.setImageViewBitmap(com.utility.R.id.image,
                                            BitmapFactory.decodeResource(appContext.getResources(),
                                                    R.drawable.bakaza_ic_cover_widget));
                                } else {
                                    bitmap = prepareCover(service.getResources(), bitmap);
                                    bitmap = createRoundedBitmap(bitmap, imageSize, imageSize,
                                            cornerRadius, 0, 0, 0);
                                    views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                }
                                pushUpdate(service, views, appWidgetIds);
                            }
                        });
            }
        });

        // Refreshes the widget every second while music is playing.
        handler.removeCallbacks(updateTask);
        // On the first call there is no earlier task to remove; on later calls the removal above
        // keeps ticks from stacking.
        updateTask = new Runnable() {
            @Override
            public void run() {
                if (service == null)
                    return;
                // When pauseWidgetUpdates is set the refresh is skipped but the loop keeps
                // re-posting while playing, so refreshes resume on their own once the flag clears.
                if (!BaseApplication.pauseWidgetUpdates) {
                    updateViews(service, appWidgetIds);
                }
                // When playback has stopped the task is not re-posted, so the last refresh before
                // stopping shows the paused state.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        // The first tick runs one second after this call, not at once, since updateViews was
        // already called above.
        handler.postDelayed(updateTask, 1000);


    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{250, 200, 4};
    }

    /**
     * Redraws everything except the cover. With no current song (cursorId -1) it shows only the
     * no-song message; otherwise it shows titles, shuffle and repeat icons, times, progress and
     * play/pause, and pushes the result.
     */
    private void updateViews(MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_small_4x2");
        if (service == null) {
            return;
        }
        this.appWidgetIds = appWidgetIds;
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, views);
        final Song song = Preferences.getCurrentSong(service);
        final boolean isPlaying = service.isPlaying();
        // A cursorId of -1 means there is no current song.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                // Shows the raw artistName, unlike the other widgets, which use getSongInfo.
                views.setTextViewText(com.utility.R.id.text, song.artistName);

                // Only shuffle mode 1 shows the active icon; repeat modes 0, 1 and 2 map to the
                // off, repeat-all and repeat-one icons, and any other value leaves the layout's
                // icon.
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.bakaza_ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.bakaza_ic_shuffle_widget);
                }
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
                // Progress is in milliseconds. The end time is formatted from song.duration, while
                // the bar's percentage is computed against the service's duration, on a bar whose
                // maximum is 100.
                long progress = service.getSongProgressMillis();
                views.setTextViewText(R.id.endTime, ImageUtils.getReadableDuration(song.duration));
                views.setTextViewText(R.id.startTime, ImageUtils.getReadableDuration(progress));
                views.setProgressBar(R.id.pb_playing_song, 100, ImageUtils.getProgressPercentage(progress, service.getSongDurationMillis()), false);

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
    public String getWidgetName() {
        return "app_widget_small_4x2";
    }

    @Override
    public int getWidgetKind() {
        return 2;
    }


}
