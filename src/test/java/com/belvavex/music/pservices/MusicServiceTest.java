/*
 * Drives MusicService through MusicPlayerController or through start intents. setUp captures every
 * new MediaPlayer, writes three songs of 2, 3 and 4 s, subscribes to playback events and binds the
 * service. Each test then checks the current song, queue, states and stored data.
 */
package com.belvavex.music.pservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.belvavex.music.TestPlayer;
import com.belvavex.music.core.state.PlaybackState;
import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.events.PlaybackEvent;
import com.belvavex.music.pservices.providers.MostPlayedSongsProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The PlaybackState of every PlaybackEvent on the default EventBus, in the order they were
     * posted.
     */
    private final List<PlaybackState> states = new ArrayList<>();
    private final List<Song> songs = new ArrayList<>();
    private MusicService service;
    /**
     * The MediaPlayer created most recently; tests use it to fire completion and to read the
     * volume.
     */
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        // Set before bind, so the player the service creates is captured.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        songs.addAll(TestPlayer.writeSongs(app, 3));
        // Registered before bind so no event is missed; tearDown unregisters because the default
        // bus outlives each test.
        EventBus.getDefault().register(this);
        service = TestPlayer.bind(app);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPlaybackEvent(PlaybackEvent event) {
        states.add(event.getState());
    }

    private void send(String action) {
        // Calls onStartCommand directly, as a notification or widget button intent would arrive.
        service.onStartCommand(new Intent(app, MusicService.class).setAction(action), 0, 1);
    }

    private static void finishSong(MediaPlayer player) {
        Shadow.<ShadowMediaPlayer>extract(player).invokeCompletionListener();
    }

    @Test
    public void queuePlaysAndMovesThroughTheSongsKeepingTheCurrentOne() {
        MusicPlayerController.openQueue(songs, 0, true);
        assertTrue(MusicPlayerController.isPlaying());
        assertSame(songs.get(0), MusicPlayerController.getCurrentSong());
        // Opening with play set to true takes the player through these three states.
        assertEquals(List.of(PlaybackState.PREPARING, PlaybackState.PREPARED, PlaybackState.STARTED), states);

        MusicPlayerController.playNext();
        assertSame(songs.get(1), MusicPlayerController.getCurrentSong());
        // cursorId 2 is songs[1], since writeSongs numbers from 1; the saved current song follows
        // each change.
        assertEquals(2, Preferences.getCurrentSong(app).cursorId);
        MusicPlayerController.playPrevious();
        // From index 1, two steps back reach 0 and then wrap to the last song, index 2.
        MusicPlayerController.playPrevious();
        assertSame(songs.get(2), MusicPlayerController.getCurrentSong());

        // 1.5 s of looper time advances the shadow player's position by the same amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1500, MusicPlayerController.getCurrentPosition());
        MusicPlayerController.pause();
        assertFalse(MusicPlayerController.isPlaying());
        assertEquals(3, DataManager.getInstance().getDaoHelper().getSongCountInHistory());
        // songs[0] was played twice, so cursorId 1 leads the most-played list, which holds all
        // three songs.
        assertEquals(1, MostPlayedSongsProvider.getSongs(app).get(0).cursorId);
        assertEquals(3, MostPlayedSongsProvider.getSongs(app).size());

        // A new start of the service finds the saved song ready to play.
        MusicService restarted = Robolectric.buildService(MusicService.class).create().get();
        // A fresh service restores the saved song, songs[2] with cursorId 3, without starting
        // playback.
        assertEquals(3, restarted.getCurrentSong().cursorId);
        assertFalse(restarted.isPlaying());
    }

    @Test
    public void repeatModesActWhenASongCompletes() {
        MusicPlayerController.openQueue(songs, 2, true);
        // At the last song in the starting repeat mode, completion stops playback and keeps the
        // song.
        finishSong(player);
        assertFalse(service.isPlaying());
        assertSame(songs.get(2), service.getCurrentSong());

        send(MusicService.ACTION_CYCLE_REPEAT);
        // In mode 1, completing the last song wraps to the first and keeps playing.
        assertEquals(1, service.getRepeatMode());
        MusicPlayerController.play();
        finishSong(player);
        assertSame(songs.get(0), service.getCurrentSong());
        assertTrue(service.isPlaying());

        send(MusicService.ACTION_CYCLE_REPEAT);
        // In mode 2, completion plays the same song again.
        assertEquals(2, service.getRepeatMode());
        finishSong(player);
        assertSame(songs.get(0), service.getCurrentSong());
        assertTrue(service.isPlaying());
    }

    @Test
    public void shuffleReordersTheQueueFromTheCurrentSongAndOffRestoresIt() {
        List<Song> queue = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Song song = songs.get(i % 3);
            // Six copies with ids 10 to 15 share the three files, so the registered lengths apply
            // and there is enough to shuffle.
            queue.add(new Song(10 + i, "Copy " + i, 0, 0, song.duration, song.data, 0, 1, "", 1, ""));
        }
        MusicPlayerController.openQueue(queue, 3, true);

        boolean reordered = false;
        // Up to five tries, since a random order can leave the other five songs in their original
        // order.
        for (int i = 0; i < 5 && !reordered; i++) {
            send(MusicService.ACTION_TOGGLE_SHUFFLE);
            assertEquals(1, service.getShuffleMode());
            // Shuffling moves the current song, queue[3], to the front and keeps all six.
            assertSame(queue.get(3), service.getPlayingQueue().get(0));
            assertEquals(6, service.getPlayingQueue().size());
            reordered = !service.getPlayingQueue().equals(queue) && !service.getPlayingQueue().subList(1, 6)
                    .equals(List.of(queue.get(0), queue.get(1), queue.get(2), queue.get(4), queue.get(5)));
            send(MusicService.ACTION_TOGGLE_SHUFFLE);
            // Turning shuffle off restores the original queue and position 3.
            assertEquals(queue, service.getPlayingQueue());
            assertEquals(3, service.getQueuePosition());
        }
        assertTrue(reordered);
    }

    @Test
    public void widgetButtonsAndQuitActionDriveTheService() {
        // Opened without playing, so the toggle starts playback.
        MusicPlayerController.openQueue(songs, 0, false);
        send(MusicService.ACTION_TOGGLE_PAUSE);
        assertTrue(service.isPlaying());
        send(MusicService.ACTION_NEXT);
        assertSame(songs.get(1), service.getCurrentSong());
        send(MusicService.ACTION_PREVIOUS);
        assertSame(songs.get(0), service.getCurrentSong());

        send(MusicService.ACTION_QUIT);
        assertFalse(service.isPlaying());
        assertEquals(PlaybackState.STOPPED, states.get(states.size() - 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aSongWhoseFileIsGoneLeavesTheQueue() {
        MusicPlayerController.openQueue(songs, 0, true);
        new File(songs.get(1).data).delete();
        // songs[1]'s file is gone, so next skips it, plays songs[2] and drops songs[1] from the
        // queue.
        MusicPlayerController.playNext();
        assertSame(songs.get(2), MusicPlayerController.getCurrentSong());
        assertEquals(List.of(songs.get(0), songs.get(2)), MusicPlayerController.getPlayingQueue());

        new File(songs.get(2).data).delete();
        // With the current song's file gone too, this removes that song as well.
        MusicPlayerController.handleMissingSongFile();
        assertEquals(List.of(songs.get(0)), MusicPlayerController.getPlayingQueue());
    }

    @Test
    public void rememberedPositionResumesUntilCleared() {
        Preferences.setSavePlayedSong(app, true);
        MusicPlayerController.openQueue(songs, 0, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        MusicPlayerController.playNext();
        MusicPlayerController.playPrevious();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving songs[0] at 1.2 s and coming back resumes there.
        assertEquals(1200, MusicPlayerController.getCurrentPosition());

        MusicPlayerController.playNext();
        DataManager.getInstance().getDaoHelper().clearSongInPlayedPosition();
        MusicPlayerController.playPrevious();
        // After the stored positions are cleared, songs[0] starts at 0.
        assertEquals(0, MusicPlayerController.getCurrentPosition());

        // A song that played to its end is remembered at its start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertSame(songs.get(1), MusicPlayerController.getCurrentSong());
        assertEquals(0, DataManager.getInstance().getDaoHelper().getPlayedPosition(songs.get(0).cursorId));
    }

    @Test
    public void fadeRaisesTheVolumeOnStartAndLowersItBeforePause() {
        Preferences.setFadeVolume(app, true);
        MusicPlayerController.openQueue(songs, 0, true);
        ShadowMediaPlayer shadow = Shadow.extract(player);
        // With fading on, playback starts at volume 0, is about half after 250 ms and full by 750
        // ms.
        assertEquals(0f, shadow.getLeftVolume(), 0.001);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(shadow.getLeftVolume() > 0.4f && shadow.getLeftVolume() < 0.6f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, shadow.getLeftVolume(), 0.001);

        MusicPlayerController.pause();
        // Pause fades out first, so the player keeps playing until the fade ends within 600 ms.
        assertTrue(MusicPlayerController.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(MusicPlayerController.isPlaying());
    }

    @Test
    public void aShakePlaysTheNextSongWhileShakeIsOn() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer must exist before shake is enabled, so the service has a sensor to
        // listen to.
        shadowSensors.addSensor(accelerometer);
        MusicPlayerController.openQueue(songs, 0, true);
        MusicPlayerController.setShakeEnabled(true);

        // A reading far above gravity's 9.8 m/s² counts as a shake and skips to songs[1].
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 5f, 9.8f}).build());
        assertSame(songs.get(1), MusicPlayerController.getCurrentSong());

        MusicPlayerController.setShakeEnabled(false);
        // Disabling shake unregisters the service itself as the sensor listener.
        assertFalse(shadowSensors.hasListener(service));
    }
}
