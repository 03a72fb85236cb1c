/*
 * Two parallel arrays: an index gives both a drawable and its saved name, so they must change
 * together.
 */
package com.belvavex.music.utils;

import com.belvavex.musicplayer.R;

public class AppConstants {

    /** The player backgrounds and their saved names, at matching indexes. */
    public static final int[] backgroundDrawables = {R.drawable.bakaza_bg1, R.drawable.bakaza_bg2, R.drawable.bakaza_bg3,
            R.drawable.bakaza_bg4, R.drawable.bakaza_bg5};
    public static final String[] backgroundNames = {"bakaza_bg1", "bakaza_bg2", "bakaza_bg3", "bakaza_bg4", "bakaza_bg5"};
}
