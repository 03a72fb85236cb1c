/*
 * Keeps the app's settings as key/value pairs through the SharedPreference helper, with one static
 * setter and getter per setting and no state of its own. Most values are stored as plain booleans,
 * longs or strings. The tab list is stored as the text of Arrays.toString and parsed back, and
 * sort modes are stored by enum name. The player background is stored by its name and turned into
 * a resource id on read. The current song is stored as Gson JSON and is checked against the file
 * system on read.
 */
package com.belvavex.music.data.local.prefs;

import android.content.Context;

import com.belvavex.music.data.models.Song;
import com.belvavex.music.data.models.sorts.AlbumSort;
import com.belvavex.music.data.models.sorts.ArtistSort;
import com.belvavex.music.data.models.sorts.PlaylistSort;
import com.belvavex.music.data.models.sorts.SongSort;
import com.belvavex.music.pservices.MusicPlayerController;
import com.belvavex.music.utils.AppConstants;
import com.belvavex.music.utils.ImageUtils;
import com.google.gson.GsonBuilder;
import com.utility.SharedPreference;

import java.io.File;
import java.util.Arrays;

/**
 * Every key begins with "com.belvavex.musicplayer"; changing a key string hides values saved
 * under the old one. Each getter passes its own default, which a fresh install reads.
 */
public class Preferences {

    public static void setTabs(Context context, Integer[] tabs) {
        // Arrays.toString writes "[0, 2, 5]" with a space after each comma, which is why getTabs
        // trims every item before parsing it.
        String result = Arrays.toString(tabs);
        SharedPreference.setString(context, "com.belvavex.musicplayerTAB_SHOWED", result);
    }

    public static Integer[] getTabs(Context context) {
        String saved = SharedPreference.getString(context, "com.belvavex.musicplayerTAB_SHOWED", "[0,1,2,3,4,5]");
        // Worked example: "[0, 2, 5]" loses its brackets to give "0, 2, 5", then splits into "0",
        // " 2" and " 5". The saved list must hold at least one number, because "[]" leaves a
        // single empty item that parseInt rejects.
        String[] items = saved.replace("[", "").replace("]", "").split(",");
        Integer[] tabs = new Integer[items.length];

        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = Integer.parseInt(items[i].trim());
        }

        // Callers always get the tabs in ascending order, whatever order was passed to setTabs;
        // for example, a saved [3, 1] reads back as [1, 3].
        Arrays.sort(tabs);
        return tabs;
    }

    public static void setFirstAppOpened(Context context, boolean firstApp) {
        SharedPreference.setBoolean(context, "com.belvavex.musicplayerFIRST_APP_OPENED", firstApp);
    }

    public static boolean isFirstAppOpened(Context context) {
        // The default of true makes a fresh install report a first open until
        // setFirstAppOpened(false) is called.
        return SharedPreference.getBoolean(context, "com.belvavex.musicplayerFIRST_APP_OPENED", true);
    }

    public static void setSongSort(Context context, SongSort songSort) {
        // The enum's string form is what gets stored, and getSongSort hands it straight to
        // valueOf, so the two must stay in step.
        SharedPreference.setString(context, "com.belvavex.musicplayerSONG_SORT_BY", songSort.toString());
    }

    public static SongSort getSongSort(Context context) {
        String value = SharedPreference.getString(context, "com.belvavex.musicplayerSONG_SORT_BY", SongSort.NAME.toString());
        // valueOf throws IllegalArgumentException if the stored text no longer names a SongSort
        // constant; the other sort getters below follow the same rule.
        return SongSort.valueOf(value);
    }

    public static void setAlbumSort(Context context, AlbumSort albumSort) {
        SharedPreference.setString(context, "com.belvavex.musicplayerALBUM_SORT_BY", albumSort.toString());
    }

    public static AlbumSort getAlbumSort(Context context) {
        String value = SharedPreference.getString(context, "com.belvavex.musicplayerALBUM_SORT_BY", AlbumSort.NAME.toString());
        return AlbumSort.valueOf(value);
    }

    public static void setArtistSort(Context context, ArtistSort artistSort) {
        SharedPreference.setString(context, "com.belvavex.musicplayerARTIST_SORT_BY", artistSort.toString());
    }

    public static ArtistSort getArtistSort(Context context) {
        String value = SharedPreference.getString(context, "com.belvavex.musicplayerARTIST_SORT_BY", ArtistSort.NAME.toString());
        return ArtistSort.valueOf(value);
    }

    public static void setPlaylistSort(Context context, PlaylistSort playlistSort) {
        SharedPreference.setString(context, "com.belvavex.musicplayerPLAYLIST_SORT_BY", playlistSort.toString());
    }

    public static PlaylistSort getPlaylistSort(Context context) {
        String value = SharedPreference.getString(context, "com.belvavex.musicplayerPLAYLIST_SORT_BY", PlaylistSort.NAME.toString());
        return PlaylistSort.valueOf(value);
    }

    public static void setSongSortAscending(Context context, boolean songAscending) {
        SharedPreference.setBoolean(context, "com.belvavex.musicplayerSONG_SORT_ASCENDING", songAscending);
    }

    public static boolean isSongSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.belvavex.musicplayerSONG_SORT_ASCENDING", true);
    }

    public static void setAlbumSortAscending(Context context, boolean albumAscending) {
        SharedPreference.setBoolean(context, "com.belvavex.musicplayerALBUM_SORT_ASCENDING", albumAscending);
    }

    public static boolean isAlbumSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.belvavex.musicplayerALBUM_SORT_ASCENDING", true);
    }

    public static void setArtistSortAscending(Context context, boolean artistAscending) {
        SharedPreference.setBoolean(context, "com.belvavex.musicplayerARTIST_SORT_ASCENDING", artistAscending);
    }

    public static boolean isArtistSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.belvavex.musicplayerARTIST_SORT_ASCENDING", true);
    }

    public static void setPlaylistSortAscending(Context context, boolean playlistAscending) {
        SharedPreference.setBoolean(context, "com.belvavex.musicplayerPLAYLIST_SORT_ASCENDING", playlistAscending);
    }

    public static boolean isPlaylistSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.belvavex.musicplayerPLAYLIST_SORT_ASCENDING", true);
    }

    public static int getDefaultBackgroundPlayer(Context context) {
        // Storing a name rather than a resource id keeps the saved choice valid when resource ids
        // change; ImageUtils maps the name back to an id each time this is read.
        String background = SharedPreference.getString(context, "com.belvavex.musicplayerDEFAULT_BACKGROUND_PLAYING_PLAYER", "bakaza_bg5");
        return ImageUtils.getBackgroundIdByName(background, context);
    }

    public static void setDefaultBackgroundPlayer(Context context, int iconResource) {
        // backgroundDrawables and backgroundNames are read as parallel arrays, so the name at the
        // matching index is saved. If the id is in neither array, nothing is written and the
        // previous choice stays.
        for (int i = 0; i < AppConstants.backgroundDrawables.length; i++) {
            if (iconResource == AppConstants.backgroundDrawables[i]) {
                SharedPreference.setString(context, "com.belvavex.musicplayerDEFAULT_BACKGROUND_PLAYING_PLAYER", AppConstants.backgroundNames[i]);
                break;
            }
        }
    }

    public static long getTimerSong(Context context) {
        // When nothing has been saved this reads 0.
        return SharedPreference.getLong(context, "com.belvavex.musicplayerTIMER_SONG", 0);
    }

    public static void setTimerSong(Context context, long timer) {
        SharedPreference.setLong(context, "com.belvavex.musicplayerTIMER_SONG", timer);
    }

    public static boolean isGridAlbum(Context context) {
        return SharedPreference.getBoolean(context, "com.belvavex.musicplayerGRID_ALBUM", false);
    }

    public static void setGridAlbum(Context context, boolean value) {
        SharedPreference.setBoolean(context, "com.belvavex.musicplayerGRID_ALBUM", value);
    }

    public static void setHideSongOnOff(Context context, boolean hide) {
        SharedPreference.setBoolean(context, "com.belvavex.musicplayerON_OFF_HIDE_SONG", hide);
    }

    public static boolean isHideSongOn(Context context) {
        return SharedPreference.getBoolean(context, "com.belvavex.musicplayerON_OFF_HIDE_SONG", false);
    }

    public static void setHideSongDuration(Context context, long duration) {
        SharedPreference.setLong(context, "com.belvavex.musicplayerDURATION_HIDE_SONG", duration);
    }

    public static long getHideSongDuration(Context context) {
        // When no duration has been saved this reads 3000.
        return SharedPreference.getLong(context, "com.belvavex.musicplayerDURATION_HIDE_SONG", 3000);
    }

    public static void setFadeVolume(Context context, boolean value) {
        SharedPreference.setBoolean(context, "com.belvavex.musicplayerON_OFF_FADE_VOLUME", value);
    }

    public static boolean isFadeVolume(Context context) {
        return SharedPreference.getBoolean(context, "com.belvavex.musicplayerON_OFF_FADE_VOLUME", false);
    }

    public static void setShakeHand(Context context, boolean value) {
        SharedPreference.setBoolean(context, "com.belvavex.musicplayerON_OFF_SHAKE_HAND", value);
    }

    public static boolean isShakeHand(Context context) {
        return SharedPreference.getBoolean(context, "com.belvavex.musicplayerON_OFF_SHAKE_HAND", false);
    }

    public static void setPlayLockscreen(Context context, boolean value) {
        SharedPreference.setBoolean(context, "com.belvavex.musicplayerON_OFF_PLAY_LOCKSCREEN", value);
    }

    public static boolean isPlayLockscreen(Context context) {
        return SharedPreference.getBoolean(context, "com.belvavex.musicplayerON_OFF_PLAY_LOCKSCREEN", false);
    }

    public static boolean isSmartPlaylistShown(Context context) {
        // hideSmartPlaylist and showSmartPlaylist write this same key, and the default of false
        // keeps the smart playlist hidden until it is shown.
        return SharedPreference.getBoolean(context, "com.belvavex.musicplayerSMART_PLAYLIST_SHOW", false);
    }

    public static void hideSmartPlaylist(Context context) {
        SharedPreference.setBoolean(context, "com.belvavex.musicplayerSMART_PLAYLIST_SHOW", false);
    }

    public static void showSmartPlaylist(Context context) {
        SharedPreference.setBoolean(context, "com.belvavex.musicplayerSMART_PLAYLIST_SHOW", true);
    }

    public static boolean isSavePlayedSong(Context context) {
        return SharedPreference.getBoolean(context, "com.belvavex.musicplayerSAVE_PLAYED_SONG", false);
    }

    public static void setSavePlayedSong(Context context, boolean value) {
        SharedPreference.setBoolean(context, "com.belvavex.musicplayerSAVE_PLAYED_SONG", value);
    }

    public static void setCurrentSong(Context context, Song song) {
        // The whole Song is written as JSON under a single key, so each call replaces the song
        // stored before it.
        SharedPreference.setString(context, "com.belvavex.musicplayerCURRENT_SONG", new GsonBuilder().create().toJson(song));
    }

    public static Song getCurrentSong(Context context) {
        // Falls back to MusicPlayerController.getDefaultSong in three cases: nothing has been
        // stored, the JSON parses to null, or the stored song's file no longer exists at
        // song.data. For example, if a saved song's file is deleted, the next read returns the
        // default song. Malformed JSON makes Gson's fromJson throw, and that is not caught here.
        String json = SharedPreference.getString(context, "com.belvavex.musicplayerCURRENT_SONG", null);
        if (json != null) {
            Song song = new GsonBuilder().create().fromJson(json, Song.class);
            if (song != null && new File(song.data).exists()) {
                return song;
            } else {
                return MusicPlayerController.getDefaultSong();
            }
        }

        return MusicPlayerController.getDefaultSong();
    }
}
