/*
 * Builds an album-art content URI by appending the album id to a fixed media-provider base, so id
 * 7 ends in "/albumart/7".
 */
package com.belvavex.music.pservices.utils;

import android.content.ContentUris;
import android.net.Uri;

public class AlbumArtUri {

    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    /** The media provider's picture of the album. */
    public static Uri fromAlbumId(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART, albumId);
    }
}
