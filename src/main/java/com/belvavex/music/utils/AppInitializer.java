/*
 * Keeps one interstitial, which init creates and starts loading only when ads are enabled.
 * isAdReady is false before init, with ads off, or until the load completes. showAd needs init to
 * have created the ad.
 */
package com.belvavex.music.utils;

import android.content.Context;

import com.belvavex.music.AppConfig;
import com.belvavex.musicplayer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** Loads the ad shown on back press and between scans. */
public class AppInitializer {
    private static InterstitialAd ad;

    public static void init(Context context) {
        if (AppConfig.adsEnabled) {
            ad = new InterstitialAd(context);
            ad.setAdUnitId(context.getString(R.string.interstitial_exit_id));
            ad.loadAd(new AdRequest.Builder().build());
        }
    }

    public static boolean isAdReady() {
        return ad != null && ad.isLoaded();
    }

    public static void showAd() {
        ad.show();
    }
}
