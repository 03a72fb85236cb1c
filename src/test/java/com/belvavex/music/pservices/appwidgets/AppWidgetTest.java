/*
 * Robolectric tests for the home-screen player widgets. A widget is placed through the shadow
 * AppWidgetManager, and the bound MusicService receives the start intents it would get on a
 * device. Assertions then read back the views the shadow inflated from the widget's RemoteViews.
 * Every test shares the three songs written in setUp and the one service bound there, so queue
 * changes made through MusicPlayerController reach every widget. The tests cover the empty state,
 * the play and next buttons, the refresh loop kept per widget, the configure activity's result,
 * and cover art read from a picture embedded in the audio file.
 */
package com.belvavex.music.pservices.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvavex.music.AudioFiles;
import com.belvavex.music.TestPlayer;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.pservices.MusicPlayerController;
import com.belvavex.music.pservices.MusicService;
import com.belvavex.music.pservices.appwidgets.base.AppWidgetBase;
import com.belvavex.music.pservices.artwork.ArtworkLoader;
import com.belvavex.musicplayer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getViewFor is called anew for every lookup below, because each widget update replaces the
     * view it returns.
     */
    private ShadowAppWidgetManager widgets;
    private List<Song> songs;
    private MusicService service;

    @Before
    public void setUp() throws Exception {
        // Three songs titled Song 0 to Song 2, as the title and artist assertions below expect.
        songs = TestPlayer.writeSongs(app, 3);
        // The service must be bound before any widget is placed, since place and the click tests
        // hand their start intents to this instance.
        service = TestPlayer.bind(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Places a widget as the launcher does; the service answers its request for a first update. */
    private int place(Class<? extends AppWidgetBase> provider) {
        int id = widgets.createWidget(provider, R.layout.bakaza_app_widget_5x5);
        // Creating the widget leads to an update request sent to the service as a start intent;
        // delivering it here makes the first update happen before place returns.
        TestPlayer.deliverStartIntents(app, service);
        return id;
    }

    /**
     * Fetches the current widget view each time; a view id that is not a TextView throws
     * ClassCastException.
     */
    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void placed4x2WidgetShowsThePlayingSongAndItsNextButtonDrivesThePlayer() {
        int id = place(AppWidget_4x2.class);
        // With no queue yet, the widget shows the no-song message and hides its controls.
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.msg_no_selected_song).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.rl_control_music).getVisibility());

        // Opening the queue at index 0 with playback on must switch the widget to the first song
        // and the pause icon.
        MusicPlayerController.openQueue(songs, 0, true);
        assertEquals("Song 0", text(id, com.utility.R.id.title));
        assertEquals("Artist 0", text(id, com.utility.R.id.text));
        ImageView play = widgets.getViewFor(id).findViewById(R.id.button_toggle_play_pause);
        assertEquals(R.drawable.bakaza_ic_pause_widget, shadowOf(play.getDrawable()).getCreatedFromResId());

        // The click fires the button's pending intent, which reaches the service only once the
        // start intents are delivered.
        widgets.getViewFor(id).findViewById(R.id.button_next).performClick();
        TestPlayer.deliverStartIntents(app, service);
        assertSame(songs.get(1), service.getCurrentSong());
        assertEquals("Song 1", text(id, com.utility.R.id.title));

        // Toggling pauses, so the icon becomes the active play drawable; the view is looked up
        // again because the update replaced it.
        widgets.getViewFor(id).findViewById(R.id.button_toggle_play_pause).performClick();
        TestPlayer.deliverStartIntents(app, service);
        play = widgets.getViewFor(id).findViewById(R.id.button_toggle_play_pause);
        assertEquals(R.drawable.bakaza_ic_play_widget_active, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void repeatedUpdatesWhilePlayingKeepOneRefreshLoopPerWidget() {
        int id = place(AppWidget_4x2.class);
        MusicPlayerController.openQueue(songs, 0, true);
        // The same check runs for both the 4x2 and 4x5 singletons, each updated three times for
        // the one placed widget id.
        for (AppWidgetBase widget : new AppWidgetBase[]{AppWidget_4x2.getInstance(), AppWidget_4x5.getInstance()}) {
            for (int i = 0; i < 3; i++) {
                widget.updateWidget(service, new int[]{id});
            }
            // Running all due messages leaves only delayed ones, such as a pending refresh, in the
            // queue dump.
            shadowOf(Looper.getMainLooper()).idle();
            int[] ticks = {0};
            // Each dumped line is one queued message; a line naming a nested or anonymous class of
            // the widget counts as a refresh callback, and exactly one may remain however many
            // updates came in.
            Looper.getMainLooper().dump(line -> ticks[0] += line.contains(widget.getClass().getName() + "$") ? 1 : 0, "");
            assertEquals(widget.getClass().getSimpleName(), 1, ticks[0]);
        }
    }

    @Test
    public void configureActivityConfirmsAndUpdatesItsWidget() {
        // The queue is opened at index 2 without playing, before the widget exists, so the
        // configure flow must pick up the current song itself.
        MusicPlayerController.openQueue(songs, 2, false);
        int id = widgets.createWidget(AppWidget_5x5.class, R.layout.bakaza_app_widget_5x5);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup takes the activity through create, start and resume, with the configure intent
        // carrying the widget id.
        ActivityController<Act_5x5_DialogBlurActivity> controller =
                Robolectric.buildActivity(Act_5x5_DialogBlurActivity.class, configure).setup();
        Activity activity = controller.get();

        // Confirming must return RESULT_OK with the same widget id and finish the activity.
        activity.findViewById(R.id.btn_widget_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());

        // The update is not immediate; 60 ms of looper time lets it run. Position 3/3 is index 2
        // plus one, over the three queued songs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals("Song 2", text(id, com.utility.R.id.title));
        assertEquals("3/3", text(id, R.id.position));
    }

    @Test
    public void coverComesFromThePictureInTheFileAndFailsWithoutOne() throws Exception {
        File picture = new File(app.getCacheDir(), "cover.png");
        // An 8x8 PNG is written to the cache, then embedded as artwork in a fresh 2-second mp3;
        // commit writes the changed tag back to the file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new java.io.FileOutputStream(picture));
        File withCover = AudioFiles.mp3(new File(app.getCacheDir(), "cover.mp3"), 2, "Cover", "Artist", "Album");
        AudioFile audio = AudioFileIO.read(withCover);
        Tag tag = audio.getTag();
        tag.setField(ArtworkFactory.createArtworkFromFile(picture));
        audio.commit();

        // A song whose path is that file yields a bitmap, while the generated songs carry no
        // picture, so their load fails.
        assertNotNull(loadCover(new Song(9, "Cover", 1, 0, 2000, withCover.getPath(), 5, 1, "", 1, "")));
        assertNull(loadCover(songs.get(0)));
    }

    /** Loads the cover as the widgets do and waits for the result; null when the load failed. */
    private Bitmap loadCover(Song song) throws InterruptedException {
        // Holds either the bitmap or the failure's exception; only the first entry decides the
        // result.
        List<Object> results = new ArrayList<>();
        // The cache is skipped so the picture is read from the file on every load.
        ArtworkLoader.ArtworkRequestBuilder.of(Glide.with(app), song).setSkipCache(true).build().build()
                .into(new SimpleTarget<Bitmap>(64, 64) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        results.add(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        results.add(e);
                    }
                });
        // Polls up to 500 times 10 ms, about 5 s, idling the main looper each round so results
        // posted there get delivered; if nothing arrived, results.get(0) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0) instanceof Bitmap ? (Bitmap) results.get(0) : null;
    }
}
