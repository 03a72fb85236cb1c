/*
 * Compile-time switches: adsEnabled is derived as the inverse of IS_FULL_VERSION, so it is true
 * when that flag is false.
 */
package com.belvavex.music;

/** Build settings. The full version is a purchase; this build is the free one, with ads. */
public class AppConfig {
    public static final boolean IS_FULL_VERSION = false;
    public static final boolean adsEnabled = !IS_FULL_VERSION;
}
