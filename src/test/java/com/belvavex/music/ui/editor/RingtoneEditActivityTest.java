/*
 * Exercises RingtoneEditActivity on generated audio. setUp writes a 6-second WAV at RATE into
 * external Music, and open launches the editor with an EDIT intent after telling the shadow
 * MediaPlayer how long the file plays. Selections are typed into the start and end fields and
 * edits are clicked. save fills the save dialog, picks a kind and waits for the file under
 * RingtoneMaker. Saved sizes are checked against the 44-byte WAV header plus the selection's
 * samples, and the default sounds are read back through RingtoneManager. Other tests cover preview
 * seeking, queued work after destroy, MP3 frame cutting and an unreadable file type.
 */
package com.belvavex.music.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.belvavex.music.AudioFiles;
import com.belvavex.music.TestPlayer;
import com.belvavex.musicplayer.R;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneEditActivityTest {

    /** 11025 samples a second: 1024-sample frames would not divide a whole second. */
    private static final int RATE = 11025;
    private final Application app = RuntimeEnvironment.getApplication();
    private File wav;
    /**
     * Set by every open, so a test can pause, stop and destroy the editor it opened last.
     */
    private ActivityController<RingtoneEditActivity> controller;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        TestPlayer.bind(app);
        // Six seconds at 11025 samples a second; the saved-size checks below count two bytes per
        // sample.
        wav = AudioFiles.wav(new File(Environment.getExternalStorageDirectory(), "Music/tone.wav"), 6, RATE);
    }

    /** Opens the file as the system does for an EDIT intent and waits until it is loaded. */
    private RingtoneEditActivity open(File file) {
        return open(file, 6000);
    }

    /** The same, with the player reporting the file's length in milliseconds. */
    private RingtoneEditActivity open(File file, int millis) {
        // The shadow player has no length for a file unless told; millis is the duration its
        // player reports.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        controller = Robolectric.buildActivity(RingtoneEditActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.fromFile(file))).setup();
        RingtoneEditActivity activity = controller.get();
        // Waits for one of three outcomes: waveform loaded, activity finishing, or the
        // bad-extension dialog showing. && binds tighter than ||, so the dialog checks together
        // form the third.
        TestPlayer.waitFor(() -> activity.mWaveformView.isInitialized() || activity.isFinishing()
                || ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith(activity.getString(R.string.bad_extension_error)));
        return activity;
    }

    private static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses a kind in the save dialog and saves; gives the file written. */
    private File save(RingtoneEditActivity activity, int kind, String name, String folder) {
        return save(activity, kind, name, folder, ".wav");
    }

    private File save(RingtoneEditActivity activity, int kind, String name, String folder, String extension) {
        click(activity, R.id.btn_save_preview);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        dialog.findViewById(kind).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file is expected at RingtoneMaker/<folder>/<name><extension> on external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "RingtoneMaker/" + folder + "/" + name + extension);
        // Saving is asynchronous: it is done once the file exists and a newer dialog has replaced
        // the save dialog, or once the activity finishes.
        TestPlayer.waitFor(() -> saved.exists() && ShadowAlertDialog.getLatestAlertDialog() != dialog || activity.isFinishing());
        return saved;
    }

    @Test
    public void trimmedSelectionIsSavedAsTheDefaultRingtone() {
        RingtoneEditActivity activity = open(wav);
        // The waveform spans the whole 6 s, within 0.01 s.
        assertEquals(6.0, activity.mWaveformView.pixelsToSeconds(activity.mWaveformView.maxPos()), 0.01);
        // The End field is filled after a delay, so 250 ms of looper time runs first.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        assertEquals("6.00", activity.mEndText.getText().toString());

        type(activity.mStartText, "2.00");
        type(activity.mEndText, "4.00");
        // Typing 2.00 and 4.00 gives a 2-second selection, which the preview timer shows.
        assertEquals("2.00", activity.mTimerPreview.getText().toString());
        click(activity, R.id.play_preview);
        assertEquals(activity.getString(R.string.stop), activity.mPlayPreview.getContentDescription());
        click(activity, R.id.play_preview);

        // WRITE_SETTINGS is granted so the default ringtone can be set without the settings
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        File saved = save(activity, R.id.kind_ringtone, "Short", "ringtones");
        // 2 s × 11025 samples × 2 bytes = 44100 bytes, plus the 44-byte header, 44144 in all.
        assertEquals(44 + 2 * RATE * 2, saved.length());

        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog shown after saving makes the file the default ringtone through a
        // media content URI, and ends the activity with RESULT_OK.
        after.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertTrue(String.valueOf(ringtone), ringtone.toString().startsWith("content://media/external/audio/media/"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNotificationBecomesTheDefaultNotificationSoundOnceWriteSettingsIsGranted() {
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // The app op decides here: MODE_ERRORED makes the editor send the user to the settings
        // screen instead of writing the setting.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        RingtoneEditActivity activity = open(wav);
        save(activity, R.id.kind_notification, "Ping", "notifications");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the follow-up dialog started ACTION_MANAGE_WRITE_SETTINGS.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once the op is allowed, the result from the settings screen completes the pending
        // change: the notification sound is set and the ringtone stays null.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        assertTrue(String.valueOf(notification), String.valueOf(notification).startsWith("content://media/external/audio/media/"));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void previewSeeksByTheSeekBarsSecondsRewindsToTheSelectionAndStopsWithTheScreen() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created, so the preview's player, the last one, can be
        // inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        RingtoneEditActivity activity = open(wav);
        click(activity, R.id.play);
        // The seek bar counts whole seconds: 6 for the 6-second file.
        assertEquals(6, activity.mSeekbar.getMax());
        click(activity, R.id.play);
        type(activity.mStartText, "2.00");
        type(activity.mEndText, "4.00");
        // The preview's source is the selection's bytes alone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        click(activity, R.id.play_preview);
        MediaPlayer player = players.get(players.size() - 1);

        // Progress 1 set by the user seeks the preview player to 1000 ms.
        shadowOf(activity.mSeekbar).getOnSeekBarChangeListener().onProgressChanged(activity.mSeekbar, 1, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, player.getCurrentPosition());
        // Rewind returns to 0, the start of the selection's own source.
        click(activity, R.id.rew);
        assertEquals(0, player.getCurrentPosition());

        // After destroy and 3 s of looper time, no queued message may still name the activity.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        StringBuilder pending = new StringBuilder();
        Looper.getMainLooper().dump(line -> pending.append(line.contains("RingtoneEditActivity") ? line : ""), "");
        assertEquals("", pending.toString());
    }

    @Test
    public void cutMiddleAndDuplicateWriteTheLengthsThePreviewStates() {
        RingtoneEditActivity activity = open(wav);
        type(activity.mStartText, "2.00");
        type(activity.mEndText, "4.00");

        // Cutting 2 to 4 out of 6 s leaves 4 s: 44 + 4 × 11025 × 2 = 88244 bytes.
        click(activity, R.id.btn_middle);
        assertEquals("4.00", activity.mTimerPreview.getText().toString());
        File cut = save(activity, R.id.kind_music, "Cut", "music");
        assertEquals(44 + 4 * RATE * 2, cut.length());

        // A fresh editor on the unchanged source file.
        activity = open(wav);
        type(activity.mStartText, "2.00");
        type(activity.mEndText, "4.00");
        // The 2-second selection is added again: 6 + 2 = 8 s, and 44 + 8 × 11025 × 2 = 176444
        // bytes.
        click(activity, R.id.btn_duplicate);
        assertEquals("8.00", activity.mTimerPreview.getText().toString());
        File twice = save(activity, R.id.kind_music, "Twice", "music");
        assertEquals(44 + 8 * RATE * 2, twice.length());
    }

    @Test
    public void anMp3IsCutOnItsFrameBoundariesWithoutTheSourcesLengthHeader() throws Exception {
        File mp3 = AudioFiles.mp3(new File(wav.getParentFile(), "song.mp3"), 5, null, null, null);
        // An encoder's Info frame first, stating the whole file's 192 frames.
        try (RandomAccessFile file = new RandomAccessFile(mp3, "rw")) {
            // The Info tag is written 36 bytes into the first frame; the int 1 that follows sets
            // the flag saying a frame count is present, and the count comes next.
            file.seek(36);
            file.write("Info".getBytes());
            file.writeInt(1);
            file.writeInt(192);
        }
        // 191 frames of audio are 4.989 s, which the End field shows as 4.99.
        RingtoneEditActivity activity = open(mp3, 4989);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        assertEquals("4.99", activity.mEndText.getText().toString());
        type(activity.mStartText, "0.00");
        type(activity.mEndText, "2.00");
        // The frame count the editor uses for 2 s; the saved file must be exactly that many
        // 417-byte frames, with no Info frame or tag added.
        int frames = activity.mWaveformView.secondsToFrames(2);
        File saved = save(activity, R.id.kind_music, "Part", "music", ".mp3");
        assertEquals(frames * 417, saved.length());
        // jaudiotagger still reads a 2-second track length from the saved file alone.
        assertEquals(2, AudioFileIO.read(saved).getAudioHeader().getTrackLength());
    }

    @Test
    public void aFileTypeSoundFileCannotReadEndsInTheBadExtensionMessage() throws Exception {
        File ogg = new File(wav.getParentFile(), "tone.ogg");
        // The same bytes under an .ogg name, a type the editor cannot read.
        assertTrue(wav.renameTo(ogg));
        RingtoneEditActivity activity = open(ogg);
        // The dialog must name the extension after the bad-extension message.
        TestPlayer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString().contains("ogg"));
        assertEquals(activity.getString(R.string.bad_extension_error) + " ogg", ((TextView) ShadowAlertDialog
                .getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
