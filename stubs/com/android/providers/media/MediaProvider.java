/*
 * Stand-in for Android's media provider (authority "media"), which can't run here. It keeps the
 * audio table of MediaStore in an in-memory SQLite database. When it is created, and whenever its
 * host calls scan() (the system's media scanner running), the audio files under external storage
 * are read with jaudiotagger into rows: a new or changed file gets a new or updated row, and a row
 * whose file is gone stays, as in the real provider. Inserts, updates and deletes act on the table.
 * Registered by the start command and by tests.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

public class MediaProvider extends ContentProvider {

    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".wav", ".m4a", ".flac", ".ogg"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT, "
                + "_size INTEGER, mime_type TEXT, title TEXT, track INTEGER, year INTEGER, duration INTEGER, "
                + "date_added INTEGER, date_modified INTEGER, album_id INTEGER, album TEXT, artist_id INTEGER, "
                + "artist TEXT, is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, "
                + "is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0)");
        scan();
        return true;
    }

    /** Reads the audio files under external storage into the table. */
    public void scan() {
        scan(Environment.getExternalStorageDirectory());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String id = selectionOf(uri);
        // This stub serves the audio table for every uri, whereas Android's media provider serves
        // other tables, such as albums and artists, under their own uris.
        return db.query("audio", projection, and(id, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("audio", null, values);
        // The returned uri is always under the external audio uri here, whatever uri was passed
        // in.
        return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("audio", values, and(selectionOf(uri), selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("audio", and(selectionOf(uri), selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gets the directory type in this stub, while Android's media provider gives an
        // item type for a uri that names one row.
        return "vnd.android.cursor.dir/audio";
    }

    /** A uri that ends in a row id selects that row. */
    private static String selectionOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? "_id = " + last : null;
    }

    private static String and(String first, String second) {
        if (first == null || first.isEmpty()) {
            return second;
        }
        return second == null || second.isEmpty() ? first : "(" + first + ") AND (" + second + ")";
    }

    private void scan(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory() && !new File(file, ".nomedia").exists()) {
                scan(file);
            } else if (isAudio(file.getName().toLowerCase())) {
                addOrRefresh(file);
            }
        }
    }

    private static boolean isAudio(String name) {
        for (String extension : AUDIO_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private void addOrRefresh(File file) {
        long modified = file.lastModified() / 1000;
        try (Cursor cursor = db.rawQuery("SELECT date_modified FROM audio WHERE _data = ?", new String[]{file.getPath()})) {
            if (cursor.moveToFirst() && cursor.getLong(0) == modified) {
                return;
            }
        }
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("date_added", modified);
        values.put("date_modified", modified);
        values.put("title", name.substring(0, name.lastIndexOf('.')));
        try {
            AudioFile audio = AudioFileIO.read(file);
            values.put("duration", audio.getAudioHeader().getTrackLength() * 1000L);
            Tag tag = audio.getTag();
            if (tag != null) {
                putTag(values, "title", tag, FieldKey.TITLE);
                putTag(values, "album", tag, FieldKey.ALBUM);
                putTag(values, "artist", tag, FieldKey.ARTIST);
                putTag(values, "track", tag, FieldKey.TRACK);
                putTag(values, "year", tag, FieldKey.YEAR);
            }
        } catch (Exception e) {
            // An unreadable file keeps its name as title and no tags, as the real scanner does.
        }
        values.put("album_id", keyOf("album", values.getAsString("album")));
        values.put("artist_id", keyOf("artist", values.getAsString("artist")));
        if (db.update("audio", values, "_data = ?", new String[]{file.getPath()}) == 0) {
            db.insert("audio", null, values);
        }
    }

    private static void putTag(ContentValues values, String column, Tag tag, FieldKey key) {
        String value = tag.getFirst(key);
        if (value != null && !value.trim().isEmpty()) {
            values.put(column, value.trim());
        }
    }

    /** The same id for the same album or artist name: the smallest row id that carries it. */
    private long keyOf(String column, String name) {
        if (name == null) {
            return 0;
        }
        try (Cursor cursor = db.rawQuery("SELECT MIN(_id) FROM audio WHERE " + column + " = ?", new String[]{name})) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        }
        try (Cursor cursor = db.rawQuery("SELECT IFNULL(MAX(_id), 0) + 1 FROM audio", null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }
}
