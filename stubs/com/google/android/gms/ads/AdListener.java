/*
 * Stand-in for Google's ad SDK, which can't be had here: ads never load, so no callback fires.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
