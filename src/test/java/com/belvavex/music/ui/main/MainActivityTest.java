/*
 * Drives MainActivity and the screens reached from it under Robolectric: splash launch, the
 * storage permission snackbar, the exit dialog and the pro prompt. It also covers hidden tabs, the
 * language list, the sleep timer, settings rows, the overlay permission for the lock screen,
 * themes, the play queue and the player's spinning disc. setUp grants storage access, writes two
 * songs with TestPlayer (shown as "Song 0" and "Song 1") and binds the player. Each screen opened
 * through open() is recorded so tearDown can end it. Helpers idle the main looper after each
 * simulated tap, so posted work has run before anything is asserted.
 */
package com.belvavex.music.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belvavex.music.TestPlayer;
import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.pservices.MusicPlayerController;
import com.belvavex.music.ui.player.PlayerActivity;
import com.belvavex.music.ui.player.SleepTimerDialog;
import com.belvavex.music.ui.settings.LanguageSettings;
import com.belvavex.music.ui.settings.SmartShareDialog;
import com.belvavex.music.ui.theme.ChangeThemeActivity;
import com.belvavex.music.ui.theme.ThemeManager;
import com.belvavex.music.utils.sendanywheresdk.ReceiverService;
import com.belvavex.musicplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller a test starts; a test that builds its controller itself adds it here too,
     * or tearDown can't end it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        songs = TestPlayer.writeSongs(app, 2);
        TestPlayer.bind(app);
    }

    /** Ends the screens a test opened, so nothing of them hears the next test's playback. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Drives each screen through the rest of its lifecycle in order, including screens
            // that a test already finished.
            controller.pause().stop().destroy();
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when this
     * returns.
     */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity startMain() {
        MainActivity activity = open(MainActivity.class, null);
        // Lets the work that the first frame posts run, such as loading the song list, before a
        // test looks at the screen.
        idle();
        return activity;
    }

    private static void drawer(MainActivity activity, int item) {
        android.support.design.widget.NavigationView nav = activity.findViewById(R.id.nav_view);
        // Runs the drawer item as a tap on it would, without opening the drawer.
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static MaterialDialog latestMaterialDialog() {
        // The cast throws if the latest dialog is of another kind, which makes a test fail at the
        // point where the wrong dialog showed.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps an item of a MaterialDialog list, as a user does. */
    private static void tapItem(MaterialDialog dialog, int index) {
        // Rows exist only after layout; the index counts laid-out children from the top.
        TestPlayer.layOut(dialog.getRecyclerView()).getChildAt(index).performClick();
        idle();
    }

    private static View settingsRow(MainActivity activity, int id) {
        // Settings rows are looked up inside the pager, where the Settings tab lives.
        return activity.findViewById(R.id.pager_main).findViewById(id);
    }

    @Test
    public void launcherShowsSplashThenTheMainScreenWithItsTabsAndTheSavedSong() {
        // Saves Song 1 as the current song, so the main screen must show it rather than the first
        // song.
        Preferences.setCurrentSong(app, songs.get(1));
        TestPlayer.bind(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = open(SplashActivity.class, launch);
        // 2600 ms of looper time is enough for the splash to start MainActivity and finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = open(MainActivity.class, next);
        idle();
        LinearLayout strip = (LinearLayout) ((android.view.ViewGroup) main.findViewById(R.id.pager_tab)).getChildAt(0);
        // The Settings tab is the last title in the tab strip.
        assertEquals("Settings", ((TextView) strip.getChildAt(strip.getChildCount() - 1)).getText().toString());
        TextView title = main.findViewById(R.id.tv_playing_song_title);
        assertEquals("Song 1", title.getText().toString());
        // The home player bar shows the saved song and is visible.
        assertTrue(title.isShown());

        main.findViewById(R.id.rl_home_player_container).performClick();
        // The player screen is started for a result.
        Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void refusedStorageAccessShowsTheSnackbarWhoseGrantAsksAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        // With both permissions denied, creating the screen asks for them, read access first.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Pausing and resuming the screen is what brings up the snackbar here.
        controller.pause().resume();
        idle();
        // The snackbar's action view is found by an id from the com.utility package's R class.
        TextView action = controller.get().findViewById(com.utility.R.id.snackbar_action);
        assertEquals(app.getString(R.string.lbl_grant), action.getText().toString());

        Object firstRequest = shadowOf(controller.get()).getLastRequestedPermission();
        action.performClick();
        // Compared by reference: a different request object shows that the grant button asked
        // again.
        assertTrue(firstRequest != shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void backPressShowsTheExitDialogAndNeverShowAgainFinishesAtOnce() {
        MainActivity activity = startMain();
        activity.onBackPressed();
        idle();
        DialogExitFragment exit = (DialogExitFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogExitApp");
        assertEquals("Rate Us", exit.tvCancel.getText().toString());
        // Ticking "never show again" before exiting is what the second start below relies on.
        exit.getDialog().findViewById(R.id.cb_never_show_again).performClick();
        exit.getDialog().findViewById(R.id.tv_exit).performClick();
        assertTrue(activity.isFinishing());

        MainActivity again = startMain();
        again.onBackPressed();
        // The choice persists: a new screen finishes on back at once and adds no exit dialog.
        assertTrue(again.isFinishing());
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialogExitApp"));
    }

    @Test
    public void proPromptAppearsOnTheThirdStart() {
        startMain();
        startMain();
        // The first two starts show no MaterialDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        startMain();
        MaterialDialog prompt = latestMaterialDialog();
        assertEquals(app.getString(R.string.lbl_get_full_version), prompt.getTitleView().getText().toString());
        // Dismisses the prompt with its neutral button.
        prompt.getActionButton(DialogAction.NEUTRAL).performClick();
        startMain();
        startMain();
        // After that choice, two more starts leave no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void hiddenTabsDialogRefusesLeavingOneTabAndTheChoiceOutlivesTheScreen() {
        MainActivity activity = startMain();
        // Stores tabs 2 and 4 as hidden, so the dialog opens with those two indices selected.
        Preferences.setTabs(activity, new Integer[]{2, 4});
        drawer(activity, R.id.hide_tabs);
        MaterialDialog dialog = latestMaterialDialog();
        // Tapping 2 would leave only 4 selected; the dialog refuses, and the selection stays [2,
        // 4].
        tapItem(dialog, 2);
        // Sorted, because the order of the selected indices isn't part of what is checked.
        assertEquals("[2, 4]", java.util.Arrays.toString(java.util.Arrays.stream(dialog.getSelectedIndices()).sorted().toArray()));
        // Adding 3 is accepted, so saving stores [2, 3, 4].
        tapItem(dialog, 3);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("[2, 3, 4]", java.util.Arrays.toString(Preferences.getTabs(activity)));
        startMain();
        // A new main screen reads back the same hidden tabs.
        assertEquals("[2, 3, 4]", java.util.Arrays.toString(Preferences.getTabs(activity)));
    }

    @Test
    public void languageListPutsAutoEnglishAndTheSimCountrysMainLanguageFirstAndMapsTheChoiceBack() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A SIM from Brazil must make Brazilian Portuguese the third entry, after Auto and
        // English.
        shadowOf(phone).setSimCountryIso("br");
        MainActivity activity = startMain();
        drawer(activity, R.id.change_language);
        // Waits until the latest dialog is a MaterialDialog before reading its items.
        TestPlayer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = latestMaterialDialog();
        List<String> items = new ArrayList<>();
        for (CharSequence item : dialog.getItems()) {
            items.add(item.toString());
        }
        assertEquals(List.of("Auto", "English", "Português (Brasil)", "Deutsch", "Español", "Français"), items.subList(0, 6));
        tapItem(dialog, 2);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Picking "Português (Brasil)" stores the tag "pt-BR".
        assertEquals("pt-BR", LanguageSettings.getLanguage(app));
    }

    @Test
    public void sleepTimerSetsAndCancelsTheQuitAlarm() {
        MainActivity activity = startMain();
        drawer(activity, R.id.sleep_timer);
        SleepTimerDialog timer = (SleepTimerDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        Dialog dialog = timer.getDialog();
        ((SwitchCompat) dialog.findViewById(R.id.sw_duration)).setChecked(true);
        SeekBar minutes = dialog.findViewById(R.id.sb_timer);
        minutes.setProgress(30);
        // setProgress doesn't fire the listener's touch callbacks, so the end of a drag is
        // signalled by hand.
        shadowOf(minutes).getOnSeekBarChangeListener().onStopTrackingTouch(minutes);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(com.belvavex.music.pservices.MusicService.ACTION_QUIT,
                shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getAction());
        // A running timer leaves a value above zero here.
        assertTrue(Preferences.getTimerSong(app) > 0);

        // Reopened, the dialog shows the running timer.
        timer.dismiss();
        drawer(activity, R.id.sleep_timer);
        dialog = ((SleepTimerDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(((SwitchCompat) dialog.findViewById(R.id.sw_duration)).isChecked());
        assertTrue(dialog.findViewById(R.id.tv_timer).isShown());
        // Some time has passed since the 30-minute timer started, so the remaining time shown
        // begins with "29:".
        assertTrue(((TextView) dialog.findViewById(R.id.tv_timer)).getText().toString().contains("29:"));
        ((SwitchCompat) dialog.findViewById(R.id.sw_duration)).setChecked(false);
        // Turning the switch off cancels the alarm and resets the stored value to 0.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(0, Preferences.getTimerSong(app));
    }

    @Test
    public void settingsRowsWriteTheirPreferencesAndOpenTheirScreens() {
        MainActivity activity = startMain();
        settingsRow(activity, R.id.ll_settings_fade_volume).performClick();
        idle();
        // One tap turns fade volume on.
        assertTrue(Preferences.isFadeVolume(app));

        settingsRow(activity, R.id.ll_settings_exclude_song).performClick();
        idle();
        assertEquals("com.belvavex.music.ui.exclude.ExcludeSongActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        settingsRow(activity, R.id.ll_settings_SmartShare).performClick();
        idle();
        SmartShareDialog share = (SmartShareDialog) activity.getSupportFragmentManager().findFragmentByTag("SmartShare");
        ((EditText) share.getDialog().findViewById(R.id.et_smartshare_key)).setText("482913");
        ((android.support.v7.app.AlertDialog) share.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent receive = shadowOf(app).getNextStartedService();
        // Skips other started services, such as the player's; if ReceiverService was never
        // started, receive ends as null and the test fails on the next line.
        while (receive != null && !receive.getComponent().getClassName().equals(ReceiverService.class.getName())) {
            receive = shadowOf(app).getNextStartedService();
        }
        assertEquals("482913", receive.getStringExtra("key_extra"));
    }

    @Test
    public void lockScreenWithoutOverlayPermissionAsksForItAndTurnsOnWhenGranted() {
        // Without the overlay permission, the lock-screen row must ask for it rather than switch
        // on.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = startMain();
        settingsRow(activity, R.id.ll_settings_play_lockscreen).performClick();
        idle();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // Until the permission comes back, neither the preference nor the toggle changes.
        assertFalse(Preferences.isPlayLockscreen(app));
        assertFalse(((android.widget.CompoundButton) settingsRow(activity, R.id.tg_play_lockscreen)).isChecked());

        ShadowSettings.setCanDrawOverlays(true);
        // Hands the granted result back to the screen that asked for it.
        shadowOf(activity).receiveResult(asked, android.app.Activity.RESULT_OK, null);
        assertTrue(Preferences.isPlayLockscreen(app));
        assertTrue(((android.widget.CompoundButton) settingsRow(activity, R.id.tg_play_lockscreen)).isChecked());

        MusicPlayerController.openQueue(songs, 0, true);
        // With the option on and a queue playing, turning the screen off must open the player in
        // lock-screen mode.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getBooleanExtra(PlayerActivity.EXTRA_LOCK_SCREEN, false));
    }

    @Test
    public void chosenThemeRepaintsTheMainScreen() {
        MainActivity activity = startMain();
        drawer(activity, R.id.change_theme);
        // The theme item starts ChangeThemeActivity; the test opens it with that same intent.
        Intent open = shadowOf(activity).getNextStartedActivity();
        ChangeThemeActivity themes = open(ChangeThemeActivity.class, open);
        ((LinearLayout) themes.findViewById(R.id.ll_themes)).getChildAt(1).performClick();
        idle();
        assertEquals(1, ThemeManager.getInstance().getCurrentIndex());
        // The main screen, still open behind the theme screen, now draws a gradient whose first
        // color is the chosen theme's start color.
        int[] colors = ((GradientDrawable) activity.mainScreen.getBackground()).getColors();
        assertEquals(ThemeManager.THEMES[1].startColor, colors[0]);
        assertTrue(themes.isFinishing());
    }

    @Test
    public void drawerPlayQueueListsTheQueueWithThePlayingSongMarkedAndATapPlaysARow() {
        MainActivity activity = startMain();
        // Starts playback of both songs before the queue is opened from the drawer.
        MusicPlayerController.openQueue(songs, 1, true);
        drawer(activity, R.id.play_queue);
        PlayerActivity player = open(PlayerActivity.class, shadowOf(activity).getNextStartedActivity());
        RecyclerView queue = TestPlayer.layOut(player.findViewById(R.id.rv_queue));
        // One row for each of the two songs.
        assertEquals(2, queue.getChildCount());
        TextView first = queue.getChildAt(0).findViewById(R.id.tv_item_title);
        assertEquals("Song 0", first.getText().toString());
        // The first row, "Song 0", is the playing song and is drawn bold.
        assertEquals(Typeface.BOLD, first.getTypeface().getStyle());

        queue.getChildAt(1).performClick();
        idle();
        assertEquals(songs.get(1).cursorId, MusicPlayerController.getCurrentSong().cursorId);
        // Tapping the second row makes its song the current one and plays it.
        assertTrue(MusicPlayerController.isPlaying());
        // Laid out again, so the rows show the moved marking.
        TestPlayer.layOut(queue);
        assertEquals(Typeface.BOLD, ((TextView) queue.getChildAt(1).findViewById(R.id.tv_item_title)).getTypeface().getStyle());
    }

    @Test
    public void playerScreenSpinsTheDiscOfThePlayingSong() {
        MusicPlayerController.openQueue(songs, 0, true);
        PlayerActivity player = open(PlayerActivity.class, null);
        View disc = player.findViewById(R.id.iv_song_avatar);
        // A spinning view keeps drawing frames, which moves the test clock on; the check runs at
        // its own time in the looper, while the first song still plays.
        boolean[] spinning = new boolean[1];
        new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> spinning[0] = disc.getAnimation() != null, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(spinning[0]);
    }
}
