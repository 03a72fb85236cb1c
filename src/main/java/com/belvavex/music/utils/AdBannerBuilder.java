/*
 * Wraps one AdView made with the application context. createBanner creates it hidden, and its own
 * AdListener shows it once an ad loads and then forwards onAdLoaded to the caller's listener.
 * Requests are sent only when AppConfig.adsEnabled is set. The attach methods move the view into a
 * container and can install a click action that hides it and sets AdBanners.adClosed. The
 * three-argument attachBanner and addToContainer need createBanner to have run first, because
 * adView is null until then.
 */
package com.belvavex.music.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvavex.music.AppConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/** A banner ad. Its view stays hidden until an ad has loaded into it. */
public class AdBannerBuilder {
    private final Context context;
    private AdView adView;

    public AdBannerBuilder(Context context) {
        // A banner kept in a shared slot outlives the screen that made it, so it holds the
        // application rather than that screen.
        this.context = context.getApplicationContext();
    }

    /** Starts loading the banner with its unit id; the retry id is for a second attempt. */
    public AdBannerBuilder createBanner(AdListener listener, String adUnitId, String retryAdUnitId) {
        adView = new AdView(context);
        // Kept GONE, so a slot whose ad never loads takes no space.
        adView.setVisibility(View.GONE);
        adView.setAdUnitId(adUnitId);
        // Only onAdLoaded reaches the caller's listener; its other callbacks are never invoked
        // from here.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
        if (AppConfig.adsEnabled) {
            adView.loadAd(new AdRequest.Builder().build());
        }
        return this;
    }

    /** Loads a banner into the container. */
    public AdBannerBuilder attachBanner(ViewGroup container, AdListener listener, View.OnClickListener onClose,
                                        String adUnitId, String retryAdUnitId) {
        // Builds a new AdView each call, dropping any earlier one held by this builder.
        createBanner(listener, adUnitId, retryAdUnitId);
        return attachBanner(container, listener, onClose);
    }

    /** Moves the loaded banner into the container; a click on it closes it. */
    public AdBannerBuilder attachBanner(ViewGroup container, AdListener listener, View.OnClickListener onClose) {
        addToContainer(container);
        if (onClose != null) {
            // This replaces any click listener already on the view.
            adView.setOnClickListener(v -> {
                AdBanners.adClosed = true;
                adView.setVisibility(View.GONE);
                onClose.onClick(v);
            });
        }
        return this;
    }

    public View getAdView() {
        return adView;
    }

    public void addToContainer(ViewGroup container) {
        // A view can have only one parent, and adding it to a second parent throws, so it is
        // detached first.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.addView(adView);
    }
}
