/*
 * Starts from the file name and replaces it with the tag's title when that title is not empty. The
 * artist comes from the tag and stays empty when there is no tag or the tag can't be read.
 */
package com.belvavex.music.ui.editor;

import android.content.Context;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

/** The title and artist of an audio file, from its tag; the file's name when it has no title. */
public class SongInfo {
    public String title;
    public String artist = "";

    public SongInfo(Context context, String path) {
        String name = new File(path).getName();
        // Drops only the last extension: song.live.mp3 gives song.live, and a file named .mp3
        // gives an empty title.
        title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        try {
            Tag tag = AudioFileIO.read(new File(path)).getTag();
            if (tag != null) {
                if (!tag.getFirst(FieldKey.TITLE).isEmpty()) {
                    title = tag.getFirst(FieldKey.TITLE);
                }
                artist = tag.getFirst(FieldKey.ARTIST);
            }
        } catch (Exception e) {
            // A file whose tag can't be read keeps its name as title.
        }
    }
}
