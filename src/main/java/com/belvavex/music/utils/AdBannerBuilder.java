package com.belvavex.music.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A banner ad's view; it stays hidden until an ad has loaded into it. */
public class AdBannerBuilder {
    private final View adView;

    public AdBannerBuilder(Context context) {
        adView = new FrameLayout(context);
        adView.setVisibility(View.GONE);
    }

    public View getAdView() {
        return adView;
    }

    /** Moves the banner into the container. */
    public void addToContainer(ViewGroup container) {
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.addView(adView);
    }
}
