/*
 * Starts activities from any context: store pages for this app or for the package named in
 * resources, a share chooser with text, and an e-mail chooser. Every intent gets
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an activity.
 */
package com.belvavex.music.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvavex.musicplayer.R;

/** Intents to the store, the share sheet and e-mail. */
public class AppIntents {

    public static void openStore(Context context) {
        openMarket(context, context.getPackageName());
    }

    public static void openProStore(Context context) {
        openMarket(context, context.getString(R.string.pro_package));
    }

    private static void openMarket(Context context, String packageName) {
        try {
            // The market scheme is handled by a store app; when no app handles it, the catch opens
            // the same page over HTTPS.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void shareApp(Context context) {
        // The share text is a format string that takes the package name as its argument.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, context.getPackageName()));
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_app)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void sendFeedback(Context context) {
        // ACTION_SENDTO with a mailto URI matches only mail apps, and the address comes from
        // resources.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject));
        context.startActivity(Intent.createChooser(mail, context.getString(R.string.feedback)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
