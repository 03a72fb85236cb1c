/*
 * Lets the user set a sleep timer of 0 to 120 minutes that stops playback through an alarm, and
 * shows a live countdown while the dialog is open. When a drag on the seek bar ends, the end time
 * on the elapsed-realtime clock goes to the listener. At the same time an ELAPSED_REALTIME_WAKEUP
 * alarm is set to send ACTION_QUIT to MusicService, and a one-second Handler countdown starts.
 * Each time the dialog starts, onStart reads the end time back from the listener and resumes the
 * countdown. onStop stops only the on-screen countdown and leaves the alarm set.
 */
package com.belvavex.music.ui.player;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvavex.music.pservices.MusicService;
import com.belvavex.music.ui.theme.ThemeColors;
import com.belvavex.music.ui.theme.ThemeManager;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.musicplayer.R;

import java.util.Locale;

public class SleepTimerDialog extends DialogFragment {
    private TextView timerText;
    private SeekBar timerSeekBar;

    /**
     * The implementer keeps the timer's end time as a SystemClock.elapsedRealtime() value, and 0
     * means no timer; the dialog holds no end time of its own.
     */
    public interface SleepTimerCallback {
        long getTimerEnd();
        void setTimerEnd(long endTimer);
    }

    /**
     * May be null; every use is guarded, and with no listener a reopened dialog shows no pending
     * timer.
     */
    private SleepTimerCallback listener;

    public SleepTimerDialog() {
        // The fragment instance is kept across configuration changes, so the listener and the
        // countdown fields survive the activity being recreated.
        setRetainInstance(true);

    }

    public void setListener(SleepTimerCallback listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View v = getActivity().getLayoutInflater()
                .inflate(R.layout.bakaza_dialog_stop_timer, null);
        applyThemeBackground(v);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        timerSeekBar = v.findViewById(R.id.sb_timer);
        timerSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), R.color.green_common), PorterDuff.Mode.SRC_IN);
        // One step per minute, so the progress is the timer length in minutes, up to two hours.
        timerSeekBar.setMax(120);
        timerText = v.findViewById(R.id.tv_timer);

        RelativeLayout rl_timer = v.findViewById(R.id.rl_timer);

        final SwitchCompat sw_duration = v.findViewById(R.id.sw_duration);
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sw_duration.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin + 150, params.rightMargin, params.bottomMargin);
            sw_duration.requestLayout();
        }
        sw_duration.getThumbDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
        // Turning the switch on only reveals the bar at zero; no timer runs until a drag ends
        // above zero. Turning it off clears the end time, cancels the alarm, hides the row and
        // stops the countdown.
        sw_duration.setOnCheckedChangeListener((button, checked) -> {

            setTimerText(getString(R.string.default_position));

            if (checked) {
                rl_timer.setVisibility(View.VISIBLE);
                timerSeekBar.setProgress(0);
            } else {
                if(listener!=null) {
                    listener.setTimerEnd(0);
                }

                updateAlarm(false);
                rl_timer.setVisibility(View.GONE);
                cancelTimer();
            }
        });

        timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, the label shows the plain minute count, and 0 shows the default
                // text.
                if (progress == 0) {
                    setTimerText(getString(R.string.default_position));
                } else {
                    setTimerText(String.valueOf(progress));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar drops any running timer at once, so a drag released at 0 leaves
                // no timer at all.
                if(listener!=null) {
                    listener.setTimerEnd(0);
                }
                updateAlarm(false);
                cancelTimer();


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Released at 30, the listener gets now + 1,800,000 ms, the alarm is set for the
                // same span and the countdown starts from 1,800,000 ms. The end time and the alarm
                // each read the clock on their own, so they can differ by a few milliseconds.
                int progress = seekBar.getProgress();
                if (progress == 0) {
                    if(listener!=null) {
                        listener.setTimerEnd(0);
                    }

                    updateAlarm(false);
                } else {

                    if(listener!=null) {
                        listener.setTimerEnd(computeEndTime(progress));
                    }

                    updateAlarm(true);

                    // Int arithmetic is enough here: the bar's maximum of 120 gives 7,200,000 ms.
                    startTimer(progress * 60 *1000);
                }

                setTimerText(String.valueOf(progress));
            }
        });

        // The layout goes in as a custom view without a scroll wrapper around it, which is what
        // the false argument asks for.
        return builder.customView(v, false).build();

    }

    //region timer
    private void startTimer(long ms) {
        countdownMillis = ms;
        timerRunning = true;
        // Posting without a delay runs the first tick as soon as the looper reaches it, and that
        // tick already takes off one second.
        handler.post(countdownRunnable);
    }

    /**
     * Resets the state only while a countdown runs, since a finished countdown has already set
     * timerRunning to false. The alarm is left untouched.
     */
    private void cancelTimer() {
        if (timerRunning) {
            handler.removeCallbacks(countdownRunnable);
            timerRunning = false;
            countdownMillis = 0;
        }
    }

    /**
     * Rebuilds the display from the listener's end time. With 150,000 ms left, the switch turns
     * on, the bar shows 2, the label 02:30 and the countdown resumes; with nothing left, the bar
     * and label show zero.
     */
    private void restoreTimer(){
        long ms = getRemainingMillis();
        if (ms > 0) {
            // A pending timer shows the switch on, which also shows the countdown's row.
            ((SwitchCompat) getDialog().findViewById(R.id.sw_duration)).setChecked(true);
        }
        // This must come after setChecked(true), whose listener resets the bar to 0.
        timerSeekBar.setProgress((int) ms/(60*1000));
        final String timeRemaining = formatTime(ms);
        setTimerText(timeRemaining);
        if(ms>0){
            startTimer(ms);
        }
    }

    private String formatTime(long ms) {
        // For 89,000 ms this gives 1 minute and 29 seconds, formatted 01:29. Minutes are not
        // wrapped into hours, so 7,200,000 ms gives 120:00.
        long minutes = (ms / (60 * 1000));
        long seconds = (ms / (1000) % 60);

        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    private void setTimerText(String text) {
        if (timerText != null) {
            // The value is set in bold between the two localized strings, and Html.fromHtml turns
            // the tags into styling. Selecting the view lets it scroll if the layout gives it
            // marquee ellipsizing.
            timerText.setText(Html.fromHtml(getString(R.string.duration_enable) + " <b>" + text + "</b> " + getString(R.string.minute)));
            timerText.setSelected(true);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the dialog; every countdown tick is posted
     * to it and touches the views there.
     */
    private Handler handler = new Handler();

    /**
     * Each tick takes off one second, moves the bar to the whole minutes left and shows mm:ss. At
     * zero or below it shows the default text and stops rescheduling, so from 2,000 ms the ticks
     * show 00:01 and then the default text.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownMillis -= 1000;

            timerSeekBar.setProgress((int) (countdownMillis / (60 * 1000)));
            final String timeRemaining = formatTime(countdownMillis);
            setTimerText(timeRemaining);

            if (countdownMillis <= 0) {
                setTimerText(getString(R.string.default_position));
                timerRunning = false;
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Shared by startTimer, cancelTimer and countdownRunnable; countdownMillis is the time left as
     * of the last tick.
     */
    long countdownMillis = 0;
    boolean timerRunning = false;

    /**
     * Returns the milliseconds left until the listener's end time, or 0 when there is no listener,
     * no end time, or the end has already passed.
     */
    private long getRemainingMillis() {

        long endTime = listener==null? 0 : listener.getTimerEnd();
        if (endTime <= 0) {
            return 0;
        }
        long remainingMillis = endTime - SystemClock.elapsedRealtime();
        if (remainingMillis <= 0) {
            return 0;
        }
        return remainingMillis;
    }

    /**
     * Uses the same elapsed-realtime clock as the alarm; 30 minutes from an uptime of 1,000,000 ms
     * gives 2,800,000.
     */
    private long computeEndTime(int mins) {
        return SystemClock.elapsedRealtime() + mins * 60 * 1000;
    }
    //endregion

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart() shows the dialog, and only after that can restoreTimer look up the
        // switch inside it.
        restoreTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the on-screen countdown stops; the alarm and the listener's end time stay, so the
        // timer still fires and a reopened dialog resumes it.
        cancelTimer();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // Keep a retained dialog from being dismissed together with its view.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    /**
     * Any pending quit alarm is cancelled first; FLAG_NO_CREATE returns null when none exists.
     * When enabled, a new alarm is set for now plus the bar's minutes and wakes the device, so the
     * bar must already hold the chosen value.
     */
    private void updateAlarm(boolean enabled) {
        PendingIntent pendingIntent = createPendingIntent(PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        if (enabled) {
            pendingIntent = createPendingIntent(PendingIntent.FLAG_CANCEL_CURRENT);

            long timeSinceBoot = SystemClock.elapsedRealtime();

            // The long cast keeps the product in long arithmetic.
            long timeToRefire = timeSinceBoot + (long) (timerSeekBar.getProgress())*60*1000;
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeToRefire, pendingIntent);
        }
    }


    @Nullable
    private PendingIntent createPendingIntent(int flag) {
        // Request code 0 and the same quit intent are used every time, so each call matches the
        // same pending intent, which lets updateAlarm find and cancel the earlier alarm.
        return PendingIntent.getService(
                getActivity(), 0, createQuitIntent(), flag);
    }


    private Intent createQuitIntent() {
        Intent intent = new Intent(getActivity(), MusicService.class);
        intent.setAction(MusicService.ACTION_QUIT);
        return intent;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Paints the root view with the current theme's start-to-end gradient; a null view is left
     * alone.
     */
    protected void applyThemeBackground(View view) {
        if (view != null) {
            ThemeColors themeColors = ThemeManager.getInstance().getCurrentTheme();
            view.setBackground(ImageUtils.createGradientDrawable(getActivity(), themeColors.startColor, themeColors.endColor));
        }
    }

}
