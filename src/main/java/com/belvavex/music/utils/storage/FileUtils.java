/*
 * Storage helpers for the music library. They ask for storage permissions, find a removable card's
 * root, recognise audio files by extension and decide from a file's tag whether its name should
 * serve as the title.
 */
package com.belvavex.music.utils.storage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

public class FileUtils {

    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".wav", ".m4a", ".aac", ".flac", ".ogg", ".wma", ".amr", ".mid"};

    /** Asks for access to the music on storage. */
    public static void requestPermission(Activity activity) {
        // The outcome comes back to the activity's onRequestPermissionsResult with request code
        // 1001.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
    }

    /** The root of a removable SD card, or "" when there is none. */
    public static String getSdCardPath(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        // Starts at 1 because entry 0 is primary storage; null entries, for volumes that are not
        // mounted, are skipped and the first non-null one wins.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int android = path.indexOf("/Android/");
                // Cuts off the app-specific part: /storage/card/Android/data/…/files gives
                // /storage/card. A path without "/Android/" is returned whole.
                return android > 0 ? path.substring(0, android) : path;
            }
        }
        return "";
    }

    public static boolean isAudioFile(String name) {
        for (String extension : AUDIO_EXTENSIONS) {
            // The match is case-sensitive, so SONG.MP3 is not taken as audio.
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /** True when the file's tag gives no title, so its name is the better title. */
    public static boolean shouldUseFileName(Context context, String path) throws Exception {
        Tag tag = AudioFileIO.read(new File(path)).getTag();
        // A title of only whitespace counts as missing; a file that can't be read makes
        // AudioFileIO.read throw to the caller.
        return tag == null || tag.getFirst(FieldKey.TITLE).trim().isEmpty();
    }
}
