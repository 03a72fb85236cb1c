/*
 * onLaunch counts launches in the apprater preferences and shows the dialog on every seventh one.
 * Once any dialog button sets dontShowRateExitAgain, both counting and asking stop.
 */
package com.belvavex.music.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.belvavex.musicplayer.R;

/**
 * Asks for a rating once the app has been opened LAUNCHES_UNTIL_PROMPT times, until the user
 * rates or declines. Its state is the "apprater" file, which the exit dialog reads too.
 */
public class AppRater {
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void onLaunch(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the flag is set the count is no longer increased.
        if (prefs.getBoolean("dontShowRateExitAgain", false)) {
            return;
        }
        // The count starts at 1 on the first launch, so the prompt comes at launches 7, 14, 21 and
        // so on.
        long launches = prefs.getLong("launch_count", 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        // apply writes in the background; the same editor is reused by the dialog buttons.
        editor.putLong("launch_count", launches).apply();
        if (launches % LAUNCHES_UNTIL_PROMPT == 0) {
            showFeedbackDialog(activity, editor);
        }
    }

    /** Rate opens the store, Feedback the e-mail; both, and No thanks, stop the asking. */
    public static void showFeedbackDialog(Context context, SharedPreferences.Editor editor) {
        new AlertDialog.Builder(context).setTitle(R.string.rate_title).setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_app, (dialog, which) -> {
                    editor.putBoolean("dontShowRateExitAgain", true).apply();
                    AppIntents.openStore(context);
                })
                .setNeutralButton(R.string.feedback, (dialog, which) -> {
                    editor.putBoolean("dontShowRateExitAgain", true).apply();
                    AppIntents.sendFeedback(context);
                })
                .setNegativeButton(R.string.lbl_no_thanks, (dialog, which) ->
                        editor.putBoolean("dontShowRateExitAgain", true).apply())
                .show();
    }
}
