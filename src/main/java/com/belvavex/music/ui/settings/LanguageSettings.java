/*
 * Stores the chosen language code in shared preferences and applies it by building a context whose
 * configuration uses that locale. The special value auto leaves the context as it is.
 */
package com.belvavex.music.ui.settings;

import android.content.Context;
import android.content.res.Configuration;

import com.utility.SharedPreference;

import java.util.Locale;

/** The app's language: a code of R.array.key_language_support such as "pt-BR", or "auto" for the system's. */
public class LanguageSettings {

    private static final String KEY = "com.belvavex.musicplayerLANGUAGE";

    public static String getLanguage(Context context) {
        return SharedPreference.getString(context, KEY, "auto");
    }

    public static void setLanguage(Context context, String language) {
        SharedPreference.setString(context, KEY, language);
    }

    /** The context in the chosen language; the system's when it is "auto". */
    public static Context wrap(Context context) {
        String language = getLanguage(context);
        if (language.equals("auto")) {
            return context;
        }
        // pt-BR splits into pt and BR and gives Locale("pt", "BR"); fr has one part and gives
        // Locale("fr").
        String[] parts = language.split("-");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
        // This changes the process-wide default, which later number and date formatting also uses.
        Locale.setDefault(locale);
        // Works on a copy, so the original resources' configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Returns a new context; only resources read through it are in the chosen language.
        return context.createConfigurationContext(configuration);
    }
}
