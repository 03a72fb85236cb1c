package com.belvavex.music.ui.base;

import android.content.ComponentName;
import android.content.Context;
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

    private final List<MediaChangeListener> mediaChangeListeners = new ArrayList<>();
    private ServiceConnection serviceConnection;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (MediaChangeListener listener : mediaChangeListeners) {
            PlaybackNotifier.removeListener(listener);
        }
        MusicPlayerController.unbindFromService(this, serviceConnection);
        super.onDestroy();
    }

    public Context getContext() {
        return this;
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
            view.setBackground(ImageUtils.createGradientDrawable(this, theme.startColor, theme.endColor));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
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
