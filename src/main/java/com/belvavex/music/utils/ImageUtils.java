/*
 * Static helpers for views and formatting: Glide image loads, gradient drawables, toasts and
 * keyboard toggling. It also holds pure functions for capitalizing, durations and percentages, a
 * folder lookup, and a mapping from a country code to a supported language.
 */
package com.belvavex.music.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.icu.util.ULocale;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvavex.music.ui.custom.glide.audiocover.AudioFileCover;
import com.belvavex.musicplayer.R;
import com.bumptech.glide.Glide;
import com.utility.UtilsLib;

import com.belvavex.music.data.models.Folder;
import com.belvavex.music.data.models.Song;

import java.util.List;
import java.util.Locale;

public class ImageUtils {

    public static int getBackgroundIdByName(String name, Context context) {
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** A top-left to bottom-right gradient between the two colours. */
    public static GradientDrawable createGradientDrawable(Context context, int startColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{startColor, endColor});
    }

    /** The picture embedded in the audio file, or the placeholder when it has none. */
    public static void loadImage(Context context, String path, int placeholder, ImageView view) {
        Glide.with(context).load(new AudioFileCover(path)).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void loadImage(Context context, int image, int placeholder, ImageView view) {
        Glide.with(context).load(image).placeholder(placeholder).into(view);
    }

    /** The text with its first letter in upper case. */
    public static String capitalize(String text) {
        // For example, rock becomes Rock.
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * The entry of R.array.key_language_support that is the country's (two-letter code) main
     * language, from Android's likely-subtags data; "en" when the app has none.
     */
    public static String getLanguageByCountry(Context context, String country) {
        // und is the undetermined language, and likely subtags fill it in: country br becomes BR,
        // and its likely locale gives pt. ULocale needs API level 24.
        String main = ULocale.addLikelySubtags(new ULocale("und", country.toUpperCase(Locale.US))).getLanguage();
        for (String language : context.getResources().getStringArray(R.array.key_language_support)) {
            String[] parts = language.split("-");
            // Entries are tried in array order, so for BR a plain pt entry listed before pt-BR
            // wins. The country part is compared ignoring case.
            if (parts[0].equals(main) && (parts.length == 1 || parts[1].equalsIgnoreCase(country))) {
                return language;
            }
        }
        return "en";
    }

    /** Search mode shows the keyboard for the search box; leaving it hides the keyboard. */
    public static void setSearchMode(Activity activity, boolean searching) {
        UtilsLib.showOrHideKeyboard(activity, searching);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** True when a folder of that path is in the list; the song then takes that folder's id. */
    public static boolean containsFolder(String path, List<Folder> folders, Song song) {
        // On the first folder with the same path this also writes that folder's id into the song,
        // so a true result has a side effect.
        for (Folder folder : folders) {
            if (folder.getPath().equals(path)) {
                song.setFolderId(folder.getId());
                return true;
            }
        }
        return false;
    }

    /** A length in milliseconds as m:ss, or h:mm:ss from an hour. */
    public static String getReadableDuration(long millis) {
        // Seconds are truncated: 65000 ms gives 1:05, and 3725000 ms gives 3725 seconds, which is
        // 1:02:05.
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** How far position is into duration, from 0 to 100; 0 when the duration is unknown. */
    public static int getProgressPercentage(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        // For example, 30000 of 120000 gives 25; a position past the duration is capped at 100.
        return (int) Math.min(100, position * 100 / duration);
    }
}
