/*
 * Owns one MediaPlayer and the playing queue and drives them through a fixed cycle: openQueue or
 * playAt sets position, prepareCurrent loads that song and seeks to its saved place, play starts
 * it, and pause, onCompletion or quit ends it. originalQueue keeps the order given, while queue
 * holds the order played, which differs only while shuffle is on. The prepared flag guards every
 * player call that needs a loaded source. After each change the state goes out on EventBus and,
 * through notifyChange, to PlaybackNotifier listeners and the placed widgets.
 */
package com.belvavex.music.pservices;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belvavex.music.core.state.PlaybackState;
import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.events.PlaybackEvent;
import com.belvavex.music.pservices.appwidgets.AppWidget_4x1_Card;
import com.belvavex.music.pservices.appwidgets.AppWidget_4x1_Classic;
import com.belvavex.music.pservices.appwidgets.AppWidget_4x2;
import com.belvavex.music.pservices.appwidgets.AppWidget_4x5;
import com.belvavex.music.pservices.appwidgets.AppWidget_5x1;
import com.belvavex.music.pservices.appwidgets.AppWidget_5x2;
import com.belvavex.music.pservices.appwidgets.AppWidget_5x5;
import com.belvavex.music.pservices.appwidgets.base.AppWidgetBase;
import com.utility.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays a queue of songs with MediaPlayer. Started and bound by MusicPlayerController; the widgets'
 * buttons and the sleep timer reach it through the actions below. Shuffle mode is 0 off, 1 on;
 * repeat mode 0 off, 1 all, 2 one. The placed widgets are updated at each change, and on
 * AppWidgetBase.ACTION_UPDATE, as a start command or a broadcast, for the widget it names.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener, SensorEventListener {

    public static final String ACTION_TOGGLE_PAUSE = "com.belvavex.musicplayer.togglepause";
    public static final String ACTION_NEXT = "com.belvavex.musicplayer.skip";
    public static final String ACTION_PREVIOUS = "com.belvavex.musicplayer.rewind";
    public static final String ACTION_TOGGLE_SHUFFLE = "com.belvavex.musicplayer.toggleshuffle";
    public static final String ACTION_CYCLE_REPEAT = "com.belvavex.musicplayer.cyclerepeat";
    public static final String ACTION_QUIT = "com.belvavex.musicplayer.quitservice";

    /**
     * A fade takes 10 steps 50 ms apart, 500 ms in all.
     */
    private static final int FADE_STEPS = 10;
    private static final long FADE_STEP_MS = 50;
    /** Acceleration, in g, past which a movement counts as a shake. */
    private static final float SHAKE_THRESHOLD = 2.5f;
    /**
     * Minimum gap between two counted shakes, so one shake skips only one song.
     */
    private static final long SHAKE_INTERVAL_MS = 1000;

    private final IBinder binder = new LocalBinder();
    /**
     * Both handlers run on the main thread. Fades have their own handler so they can be cancelled
     * without dropping tasks sent through post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Handler fadeHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    /**
     * True only between a successful prepare and the next reset, completion or stop; isPlaying and
     * the progress getters read the player only while it is set.
     */
    private boolean prepared;
    /**
     * Records whether the current song's play has been written to history, so pausing and resuming
     * add no second row.
     */
    private boolean inHistory;
    private List<Song> originalQueue = new ArrayList<>();
    private List<Song> queue = new ArrayList<>();
    /**
     * -1 means no song, and getCurrentSong turns any out-of-range value into null.
     */
    private int position = -1;
    private int shuffleMode;
    private int repeatMode;
    private SensorManager sensorManager;
    private long lastShake;
    private AppWidgetBase[] widgets;
    /**
     * Registered in onCreate and unregistered in onDestroy; it sends widget refresh broadcasts to
     * the same handling as the start command.
     */
    private final BroadcastReceiver widgetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWidget(intent);
        }
    };

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        // Built before the saved song is restored, because openQueue already redraws every widget
        // through notifyChange.
        widgets = new AppWidgetBase[]{AppWidget_4x1_Card.getInstance(), AppWidget_4x1_Classic.getInstance(),
                AppWidget_4x2.getInstance(), AppWidget_4x5.getInstance(), AppWidget_5x1.getInstance(),
                AppWidget_5x2.getInstance(), AppWidget_5x5.getInstance()};
        IntentFilter filter = new IntentFilter(AppWidgetBase.ACTION_UPDATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 added the exported flag; this receiver takes broadcasts from this app
            // only.
            registerReceiver(widgetReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(widgetReceiver, filter);
        }
        // The saved song comes back as a queue of one, ready to play.
        Song saved = Preferences.getCurrentSong(this);
        if (saved.cursorId != -1) {
            openQueue(Collections.singletonList(saved), 0, false);
        }
        setShakeEnabled(Preferences.isShakeHand(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as no action and matches no branch.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_TOGGLE_PAUSE.equals(action)) {
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        } else if (ACTION_NEXT.equals(action)) {
            playNext();
        } else if (ACTION_PREVIOUS.equals(action)) {
            playPrevious();
        } else if (ACTION_TOGGLE_SHUFFLE.equals(action)) {
            toggleShuffle();
        } else if (ACTION_CYCLE_REPEAT.equals(action)) {
            cycleRepeat();
        } else if (ACTION_QUIT.equals(action)) {
            quit();
        } else if (AppWidgetBase.ACTION_UPDATE.equals(action)) {
            updateWidget(intent);
        }
        // NOT_STICKY: if the process is killed, the system does not recreate the service until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(widgetReceiver);
        // The position is saved before release, while the player can still report it.
        savePlayedPosition();
        setShakeEnabled(false);
        handler.removeCallbacksAndMessages(null);
        fadeHandler.removeCallbacksAndMessages(null);
        player.release();
        super.onDestroy();
    }

    /** Plays songs from startPosition; with shuffle on, that song first and the rest in random order. */
    public void openQueue(List<Song> songs, int startPosition, boolean play) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        // The outgoing song's place is saved before the queue is replaced.
        savePlayedPosition();
        // Both lists are copies, so later changes to the caller's list do not reach the queue.
        originalQueue = new ArrayList<>(songs);
        queue = new ArrayList<>(songs);
        position = startPosition;
        if (shuffleMode == 1) {
            // startPosition must be a valid index into songs; the chosen song moves to the front
            // and position becomes 0.
            shuffleFrom(queue.get(startPosition));
        }
        notifyChange(listener -> listener.onQueueChanged());
        prepareCurrent();
        if (play) {
            play();
        }
    }

    /** Adds the songs at the end of the queue. */
    public void addToQueue(List<Song> songs) {
        // An empty queue is opened instead, from its first song and without starting playback.
        if (queue.isEmpty()) {
            openQueue(songs, 0, false);
            return;
        }
        // Added to both lists; with shuffle on, the new songs go at the end unshuffled.
        originalQueue.addAll(songs);
        queue.addAll(songs);
        notifyChange(listener -> listener.onQueueChanged());
    }

    private void prepareCurrent() {
        Song song = getCurrentSong();
        if (song == null) {
            return;
        }
        // A vanished file is taken out of the queue and the next song is tried.
        // handleMissingSongFile calls back here, so each missing file shortens the queue by one
        // until a song loads or none is left.
        if (!new File(song.data).exists()) {
            handleMissingSongFile();
            return;
        }
        postState(PlaybackState.PREPARING);
        // Cleared before reset so no other call treats the player as loaded while it changes
        // source; inHistory is cleared so the new song is logged when it first plays.
        prepared = false;
        inHistory = false;
        try {
            player.reset();
            player.setDataSource(song.data);
            // prepare blocks the calling thread until the file is read.
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            DebugLog.loge(e);
            // On failure, prepared stays false and no PREPARED event is posted, so a later play
            // tries to prepare again.
            return;
        }
        if (Preferences.isSavePlayedSong(this)) {
            // Resumes where the song was left; with no saved row this seeks to 0.
            player.seekTo(DataManager.getInstance().getDaoHelper().getPlayedPosition(song.cursorId));
        }
        // Remembers the song so onCreate can restore it after the service is recreated.
        Preferences.setCurrentSong(this, song);
        postState(PlaybackState.PREPARED);
        notifyChange(listener -> listener.onPlayingMetaChanged());
    }

    public void play() {
        // Prepares on demand, so play works after a completion, a stop or a failed prepare.
        if (!prepared) {
            prepareCurrent();
        }
        // Still not prepared means the load failed; already playing means there is nothing to do.
        if (!prepared || player.isPlaying()) {
            return;
        }
        // Cancels a fade-out in progress, so its pending pause cannot follow this start.
        fadeHandler.removeCallbacksAndMessages(null);
        if (Preferences.isFadeVolume(this)) {
            // Starts silent and rises in steps of 0.1 up to 1.0 over 500 ms.
            player.setVolume(0, 0);
            player.start();
            fade(0, 1, null);
        } else {
            player.setVolume(1, 1);
            player.start();
        }
        if (!inHistory) {
            inHistory = true;
            // Adds one history row per play-through of a song, not per resume.
            DataManager.getInstance().getDaoHelper().addToHistory(getCurrentSong());
        }
        postState(PlaybackState.STARTED);
        notifyChange(listener -> listener.onPlayStateChanged());
    }

    public void pause() {
        if (!isPlaying()) {
            return;
        }
        // Saved before the fade, at the moment the pause was asked for.
        savePlayedPosition();
        fadeHandler.removeCallbacksAndMessages(null);
        if (Preferences.isFadeVolume(this)) {
            // Only the last fade step pauses the player, so isPlaying stays true until then.
            fade(1, 0, this::pauseNow);
        } else {
            pauseNow();
        }
    }

    private void pauseNow() {
        player.pause();
        // Resets the volume that a fade-out left at 0.
        player.setVolume(1, 1);
        postState(PlaybackState.PAUSED);
        notifyChange(listener -> listener.onPlayStateChanged());
    }

    /** Steps the volume from one level to another, then runs end. */
    private void fade(float from, float to, Runnable end) {
        for (int i = 1; i <= FADE_STEPS; i++) {
            // Linear steps: going from 1 to 0 gives 0.9, 0.8 and so on, reaching exactly the
            // target at step 10.
            final float volume = from + (to - from) * i / FADE_STEPS;
            final boolean last = i == FADE_STEPS;
            // Every step is posted at once, at i times 50 ms, so clearing fadeHandler drops the
            // steps not yet run.
            fadeHandler.postDelayed(() -> {
                player.setVolume(volume, volume);
                if (last && end != null) {
                    end.run();
                }
            }, i * FADE_STEP_MS);
        }
    }

    public void playNext() {
        playAt(position + 1);
    }

    public void playPrevious() {
        playAt(position - 1);
    }

    private void playAt(int newPosition) {
        if (queue.isEmpty()) {
            return;
        }
        savePlayedPosition();
        // Wraps at both ends. In a queue of 3, next from index 2 gives (3 + 3) % 3 = 0, and
        // previous from 0 gives (-1 + 3) % 3 = 2.
        position = (newPosition + queue.size()) % queue.size();
        prepareCurrent();
        // play skips a second prepare because prepareCurrent has just set prepared, unless loading
        // failed.
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The ended song is prepared again before it plays, so its end position is never saved.
        prepared = false;
        postState(PlaybackState.COMPLETED);
        Song song = getCurrentSong();
        if (song != null && Preferences.isSavePlayedSong(this)) {
            // A finished song restarts from the top next time.
            DataManager.getInstance().getDaoHelper().savePlayedPosition(song.cursorId, 0);
        }
        if (repeatMode == 2) {
            // Repeat one: inHistory is cleared so the replay is logged again, and play then finds
            // prepared false and reloads the same song.
            inHistory = false;
            player.seekTo(0);
            play();
        } else if (position + 1 < queue.size() || repeatMode == 1) {
            playAt(position + 1);
        } else {
            // At the end of the queue without repeat, the player stays finished and only listeners
            // and widgets are told.
            notifyChange(listener -> listener.onPlayStateChanged());
        }
    }

    public void toggleShuffle() {
        // Flips between 0 and 1.
        shuffleMode = shuffleMode == 1 ? 0 : 1;
        Song current = getCurrentSong();
        if (shuffleMode == 1) {
            // The playing song stays current, at the front of a new random order.
            shuffleFrom(current);
        } else {
            queue = new ArrayList<>(originalQueue);
            // Returns to the given order at the playing song's place; if the song is not found,
            // indexOf gives -1 and the first song is taken.
            position = Math.max(0, queue.indexOf(current));
        }
        notifyChange(listener -> listener.onShuffleModeChanged());
        notifyChange(listener -> listener.onQueueChanged());
    }

    /** Shuffles the queue with the given song first. */
    private void shuffleFrom(Song first) {
        // Starts from the given order each time, so repeated shuffles do not build on each other.
        queue = new ArrayList<>(originalQueue);
        Collections.shuffle(queue);
        if (first != null) {
            // Song keeps Object equality, so this removes that same instance from the shuffled
            // copy before putting it first.
            queue.remove(first);
            queue.add(0, first);
        }
        position = 0;
    }

    public void cycleRepeat() {
        // Cycles 0 off, 1 all, 2 one, then back to 0.
        repeatMode = (repeatMode + 1) % 3;
        notifyChange(listener -> listener.onRepeatModeChanged());
    }

    /** The playing song's file is gone: it leaves the queue and the next one takes its place. */
    public void handleMissingSongFile() {
        Song missing = getCurrentSong();
        if (missing == null) {
            return;
        }
        // Removes by instance, and the next song slides into the same index.
        queue.remove(missing);
        originalQueue.remove(missing);
        prepared = false;
        player.reset();
        // Keeps the index, which now points at the following song, unless the missing song was
        // last; then it steps back to the new last song. Example: a queue of 3 playing index 2
        // loses that song, so the index becomes 1.
        position = queue.isEmpty() ? -1 : Math.min(position, queue.size() - 1);
        notifyChange(listener -> listener.onQueueChanged());
        // Loads the replacement without starting it, and recurses while files keep missing.
        prepareCurrent();
    }

    /** The sleep timer's end: playback stops and the service quits. */
    public void quit() {
        savePlayedPosition();
        fadeHandler.removeCallbacksAndMessages(null);
        if (prepared) {
            // Stops only a loaded player; after a reset or a failed prepare the player has no
            // source to stop.
            player.stop();
            prepared = false;
        }
        postState(PlaybackState.STOPPED);
        notifyChange(listener -> listener.onPlayStateChanged());
        // Ends the started state; the service is destroyed only once no client is still bound.
        stopSelf();
    }

    private void savePlayedPosition() {
        Song song = getCurrentSong();
        // Skipped unless the player is loaded, so a song that failed to load never overwrites its
        // saved place.
        if (prepared && song != null && Preferences.isSavePlayedSong(this)) {
            DataManager.getInstance().getDaoHelper().savePlayedPosition(song.cursorId, player.getCurrentPosition());
        }
    }

    /** Tells the listeners and redraws the placed widgets. */
    private void notifyChange(PlaybackNotifier.Callback callback) {
        PlaybackNotifier.notifyAll(callback);
        for (AppWidgetBase widget : widgets) {
            // Only widgets with ids placed on a home screen are redrawn.
            int[] ids = widget.getPlacedIds(this);
            if (ids != null && ids.length > 0) {
                widget.updateWidget(this, ids);
            }
        }
    }

    private void updateWidget(Intent intent) {
        String name = intent.getStringExtra(AppWidgetBase.EXTRA_WIDGET_NAME);
        for (AppWidgetBase widget : widgets) {
            // The extra names the widget; with no id list given, all of its placed ids are
            // redrawn, and a name matching none does nothing.
            if (widget.getWidgetName().equals(name)) {
                int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                widget.updateWidget(this, ids != null ? ids : widget.getPlacedIds(this));
            }
        }
    }

    private void postState(PlaybackState state) {
        EventBus.getDefault().post(new PlaybackEvent(state));
    }

    public void setShakeEnabled(boolean enabled) {
        if (sensorManager == null) {
            // Fetched once and reused.
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }
        // Always unregistered first, so enabling twice never registers the listener twice, and
        // disabling ends here.
        sensorManager.unregisterListener(this);
        if (enabled) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // At rest the magnitude is about 1 g from gravity. A shake must exceed 2.5 g and come more
        // than a second after the last counted one. Example: readings of 2 g on each axis give
        // about 3.46 g and skip a song.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - lastShake > SHAKE_INTERVAL_MS) {
            lastShake = now;
            playNext();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public Song getCurrentSong() {
        return position >= 0 && position < queue.size() ? queue.get(position) : null;
    }

    public List<Song> getPlayingQueue() {
        // Returns the live list object. openQueue and toggleShuffle replace it with a new one,
        // while additions and removals change it in place.
        return queue;
    }

    public int getQueuePosition() {
        return position;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public int getSongProgressMillis() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getSongDurationMillis() {
        return prepared ? player.getDuration() : 0;
    }

    public void post(Runnable runnable) {
        // Runs the task on the main thread through the handler, whose pending tasks onDestroy
        // clears.
        handler.post(runnable);
    }
}
