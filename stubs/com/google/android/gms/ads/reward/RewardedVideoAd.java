/*
 * Stand-in for Google's ad SDK, which can't be had here: the rewarded video ad the gift row would
 * show; none is ever loaded.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {

    boolean isLoaded();

    void show();
}
