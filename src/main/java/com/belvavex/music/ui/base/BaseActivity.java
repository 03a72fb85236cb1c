/*
 * Base for the app's activities. It binds to the music service in onCreate and unbinds in
 * onDestroy, forwarding connect and disconnect to the MediaChangeListeners added through
 * addMediaChangeListener. Each listener is registered both here and with PlaybackNotifier, so
 * onDestroy can unregister all of them. It also loads resources through LanguageSettings and
 * tracks whether it is paused. It offers a shared progress dialog, theme painting and a banner
 * hook that runs after onCreate.
 */
package com.belvavex.music.ui.base;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.belvavex.music.pservices.MusicPlayerController;
import com.belvavex.music.pservices.PlaybackNotifier;
import com.belvavex.music.pservices.listeners.MediaChangeListener;
import com.belvavex.music.ui.settings.LanguageSettings;
import com.belvavex.music.ui.theme.ThemeColors;
import com.belvavex.music.ui.theme.ThemeManager;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's activities: each binds to the music service while it lives and hands the service's
 * changes to the listeners it adds.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Kept alongside the PlaybackNotifier registration so the listeners can be removed when the
     * activity is destroyed.
     */
    private final List<MediaChangeListener> mediaChangeListeners = new ArrayList<>();
    private ServiceConnection serviceConnection;
    private boolean paused;

    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context base) {
        // The context that LanguageSettings.wrap returns becomes the base, so every resource this
        // activity loads goes through it; this runs before onCreate.
        super.attachBaseContext(LanguageSettings.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned connection is kept for the unbind in onDestroy, so each activity binds and
        // unbinds exactly once.
        serviceConnection = MusicPlayerController.bindToService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                BaseActivity.this.onServiceConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                BaseActivity.this.onServiceDisconnected();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        // Set before super.onPause, so code that runs during the pause already sees the activity
        // as paused.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Without this the notifier would keep calling listeners that belong to a destroyed
        // activity.
        for (MediaChangeListener listener : mediaChangeListeners) {
            PlaybackNotifier.removeListener(listener);
        }
        MusicPlayerController.unbindFromService(this, serviceConnection);
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    /** Starts the app again from its launcher screen, so a new language or setting applies everywhere. */
    public void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // CLEAR_TASK together with NEW_TASK drops every activity in the task, so each screen is
        // built again with the new context.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            // Created once and reused; because it is not cancelable, only dismissProgressDialog
            // closes it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        // Calling again while the dialog is showing only changes its message.
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void addMediaChangeListener(MediaChangeListener listener) {
        mediaChangeListeners.add(listener);
        PlaybackNotifier.addListener(listener);
    }

    public void removeMediaChangeListener(MediaChangeListener listener) {
        mediaChangeListeners.remove(listener);
        PlaybackNotifier.removeListener(listener);
    }

    public void onServiceConnected() {
        // Iterates over a copy, so a listener may add or remove listeners from its callback
        // without a ConcurrentModificationException.
        for (MediaChangeListener listener : new ArrayList<>(mediaChangeListeners)) {
            listener.onServiceConnected();
        }
    }

    public void onServiceDisconnected() {
        for (MediaChangeListener listener : new ArrayList<>(mediaChangeListeners)) {
            listener.onServiceDisconnected();
        }
    }

    /** Paints the status bar in the app's colour and the screen's container in the theme. */
    public void setStatusColor(View container) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        applyTheme(container);
    }

    /** Paints the view with the current theme's gradient. */
    public void applyTheme(View view) {
        if (view != null) {
            ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
            // Draws a gradient from the theme's start colour to its end colour; a null view is
            // left alone.
            view.setBackground(ImageUtils.createGradientDrawable(this, theme.startColor, theme.endColor));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so subclasses can find the views they set up there.
        loadBottomBanner();
    }

    /** Where a screen puts its bottom banner, with showBanner. */
    protected void loadBottomBanner() {
    }

    /** The bottom banner shows once an ad has loaded into it; until then its container stays hidden. */
    protected void showBanner(ViewGroup container) {
        container.setVisibility(View.GONE);
    }
}
