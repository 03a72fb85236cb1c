/*
 * Drives a two-row music widget that, besides title, artist and controls, shows elapsed and total
 * time and a progress bar. updateWidget pushes buildViews output at once, then schedules a
 * Runnable on handler that fires one second later. That Runnable rebuilds the views, reloads the
 * cover into a separate RemoteViews, and reposts itself every second while the service reports
 * playing. handler, updateTask and coverTarget live on the singleton, and each updateWidget call
 * removes the pending updateTask before posting its replacement.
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
import com.belvavex.music.pservices.appwidgets.base.AppWidgetBase;
import com.belvavex.music.pservices.artwork.ArtworkLoader;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.musicplayer.R;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.utility.DebugLog;

public class AppWidget_5x2 extends AppWidgetBase {
    private static AppWidget_5x2 instance;
    /**
     * Square cover size in pixels, read from app_widget_small_image_size on the first tick that
     * finds it still 0.
     */
    private static int imageSize = 0;
    private static float cornerRadius = 0.0f;

    /**
     * new Handler() binds to the Looper of the thread that first builds the singleton, and every
     * tick runs on that thread. That thread must have a Looper, or construction throws.
     */
    private Handler handler = new Handler();
    /**
     * Most recently scheduled tick, kept so the next updateWidget call can remove it from handler.
     */
    private Runnable updateTask = null;
    private Target<Bitmap> coverTarget;

    @Override
    protected int[] getWidgetSize() {
        int w = 350;
        int h = 200;
        int rows = 4;
        return new int[]{
                w, h, rows //5x2
        };
    }

    public static synchronized AppWidget_5x2 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x2();
        }
        return instance;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.bakaza_app_widget_5x2;
    }

    @Override
    public String getWidgetName() {
        return "bakaza_app_widget_5x2";
    }


    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge(getWidgetName());
        if (service == null)
            return;

        this.appWidgetIds = appWidgetIds;

        if (handler == null) {
            handler = new Handler();
        }

        // Views are pushed right away, so the widget reflects the change without waiting a second.
        // The cover is loaded only from the ticks.
        buildViews(service, appWidgetIds);

        // Removing the old task before posting a new one keeps repeated updateWidget calls from
        // stacking several once-a-second loops. On the first call updateTask is null and nothing
        // is removed.
        handler.removeCallbacks(updateTask);
        updateTask = new Runnable() {
            @Override
            public void run() {
                if (service == null)
                    return;
                // While BaseApplication.pauseWidgetUpdates is set, the rebuild and cover load are
                // skipped for this tick, but the timer still reschedules while playing.
                if (!BaseApplication.pauseWidgetUpdates) {
                    buildViews(service, appWidgetIds);
                    // The song is read again on each tick, not captured from updateWidget, so each
                    // load fetches artwork for the song that is current at that moment.
                    final Song song = Preferences.getCurrentSong(service);
                    if (imageSize == 0) {
                        imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
                    }
                    if (cornerRadius == 0) {
                        cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
                    }
                    Context context = service.getApplicationContext();
                    service.post(() -> {
                        if (coverTarget != null) {
                            Glide.clear(coverTarget);
                        }
                        // Each tick clears the previous target and starts a new load with
                        // setSkipCache(true), center-cropped into an imageSize square. While
                        // playing, this repeats about once a second.
                        coverTarget = ArtworkLoader.ArtworkRequestBuilder.of(Glide.with(context), song)
                                .setSkipCache(true)
                                .build()
                                .build()
                                .centerCrop()
                                .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                        setCover(null);
                                    }

                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        setCover(resource);
                                    }

                                    private void setCover(Bitmap resource) {
                                        // setCover builds a new RemoteViews that holds only the
                                        // cover image, separate from the one buildViews pushes,
                                        // and pushes it to the same ids.
                                        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(context));

                                        if (resource == null) {
                                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bakaza_ic_cover_widget);
                                            views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                        } else {
                                            // Only the first radius argument gets cornerRadius
                                            // here and the other three get 0, unlike
                                            // AppWidget_5x1, which fills two of them.
                                            Bitmap bitmap = createRoundedBitmap(prepareCover(service.getResources(), resource), imageSize, imageSize, cornerRadius, 0f, 0f, 0f);
                                            views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                        }
                                        pushUpdate(service, views, appWidgetIds);
                                    }
                                });
                    });
                }

                // keep refreshing every second while playing
                if (service.isPlaying()) {
                    // Rescheduling depends only on isPlaying at the end of the tick. For example:
                    // update at 0 s, ticks at 1 s and 2 s, pause before 3 s. The 3 s tick still
                    // runs, sees playback stopped and posts nothing, so ticks resume only after
                    // the next updateWidget call.
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // The first tick is 1000 ms out even when nothing is playing, so each call gets one tick
        // unless a later call removes it first.
        handler.postDelayed(updateTask, 1000);
    }

    /**
     * Builds a fresh RemoteViews from the layout, fills it from the current song and service
     * state, and pushes it. It sets no cover image; only the tick's setCover does that.
     */
    private void buildViews(MusicService service, int[] appWidgetIds) {

        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, views);
        final boolean isPlaying = service.isPlaying();

        final Song song = Preferences.getCurrentSong(service);

        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                // The second text line is the raw artistName here, not getSongInfo as in the other
                // two widgets.
                views.setTextViewText(com.utility.R.id.text, song.artistName);

                // shuffle mode 1 shows the active icon
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.bakaza_ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.bakaza_ic_shuffle_widget);
                }

                // repeat mode: 0 = off, 1 = all, 2 = one
                int repeatMode = service.getRepeatMode();
                if (repeatMode == 0)
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.bakaza_ic_repeat_widget);
                else if (repeatMode == 1)
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.bakaza_ic_repeatall_widget_active);
                else if (repeatMode == 2)
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.bakaza_ic_repeatone_widget_active);

                // Elapsed time comes from getSongProgressMillis and end time from song.duration,
                // while the bar uses getSongDurationMillis. The bar's max is 100, so
                // getProgressPercentage is read on a 0–100 scale. All of this runs only when a
                // title or artist is present.
                final int currentPosition = service.getSongProgressMillis();
                views.setTextViewText(R.id.endTime, ImageUtils.getReadableDuration(song.duration));
                views.setTextViewText(R.id.startTime, ImageUtils.getReadableDuration(currentPosition));
                // The final false keeps the bar determinate. With max 100, a returned 25 fills a
                // quarter of it.
                views.setProgressBar(R.id.pb_playing_song, 100,
                        ImageUtils.getProgressPercentage(currentPosition, service.getSongDurationMillis()), false);
            }

            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.bakaza_ic_pause_widget : R.drawable.bakaza_ic_play_widget_active);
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
    public int getWidgetKind() {
        return 2;
    }
}
