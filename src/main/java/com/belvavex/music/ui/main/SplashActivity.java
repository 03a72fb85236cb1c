/*
 * Runs a splash screen that animates the icon and description and starts startup work when a
 * network connection is available. It then opens MainActivity and finishes. A 2.5 s countdown
 * ticks every 100 ms and ends the wait early once StartupTasks reports ready; otherwise the switch
 * happens when the countdown runs out. Destroying the activity cancels the countdown.
 */
package com.belvavex.music.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvavex.music.ui.base.BaseActivity;
import com.belvavex.music.utils.AppInitializer;
import com.belvavex.music.utils.InterstitialAds;
import com.belvavex.music.utils.StartupTasks;
import com.belvavex.musicplayer.R;
import com.utility.UtilsLib;

public class SplashActivity extends BaseActivity {
    Animation iconAnimation, descAnimation;

    @BindView(R.id.imv_icon)
    ImageView imv_icon;
    @BindView(R.id.tv_app_desc)
    TextView tv_app_desc;
    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bakaza_activity_splash);
        ButterKnife.bind(this);

        //Animations
        iconAnimation = AnimationUtils.loadAnimation(this, R.anim.bakaza_from_top);
        imv_icon.setAnimation(iconAnimation);

        descAnimation = AnimationUtils.loadAnimation(this, R.anim.bakaza_from_top_2);
        tv_app_desc.setAnimation(descAnimation);

        initServicesIfConnected();

        startSplashTimer();
    }

    private CountDownTimer timer;

    private void startSplashTimer() {
        // Example: if StartupTasks becomes ready at 600 ms, the tick near 600 ms navigates and
        // cancels the timer, so no second navigation happens at 2500 ms. If it never becomes
        // ready, onFinish navigates at 2500 ms.
        timer = new CountDownTimer(2500L, 100L) {
            public void onTick(long millisUntilFinished) {
                if (StartupTasks.isReady()) {//Stop waiting as soon as startup work is ready
                    // onFinish is called directly, and the cancel() after it stops the scheduled
                    // finish, so MainActivity opens once.
                    onFinish();
                    cancel();
                }
            }

            public void onFinish() {
                //Navigate
                openMainActivity();
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        // A splash left before the countdown ends opens nothing.
        timer.cancel();
        super.onDestroy();
    }

    private void openMainActivity() {
        startActivityAndFinish(MainActivity.class);
    }
    private void startActivityAndFinish(Class<? extends Activity> next) {

        // Finishing right after starting MainActivity removes the splash from the back stack, so
        // Back from MainActivity does not return here.
        startActivity(new Intent(this, next));
        finish();
    }

    /**
     * Starts the startup work when a network connection is available.
     */
    private void initServicesIfConnected() {
        // When offline, none of the three startup calls run, and the splash waits out the full
        // countdown unless isReady already returns true.
        if (UtilsLib.isNetworkConnect(getContext())) {
            // The application context is passed, so these calls hold no reference to the
            // short-lived splash activity.
            StartupTasks.init(getApplicationContext());

            InterstitialAds.loadInterstitial(getApplicationContext());

            AppInitializer.init(getApplicationContext());
        }
    }
}
