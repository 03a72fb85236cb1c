/*
 * Keeps one screen-off receiver in static state, registered with the application context so that
 * it outlives the activities that call enable. On each screen-off it opens the player marked for
 * the lock screen, but only while music plays and overlay permission is granted. enable and
 * disable are paired through the stored context. start applies the user's setting.
 */
package com.belvavex.music.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.pservices.MusicPlayerController;
import com.belvavex.music.ui.player.PlayerActivity;
import com.utility.RuntimePermissions;

/** While enabled, the player screen shows over the lock screen when the screen goes off during playback. */
public class LockScreenManager {

    private static BroadcastReceiver screenOffReceiver;
    private static Context registeredWith;

    public static void enable(Context context) {
        // A repeated enable with the same application context keeps the existing receiver instead
        // of registering a second one.
        if (screenOffReceiver != null && registeredWith == context.getApplicationContext()) {
            return;
        }
        registeredWith = context.getApplicationContext();
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (MusicPlayerController.isPlaying() && RuntimePermissions.checkOverlayPermission(context)) {
                    // A receiver's context is not an activity, so the new-task flag is needed to
                    // start one from it.
                    context.startActivity(new Intent(context, PlayerActivity.class)
                            .putExtra(PlayerActivity.EXTRA_LOCK_SCREEN, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        };
        registeredWith.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public static void disable(Context context) {
        // The receiver is only unregistered through the same application context it was registered
        // with.
        if (screenOffReceiver != null && registeredWith == context.getApplicationContext()) {
            registeredWith.unregisterReceiver(screenOffReceiver);
        }
        // The receiver is cleared whatever context is given, so the next enable registers a new
        // one.
        screenOffReceiver = null;
    }

    /** Enables it when the setting is on. */
    public static void start(Context context) {
        if (Preferences.isPlayLockscreen(context)) {
            enable(context);
        }
    }
}
