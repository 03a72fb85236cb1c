/*
 * Drives a one-row home-screen music widget from MusicService state. updateWidget builds a
 * RemoteViews from the current song, the playing flag and the shuffle and repeat modes, and pushes
 * it at once. It then posts an artwork load whose callback adds the cover, or a default drawable,
 * to that same RemoteViews and pushes it again. The image size and corner radius are static, read
 * from resources only while still zero. coverTarget carries the latest Glide target from one
 * update to the next, and the single instance is reached through the synchronized getInstance.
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
import com.belvavex.music.pservices.appwidgets.base.AppWidgetBase;
import com.belvavex.music.pservices.artwork.ArtworkLoader;
import com.belvavex.musicplayer.R;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.utility.DebugLog;

public class AppWidget_5x1 extends AppWidgetBase {
    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls still
     * create only one instance.
     */
    private static AppWidget_5x1 instance;
    /**
     * Pixel side of the square cover target, 0 until first read from
     * app_widget_classic_image_size. Zero doubles as the not-yet-read marker, so a dimension that
     * resolves to 0 is read again on every update.
     */
    private static int imageSize = 0;
    private static float cornerRadius = 0.0f;

    private Target<Bitmap> coverTarget;

    public static synchronized AppWidget_5x1 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x1();
        }
        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        // Array order is width, height, then the third value: here 350, 80 and 4.
        int w = 350;
        int h = 80;
        int rows = 4;
        return new int[]{
                w, h, rows //5x1
        };
    }

    @Override
    public int getLayoutId(Context context) {
        if (!hasTransparentStyle(context) && !hasTranslucentStyle(context)) {
            hasCustomStyle(context);
        }
        return R.layout.bakaza_app_widget_classic_5x1;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x1_classic";
    }

    @Override
    public void updateWidget(final MusicService service, int[] appWidgetIds) {
        DebugLog.loge(getWidgetName());
        // A null service returns before appWidgetIds is stored, so nothing is pushed and the
        // stored ids keep their earlier value.
        if (service == null)
            return;

        this.appWidgetIds = appWidgetIds;

        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, views);
        final boolean isPlaying = service.isPlaying();

        final Song song = Preferences.getCurrentSong(service);

        // cursorId -1 marks no current song. That branch shows msg_no_selected_song, hides the
        // controls and starts no cover load.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // Shuffle and repeat icons are set only in the else branch. Because views is built
            // fresh from the layout on each call, when title and artist are both empty those icons
            // show whatever the layout defines.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                views.setTextViewText(com.utility.R.id.text, getSongInfo(song));

                // shuffle mode 1 shows the active icon
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.bakaza_ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.bakaza_ic_shuffle_widget);
                }

                // repeat mode: 0 = off, 1 = all, 2 = one
                int repeatMode = service.getRepeatMode();
                // A repeat mode other than 0, 1 or 2 sets no icon.
                if (repeatMode == 0)
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.bakaza_ic_repeat_widget);
                else if (repeatMode == 1)
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.bakaza_ic_repeatall_widget_active);
                else if (repeatMode == 2)
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.bakaza_ic_repeatone_widget_active);
            }
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.bakaza_ic_pause_widget : R.drawable.bakaza_ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.bakaza_ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.bakaza_ic_previous_widget);

            // This first push carries text and controls without artwork. The cover arrives in a
            // second push from the Glide callback, which reuses this same views object, so that
            // push also includes everything set above.
            pushUpdate(service, views, appWidgetIds);
            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            }
            if (cornerRadius == 0) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }
            // The application context is captured for Glide.with and for decoding the fallback
            // drawable in the callback, which runs after this method has returned.
            Context context = service.getApplicationContext();

            // Any earlier coverTarget is passed to Glide.clear before being replaced, so the field only
            // ever holds the latest request's target.
            service.post(() -> {
                if (coverTarget != null) {
                    Glide.clear(coverTarget);
                }
                // setSkipCache(true) is passed to the artwork builder, and the built request is
                // center-cropped into a square SimpleTarget of imageSize pixels. For example, a
                // dimension of 160 px gives a 160 x 160 target.
                coverTarget = ArtworkLoader.ArtworkRequestBuilder.of(Glide.with(context), song)
                        .setSkipCache(true)
                        .build()
                        .build()
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // A failed load still pushes an update, using the decoded
                                // bakaza_ic_cover_widget drawable in place of artwork.
                                super.onLoadFailed(e, errorDrawable);
                                setCover(null);
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                setCover(resource);
                            }

                            private void setCover(Bitmap resource) {
                                if (resource == null) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bakaza_ic_cover_widget);
                                    views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                } else {
                                    // The loaded bitmap goes through prepareCover.
                                    // createRoundedBitmap then sizes it to an imageSize square,
                                    // with cornerRadius in the first and third radius arguments
                                    // and 0 in the other two.
                                    Bitmap bitmap = createRoundedBitmap(prepareCover(service.getResources(), resource), imageSize, imageSize, cornerRadius, 0f, cornerRadius, 0f);
                                    views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                }
                                pushUpdate(service, views, appWidgetIds);
                            }
                        });
            });
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public int getWidgetKind() {
        return 1;
    }
}
