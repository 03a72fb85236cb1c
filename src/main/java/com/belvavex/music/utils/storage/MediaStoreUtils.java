/*
 * Wraps MediaScannerConnection.scanFile for one path; with no MIME type given the scanner infers
 * it, and no completion callback is passed.
 */
package com.belvavex.music.utils.storage;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaStoreUtils {

    /** Asks the system's media scanner to add or refresh the file's MediaStore row. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
