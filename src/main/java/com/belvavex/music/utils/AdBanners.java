/*
 * Holds one static flag shared across screens for as long as the process lives.
 */
package com.belvavex.music.utils;

public class AdBanners {
    /** Set once the user closed a banner; no banner shows again in this run. */
    public static boolean adClosed;
}
