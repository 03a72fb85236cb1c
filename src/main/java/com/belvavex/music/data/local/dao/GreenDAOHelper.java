/*
 * Keeps the library in one SQLite file, reached through raw SQL over six tables tied together by
 * cursor_id, a song's MediaStore row id. saveSongs writes songs in bulk, and readSongs reads them
 * back for every song query; readSongs expects the columns in SONG_COLUMNS order. History, played
 * positions and playlist links store only cursor_id and are joined back to songs when read, so
 * rows for songs that left the library or are excluded drop out of those lists. The Favourites row
 * is created together with the schema, so a fresh database starts with it.
 */
package com.belvavex.music.data.local.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.data.models.Folder;
import com.belvavex.music.data.models.Playlist;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.data.models.sorts.SongSort;
import com.belvavex.musicplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The library's SQLite database: songs, the folders that hold them, the history of played songs,
 * the positions where songs were left, and the playlists (favourites among them).
 */
public class GreenDAOHelper extends SQLiteOpenHelper {

    /**
     * This column order fixes the cursor indices read in readSongs, so adding or moving a column
     * means changing both places.
     */
    private static final String SONG_COLUMNS = "cursor_id, title, track_number, year, duration, data, date_modified, "
            + "album_id, album_name, artist_id, artist_name, folder_id, exclude";

    private final Context context;

    public GreenDAOHelper(Context context) {
        // Sets the database file name and schema version; onCreate runs only when the file does
        // not exist yet.
        super(context, "music.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE songs (cursor_id INTEGER PRIMARY KEY, title TEXT, track_number INTEGER, year INTEGER, "
                + "duration INTEGER, data TEXT, date_modified INTEGER, album_id INTEGER, album_name TEXT, "
                + "artist_id INTEGER, artist_name TEXT, folder_id INTEGER, exclude INTEGER)");
        db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT, last_modified INTEGER)");
        // history has no key, so each play adds a row: the row count per song gives its play
        // count, and MAX(played_at) gives its last play.
        db.execSQL("CREATE TABLE history (cursor_id INTEGER, played_at INTEGER)");
        // Keyed by cursor_id, so each song keeps a single saved position that every save replaces.
        db.execSQL("CREATE TABLE played_positions (cursor_id INTEGER PRIMARY KEY, position INTEGER)");
        db.execSQL("CREATE TABLE playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, favorite INTEGER)");
        // Links playlists to songs, with position holding the order within a playlist.
        db.execSQL("CREATE TABLE playlist_songs (playlist_id INTEGER, cursor_id INTEGER, position INTEGER)");
        ContentValues favorites = new ContentValues();
        // The name is read from resources in the language in use when the database is first
        // created.
        favorites.put("name", context.getString(R.string.playlist_favorites));
        favorites.put("favorite", 1);
        db.insert("playlists", null, favorites);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Replaces the library with these songs. */
    public void saveSongs(List<Song> songs) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and every insert commit together. If any step throws, endTransaction runs
        // without setTransactionSuccessful and rolls everything back, so the old library stays.
        db.beginTransaction();
        try {
            db.delete("songs", null, null);
            for (Song song : songs) {
                ContentValues values = new ContentValues();
                values.put("cursor_id", song.cursorId);
                values.put("title", song.title);
                values.put("track_number", song.trackNumber);
                values.put("year", song.year);
                values.put("duration", song.duration);
                values.put("data", song.data);
                values.put("date_modified", song.dateModified);
                values.put("album_id", song.albumId);
                values.put("album_name", song.albumName);
                values.put("artist_id", song.artistId);
                values.put("artist_name", song.artistName);
                values.put("folder_id", song.folderId);
                values.put("exclude", song.exclude ? 1 : 0);
                // REPLACE keeps the last of several songs that share a cursor_id instead of
                // failing.
                db.insertWithOnConflict("songs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The songs shown in lists: not excluded and, while hiding is on, not shorter than the set duration. */
    public List<Song> getSongList() {
        // With hiding off the floor is 0, so only the exclude flag filters. With hiding on and a
        // duration of 30000, a song of 29000 is left out and one of 30000 is kept, in whatever
        // unit duration is stored.
        long minDuration = Preferences.isHideSongOn(context) ? Preferences.getHideSongDuration(context) : 0;
        // The argument is bound as text, and the cast makes the comparison numeric.
        return querySongs("exclude = 0 AND duration >= CAST(? AS INTEGER)", String.valueOf(minDuration));
    }

    /** Every song the library holds, excluded and short ones included. */
    public List<Song> getAllSongs() {
        // The selection 1 is always true, so no row is filtered.
        return querySongs("1");
    }

    private List<Song> querySongs(String selection, String... args) {
        // selection goes into the SQL as written, so values must go through args, bound to its ?
        // marks in order.
        return readSongs("SELECT " + SONG_COLUMNS + " FROM songs WHERE " + selection, args);
    }

    private List<Song> readSongs(String sql, String... args) {
        List<Song> songs = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                Song song = new Song(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                        cursor.getLong(4), cursor.getString(5), cursor.getLong(6), cursor.getInt(7), cursor.getString(8),
                        cursor.getInt(9), cursor.getString(10));
                // The constructor takes the first eleven columns; the folder id and exclude flag,
                // the last two, are set afterwards.
                song.setFolderId(cursor.getLong(11));
                // saveSongs and setFolderExcluded store this as 0 or 1.
                song.setExclude(cursor.getInt(12) == 1);
                songs.add(song);
            }
        }
        return songs;
    }

    /** All the folder's songs, excluded or not, by title. */
    public List<Song> getSongListInFolder(long folderId, SongSort sort, boolean ascending) {
        List<Song> songs = querySongs("folder_id = ?", String.valueOf(folderId));
        // Titles compare ignoring case, so "abba" and "Abba" sort side by side.
        songs.sort((first, second) -> first.title.compareToIgnoreCase(second.title));
        if (!ascending) {
            // Descending order is the ascending list reversed.
            Collections.reverse(songs);
        }
        return songs;
    }

    /** Marks the songs of the folder at that path as excluded or not. */
    public void setFolderExcluded(String path, boolean exclude) {
        ContentValues values = new ContentValues();
        values.put("exclude", exclude ? 1 : 0);
        // Folders are matched by path through a subquery, so every folder row with that path has
        // its songs updated; songs outside any saved folder are untouched.
        getWritableDatabase().update("songs", values, "folder_id IN (SELECT id FROM folders WHERE path = ?)", new String[]{path});
    }

    public Song getSongByPath(String path) {
        List<Song> songs = querySongs("data = ?", path);
        // The schema does not make paths unique. With several matches the first row returned wins,
        // and no match gives null.
        return songs.isEmpty() ? null : songs.get(0);
    }

    /** Deletes the songs whose file is gone. */
    public void scanAndDeleteSongsDoestNotExist() {
        // Checks every stored song against the file system, excluded ones included, with one
        // delete per missing file.
        for (Song song : querySongs("1")) {
            if (!new File(song.data).exists()) {
                getWritableDatabase().delete("songs", "cursor_id = ?", new String[]{String.valueOf(song.cursorId)});
            }
        }
    }

    public void deleteAllFolders() {
        getWritableDatabase().delete("folders", null, null);
    }

    /** Saves the folder and gives it its new row id. */
    public void saveFolder(Folder folder) {
        ContentValues values = new ContentValues();
        values.put("name", folder.getName());
        values.put("path", folder.getPath());
        values.put("last_modified", folder.getLastModified());
        // insert returns the new row id, or -1 when the insert fails, and that value becomes the
        // folder's id.
        folder.setId(getWritableDatabase().insert("folders", null, values));
    }

    public List<Folder> getFolderList() {
        List<Folder> folders = new ArrayList<>();
        // Ordered by name with SQLite's default binary comparison, so capitals sort before lower
        // case.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, name, path, last_modified FROM folders ORDER BY name", null)) {
            while (cursor.moveToNext()) {
                Folder folder = new Folder(cursor.getString(1), cursor.getString(2), cursor.getLong(3));
                // The row id is set separately because the constructor does not take it.
                folder.setId(cursor.getLong(0));
                folders.add(folder);
            }
        }
        return folders;
    }

    public void addToHistory(Song song) {
        ContentValues values = new ContentValues();
        values.put("cursor_id", song.cursorId);
        // Wall-clock milliseconds; getHistorySongs orders songs by the latest of these.
        values.put("played_at", System.currentTimeMillis());
        getWritableDatabase().insert("history", null, values);
    }

    /** How many songs the history list shows. */
    public long getSongCountInHistory() {
        // Counts the history list itself, so the number matches what that list shows: distinct
        // songs that are still in the library and not excluded.
        return getHistorySongs().size();
    }

    /** The library's songs that were played, most played first. */
    public List<Song> getMostPlayedSongs() {
        // The subquery counts history rows per song, and the join keeps only songs still stored.
        // Example: A played 3 times and B once gives A then B; ties come in no set order.
        return readSongs("SELECT " + SONG_COLUMNS + " FROM songs JOIN (SELECT cursor_id AS played_id, COUNT(*) AS plays "
                + "FROM history GROUP BY cursor_id) ON cursor_id = played_id WHERE exclude = 0 ORDER BY plays DESC");
    }

    public void savePlayedPosition(int cursorId, int position) {
        ContentValues values = new ContentValues();
        values.put("cursor_id", cursorId);
        values.put("position", position);
        // REPLACE on the cursor_id key overwrites the previous position instead of adding a row.
        getWritableDatabase().insertWithOnConflict("played_positions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Where the song was left, or 0. */
    public int getPlayedPosition(int cursorId) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT position FROM played_positions WHERE cursor_id = ?",
                new String[]{String.valueOf(cursorId)})) {
            // A song with no row reads as 0, the start.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public void clearSongInPlayedPosition() {
        getWritableDatabase().delete("played_positions", null, null);
    }

    /** The songs played, the latest first, each once. */
    public List<Song> getHistorySongs() {
        // Grouping by cursor_id lists a song once however often it was played, ordered by its
        // latest play.
        return readSongs("SELECT " + SONG_COLUMNS + " FROM songs JOIN (SELECT cursor_id AS played_id, MAX(played_at) AS last "
                + "FROM history GROUP BY cursor_id) ON cursor_id = played_id WHERE exclude = 0 ORDER BY last DESC");
    }

    /** Favourites and the user's playlists, each with the library songs it holds in their order. */
    public List<Playlist> getPlaylists() {
        List<Playlist> playlists = new ArrayList<>();
        // Ordered by id, so the Favourites row, the first insert made with the schema, comes
        // first.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, name, favorite FROM playlists ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                // Runs one more query per playlist for its songs while this cursor is still open.
                playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2) == 1,
                        getPlaylistSongs(cursor.getLong(0))));
            }
        }
        return playlists;
    }

    public List<Song> getPlaylistSongs(long playlistId) {
        // The join and filter drop linked songs that left the library or are excluded, so the
        // result can be shorter than the stored links.
        return readSongs("SELECT " + SONG_COLUMNS + " FROM songs JOIN (SELECT cursor_id AS listed_id, position FROM playlist_songs "
                + "WHERE playlist_id = ?) ON cursor_id = listed_id WHERE exclude = 0 ORDER BY position", String.valueOf(playlistId));
    }

    public boolean isPlaylistNameExist(String name) {
        // NOCASE folds only ASCII letters: "Rock" matches "rock", but letters outside ASCII must
        // match exactly. The Favourites name is checked too.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM playlists WHERE name = ? COLLATE NOCASE",
                new String[]{name})) {
            return cursor.moveToFirst();
        }
    }

    public long createPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("favorite", 0);
        // Returns the new row id, or -1 if the insert fails; favorite 0 makes it a user playlist.
        return getWritableDatabase().insert("playlists", null, values);
    }

    public void renamePlaylist(long playlistId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        getWritableDatabase().update("playlists", values, "id = ?", new String[]{String.valueOf(playlistId)});
    }

    public void deletePlaylist(long playlistId) {
        String[] id = {String.valueOf(playlistId)};
        // The song links are removed before the playlist row.
        getWritableDatabase().delete("playlist_songs", "playlist_id = ?", id);
        getWritableDatabase().delete("playlists", "id = ?", id);
    }

    /** Adds the songs at the playlist's end, leaving out those it holds already. */
    public void addSongsToPlaylist(long playlistId, List<Song> songs) {
        // present is read once, and appended songs continue the positions after it.
        List<Song> present = getPlaylistSongs(playlistId);
        int position = present.size();
        for (Song song : songs) {
            boolean held = false;
            for (Song other : present) {
                // Songs are compared by cursor_id rather than by object, so a separate copy of a
                // held song is still left out.
                held |= other.cursorId == song.cursorId;
            }
            if (!held) {
                ContentValues values = new ContentValues();
                values.put("playlist_id", playlistId);
                values.put("cursor_id", song.cursorId);
                // Example: with two songs listed, adding X and an already held Y gives X position
                // 2 and skips Y.
                values.put("position", position++);
                getWritableDatabase().insert("playlist_songs", null, values);
            }
        }
    }
}
