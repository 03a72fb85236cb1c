/*
 * Builds the 4x1 classic home-screen widget from the music service's current song and playback
 * state, and sends it to the given widget ids. updateWidget fills one RemoteViews with the texts,
 * the shuffle, repeat and play/pause icons, and pushes it at once. It then queues a Glide cover
 * load, and when the load finishes or fails, the same RemoteViews gets the cover or a placeholder
 * and is pushed again. The image size and corner radius are static and read from resources on
 * first use, and coverTarget holds the last load so a later call can cancel it.
 */
package com.belvavex.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.pservices.MusicService;
import com.belvavex.music.pservices.artwork.ArtworkLoader;
import com.belvavex.music.pservices.appwidgets.base.AppWidgetBase;
import com.belvavex.musicplayer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.utility.DebugLog;

public class AppWidget_4x1_Classic extends AppWidgetBase {

    /**
     * Cover edge in pixels, shared by every instance; 0 means it has not yet been read from
     * resources.
     */
    private static int imageSize;
    private static float cornerRadius;
    private static AppWidget_4x1_Classic instance;
    /**
     * Glide target of the most recent cover request, kept so the next update can clear it before
     * starting another.
     */
    private Target<Bitmap> coverTarget;

    /**
     * Lazily creates the single shared instance; synchronized so two threads calling at the same
     * moment cannot each create one.
     */
    public static synchronized AppWidget_4x1_Classic getInstance() {
        if (instance == null)
            instance = new AppWidget_4x1_Classic();
        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{300, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // Uses the plain classic layout only when none of the three size checks holds; if any of
        // them is true, the large variant is chosen.
        if (!isCompact(context) && !isMedium(context) && !isLarge(context))
            return R.layout.bakaza_app_widget_classic;
        return R.layout.bakaza_app_widget_classic_large;
    }

    @Override
    public void updateWidget(final MusicService service, int[] appWidgetIds) {
        DebugLog.loge("bakaza_app_widget_4x1_classic");
        // A null service ends the call before appWidgetIds is stored, so the previously stored ids
        // stay in place.
        if (service == null) {
            return;
        }
        this.appWidgetIds = appWidgetIds;

        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, views);

        final boolean isPlaying = service.isPlaying();
        final Song song = Preferences.getCurrentSong(service);
        // A cursorId of -1 means there is no current song, which takes the else branch that shows
        // only the no-song message and loads no cover.
        if (song.cursorId !=-1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // The title block is hidden only when both title and artist are empty. The shuffle and
            // repeat icons are set only in the else branch, so in that case they keep whatever the
            // layout defines.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                views.setViewVisibility(com.utility.R.id.text, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.text, getSongInfo(song));

                // Only shuffle mode 1 shows the active icon; any other value shows the inactive
                // one.
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.bakaza_ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.bakaza_ic_shuffle_widget);
                }
                // Modes 0, 1 and 2 map to the off, repeat-all and repeat-one icons; any other
                // value matches no case and leaves the layout's icon.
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

            // The first push happens before the cover is requested, so the text and buttons appear
            // without waiting for the image.
            pushUpdate(service, views, appWidgetIds);

            // Zero marks a value not yet read; the first update that has a song reads both
            // dimensions, and later calls reuse them.
            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            }
            if (cornerRadius == 0) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }
            // The application context is captured for the Glide request and the resource lookups
            // in the callbacks, which run after updateWidget has returned.
            final Context appContext = service.getApplicationContext();
            service.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing the previous target cancels its request, so a slow load for an
                    // earlier song cannot overwrite the current cover.
                    if (coverTarget != null) Glide.clear(coverTarget);
                    // Requests the song's artwork with the cache skipped, centre-cropped into a
                    // square target imageSize pixels on each side.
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

                                // Both outcomes end here. A failed load passes null and gets the
                                // placeholder decoded from resources. A loaded bitmap goes through
                                // prepareCover and is then rounded at imageSize by imageSize, with
                                // cornerRadius in the first and third corner arguments and 0 in
                                // the others. The captured views already hold the texts and
                                // buttons, so this second push resends them along with the cover.
                                private void applyCover(Bitmap bitmap) {
                                    if (bitmap == null) {
                                        Bitmap placeHolder = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.bakaza_ic_cover_widget);
                                        views.setImageViewBitmap(com.utility.R.id.image, placeHolder);
                                    } else {
                                        bitmap = prepareCover(appContext.getResources(), bitmap);
                                        bitmap = createRoundedBitmap(bitmap, imageSize, imageSize, cornerRadius, 0, cornerRadius, 0);
                                        views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                    }
                                    pushUpdate(service, views, appWidgetIds);
                                }
                            });
                }
            });
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }

    }


    @Override
    public String getWidgetName() {
        return "bakaza_app_widget_4x1_classic";
    }

    @Override
    public int getWidgetKind() {
        return 1;
    }

}
