package com.belvavex.music.pservices;

import com.belvavex.music.data.models.Song;

public class MusicPlayerController {

    /** The song that stands in when none is saved or playing: cursorId -1 and no file. */
    public static Song getDefaultSong() {
        return new Song(-1, "", 0, 0, 0, "", 0, -1, "", -1, "");
    }
}
