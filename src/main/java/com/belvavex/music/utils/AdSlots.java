package com.belvavex.music.utils;

/** The medium banners loaded once and shown on several screens. */
public class AdSlots {
    public static AdBannerBuilder tertiaryAdSlot;
}
