package com.belvavex.music.utils;

import android.content.Context;
import android.widget.Toast;

import com.belvavex.music.data.models.Folder;
import com.belvavex.music.data.models.Song;

import java.util.List;

public class ImageUtils {

    public static int getBackgroundIdByName(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** True when a folder of that path is in the list; the song then takes that folder's id. */
    public static boolean containsFolder(String path, List<Folder> folders, Song song) {
        for (Folder folder : folders) {
            if (folder.getPath().equals(path)) {
                song.setFolderId(folder.getId());
                return true;
            }
        }
        return false;
    }
}
