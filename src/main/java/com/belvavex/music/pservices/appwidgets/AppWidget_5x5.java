/*
 * Drives a large music widget showing the title, song info, queue position, a progress bar and
 * full-size artwork. updateWidget pushes buildViews output at once and schedules a handler tick
 * one second later. Each tick, unless widget updates are paused, rebuilds the views and loads the
 * current song's cover at a size taken from the screen, pushing it in a separate RemoteViews. The
 * tick then reposts itself every second while playing. handler, updateTask and coverTarget are
 * shared across calls on the singleton, and the pending task is removed before a new one is
 * posted.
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
import com.belvavex.music.pservices.appwidgets.base.AppWidgetBase;
import com.belvavex.music.pservices.artwork.ArtworkLoader;
import com.belvavex.music.pservices.utils.ScreenUtils;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.musicplayer.R;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.utility.DebugLog;

public class AppWidget_5x5 extends AppWidgetBase {
    private static AppWidget_5x5 instance;

    /**
     * Bound to the Looper of the thread that first builds the singleton; every tick runs there.
     */
    private Handler handler = new Handler();
    /**
     * Last scheduled tick, removed from handler before a replacement is posted.
     */
    private Runnable updateTask = null;
    private Target<Bitmap> coverTarget;


    @Override
    protected int[] getWidgetSize() {
        int w = 350;
        int h = 550;
        int rows = 4;
        return new int[]{
                w, h, rows //5x5
        };
    }

    public static synchronized AppWidget_5x5 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x5();
        }
        return instance;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.bakaza_app_widget_5x5;
    }

    @Override
    public String getWidgetName() {
        return "bakaza_app_widget_5x5";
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

        // The widget text and controls refresh at once; artwork is loaded only from the first
        // tick, one second later.
        buildViews(service, appWidgetIds);

        // Dropping the pending task keeps repeated updateWidget calls from each starting their own
        // once-a-second loop.
        handler.removeCallbacks(updateTask);
        updateTask = new Runnable() {
            @Override
            public void run() {
                if (service == null)
                    return;
                // The rebuild and the cover load are both skipped while pauseWidgetUpdates is set,
                // and the repost check below runs either way.
                if (!BaseApplication.pauseWidgetUpdates) {
                    buildViews(service, appWidgetIds);
                    final Song song = Preferences.getCurrentSong(service);
                    // The cover target is the shorter screen side squared. For example, a 1080 x
                    // 2340 screen gives a 1080 x 1080 target. It is recomputed on every tick, not
                    // cached in a static.
                    Point point = ScreenUtils.getScreenSize(service);
                    final int imageSize = Math.min(point.x, point.y);
                    Context context = service.getApplicationContext();
                    service.post(() -> {
                        if (coverTarget != null) {
                            Glide.clear(coverTarget);
                        }
                        // Any earlier coverTarget is passed to Glide.clear before being replaced on each
                        // tick.
                        coverTarget = ArtworkLoader.ArtworkRequestBuilder.of(Glide.with(context), song)
                                .setSkipCache(true)
                                .build()
                                .build()
                                .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        // A failed load pushes the bundled bakaza_ic_cover_widget
                                        // drawable instead of artwork.
                                        super.onLoadFailed(e, errorDrawable);
                                        setCover(null);
                                    }

                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        setCover(resource);
                                    }

                                    private void setCover(Bitmap resource) {
                                        // This RemoteViews holds only the image; texts and
                                        // controls come from the separate buildViews push.
                                        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(context));

                                        if (resource == null) {
                                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bakaza_ic_cover_widget);
                                            views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                        } else {
                                            // The loaded bitmap is set as it arrives. The request
                                            // has no centerCrop, and there is no prepareCover or
                                            // rounding, unlike the two smaller widgets.
                                            views.setImageViewBitmap(com.utility.R.id.image, resource);
                                        }
                                        pushUpdate(service, views, appWidgetIds);
                                    }
                                });
                    });
                }

                // keep refreshing every second while playing
                if (service.isPlaying()) {
                    // Once isPlaying is false at the end of a tick, the loop stops, and only a
                    // later updateWidget call starts it again.
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // The first tick is one second out even when playback is stopped, so a stopped player
        // still gets one tick after each call unless a later call removes it.
        handler.postDelayed(updateTask, 1000);
    }

    /**
     * Fills a fresh RemoteViews from the layout with the current song, queue position, progress
     * and mode icons, and pushes it. No image is set here.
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
                // With no title and no artist, both text views are hidden. Position, progress,
                // shuffle and repeat are then left at the layout's defaults.
                views.setViewVisibility(com.utility.R.id.title, View.GONE);
                views.setViewVisibility(com.utility.R.id.text, View.GONE);
            } else {
                views.setViewVisibility(com.utility.R.id.title, View.VISIBLE);
                views.setViewVisibility(com.utility.R.id.text, View.VISIBLE);

                views.setTextViewText(com.utility.R.id.title, song.title);
                // Java evaluates left to right, so getQueuePosition() + 1 is integer addition
                // before string concatenation: position 0 in a 12-song queue shows 1/12.
                views.setTextViewText(R.id.position, service.getQueuePosition() + 1 + "/" + service.getPlayingQueue().size());
                views.setTextViewText(com.utility.R.id.text, getSongInfo(song));
                final int currentPosition = service.getSongProgressMillis();
                // Progress here is measured against song.duration, not
                // service.getSongDurationMillis().
                views.setProgressBar(R.id.pb_playing_song, 100,
                        ImageUtils.getProgressPercentage(currentPosition, song.duration), false);

                // shuffle mode 1 shows the active icon
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.bakaza_ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.bakaza_ic_shuffle_widget);
                }

                // repeat mode: 0 = off, 1 = all, 2 = one
                int repeatMode = service.getRepeatMode();
                // Repeat values other than 0, 1 and 2 set no icon, leaving the layout's default.
                if (repeatMode == 0)
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.bakaza_ic_repeat_widget);
                else if (repeatMode == 1)
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.bakaza_ic_repeatall_widget_active);
                else if (repeatMode == 2)
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.bakaza_ic_repeatone_widget_active);

            }
            // Play/pause and skip icons are set even when the title and text views are hidden.
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.bakaza_ic_pause_widget : R.drawable.bakaza_ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.bakaza_ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.bakaza_ic_previous_widget);

            pushUpdate(service, views, appWidgetIds);
        } else {
            // No current song: the message is shown, the controls are hidden, and nothing else is
            // filled in.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public int getWidgetKind() {
        return 5;
    }
}
