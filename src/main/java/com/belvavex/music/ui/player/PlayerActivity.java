package com.belvavex.music.ui.player;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.belvavex.music.ui.base.BaseActivity;
import com.belvavex.music.ui.player.fragments.player.PlayingPlayerFragment;
import com.belvavex.music.utils.FragmentUtils;
import com.belvavex.musicplayer.R;

/**
 * The player screen: the playing song's disc. Opened from the mini player, the drawer's play
 * queue and, over the lock screen, by LockScreenManager.
 */
public class PlayerActivity extends BaseActivity {

    public static final String EXTRA_LOCK_SCREEN = "lock_screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_LOCK_SCREEN, false)) {
            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(true);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
        setContentView(R.layout.bakaza_activity_player);
        applyTheme(findViewById(R.id.fr_player));
        if (savedInstanceState == null) {
            FragmentUtils.addFragment(PlayingPlayerFragment.newInstance(), false, "PLAYING", getSupportFragmentManager(),
                    R.id.fr_player);
        }
    }
}
