/*
 * Builds the RemoteViews for a 4x1 card widget from the playing state and the saved current song,
 * then pushes them to the given widget ids. One shared instance is used. updateWidget pushes the
 * text and button state at once, then loads the cover through ArtworkLoader from a Runnable posted
 * via the service. When the load finishes it pushes the same RemoteViews again with the cover set.
 * The cover size and corner radius are read from resources on first use and kept in static fields.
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.utility.DebugLog;

/**
 * 4x1 card-style widget showing the current song, its cover and playback controls.
 */

public class AppWidget_4x1_Card extends AppWidgetBase {


    /**
     * Initializes the widgets and returns the instance
     */
    public static synchronized AppWidget_4x1_Card getInstance() {

        // Lazy creation under synchronized, so two first calls cannot build two instances.
        if (instance == null) {
            instance = new AppWidget_4x1_Card();
        }
        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        // Same three values as Act_4x1_Card_DialogBlurActivity.getWidgetSize.
        return new int[]{350, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // Checked in this order and the first match wins. A device for which both isNote8 and isS8
        // hold gets the note8 layout.
        if (isNote8(context)) {
            return R.layout.bakaza_app_widget_card_note8;
        } else if (isS8(context)) {
            return R.layout.bakaza_app_widget_card_s8;
        } else if (isLarge(context)) {
            return R.layout.bakaza_app_widget_card_lager;
        }
        return R.layout.bakaza_app_widget_card;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {


        DebugLog.loge("bakaza_app_widget_4x1_card");
        // With no service nothing is pushed, and the stored ids stay as they were.
        if (service == null) return;

        this.appWidgetIds = appWidgetIds;

        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, views);

        final boolean isPlaying = service.isPlaying();
        final Song song = Preferences.getCurrentSong(service);

        // A cursorId of -1 means no current song: the else branch shows the message and hides the
        // controls.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Titles are hidden only when both title and artist are empty. If either one is set,
            // both text views are filled.
            if (TextUtils.isEmpty(song.title)
                    && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);

            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                views.setTextViewText(com.utility.R.id.text, getSongInfo(song));
            }

            views.setImageViewResource(
                    R.id.button_toggle_play_pause,
                    isPlaying ? R.drawable.bakaza_ic_pause_widget : R.drawable.bakaza_ic_play_widget_active);

            views.setImageViewResource(R.id.button_next, R.drawable.bakaza_ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.bakaza_ic_previous_widget);

            // First push, so the text and buttons show without waiting for the cover load.
            pushUpdate(service, views, appWidgetIds);

            // Zero marks a value not yet read. Both fields are static, so each is read from
            // resources once per process.
            if (cardImageSize == 0) {
                cardImageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_card_image_size);
            }

            if (cardRadius == 0) {
                cardRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }

            final Context appContext = service.getApplicationContext();
            // The cover load starts from a Runnable posted through the service, not during this
            // call.
            service.post(new Runnable() {
                @Override
                public void run() {
                    // Load the album cover async and push the remote view to AppWidgetmanager
                    if (coverTarget != null) {
                        // Only one cover load is kept per instance. The previous target is passed
                        // to Glide.clear before it is replaced.
                        Glide.clear(coverTarget);
                    }

                    // With skipCache true, ArtworkLoader reads the cover from the song's file
                    // instead of the album art URI. The target asks for a square bitmap of
                    // cardImageSize pixels.
                    coverTarget = ArtworkLoader.ArtworkRequestBuilder.of(Glide.with(appContext), song)
                            .setSkipCache(true)
                            .build()
                            .build()
                            .into(new SimpleTarget<Bitmap>(cardImageSize, cardImageSize) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    updateCover(null);
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    updateCover(resource);
                                }

                                private void updateCover(Bitmap bitmap) {
                                    // On failure the default cover is set as decoded, with no
                                    // rounding.
                                    if (bitmap == null) {
                                        bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.bakaza_ic_cover_widget);
                                        views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                    } else {
                                        // A loaded cover goes through prepareCover and then
                                        // createRoundedBitmap, with cardRadius in two of the four
                                        // radius arguments and 0 in the other two.
                                        bitmap = createRoundedBitmap(prepareCover(appContext.getResources(), bitmap),
                                                cardImageSize,
                                                cardImageSize,
                                                cardRadius, 0, cardRadius, 0);
                                        views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                    }

                                    // The views still hold the titles and buttons set above, so
                                    // this second push shows all of them plus the cover.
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
        // Matches the name Act_4x1_Card_DialogBlurActivity puts in its update broadcast.
        return "bakaza_app_widget_4x1_card";
    }

    @Override
    public int getWidgetKind() {
        return 1;
    }

    private static AppWidget_4x1_Card instance;
    /**
     * Target of the last cover load started; it is cleared before a new load replaces it.
     */
    private Target<Bitmap> coverTarget;
    /**
     * Read from resources on the first update that has a song; 0 until then.
     */
    private static int cardImageSize;
    private static float cardRadius;
}
