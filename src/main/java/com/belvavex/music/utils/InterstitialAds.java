/*
 * Loads one interstitial ad when AppConfig.adsEnabled is set and shows it on request. All three
 * methods share a single static ad object, so callers check isInterstitialReady before calling
 * showInterstitial.
 */
package com.belvavex.music.utils;

import android.content.Context;

import com.belvavex.music.AppConfig;
import com.belvavex.musicplayer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** The full-screen ad behind the toolbar's ad icon. */
public class InterstitialAds {
    private static InterstitialAd interstitial;

    public static void loadInterstitial(Context context) {
        if (AppConfig.adsEnabled) {
            // Each call builds a fresh ad object and replaces the earlier one, whether or not that
            // one was shown.
            interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(context.getString(R.string.interstitial_id));
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    public static boolean isInterstitialReady(Context context) {
        return interstitial != null && interstitial.isLoaded();
    }

    public static void showInterstitial(Context context) {
        interstitial.show();
    }
}
