/*
 * Static slots that let several screens reuse built banners; each stays null until it is assigned.
 */
package com.belvavex.music.utils;

/** The medium banners loaded once and shown on several screens. */
public class AdSlots {
    public static AdBannerBuilder primaryAdSlot;
    public static AdBannerBuilder secondaryAdSlot;
    public static AdBannerBuilder tertiaryAdSlot;
    public static AdBannerBuilder quaternaryAdSlot;
}
