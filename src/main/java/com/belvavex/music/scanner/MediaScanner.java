/*
 * Builds the song library from the Android MediaStore and keeps it in step with the audio files on
 * storage, reporting progress to a ScanListener, to PlaybackNotifier listeners and over EventBus.
 * startFullScan pairs the MediaStore query with a DAO cleanup of stored songs whose files are
 * gone. rescanChangedFiles pairs the same query with a walk of external storage, asks MediaStore
 * to index any files the query missed, and falls back to a full scan when the counts disagree.
 * Both do their work on the RxJava io scheduler and end on the main thread in onScanFinished.
 * querySongs also rebuilds the stored folder table and saves the songs it finds.
 */
package com.belvavex.music.scanner;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.models.Folder;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.events.EventMessage;
import com.belvavex.music.events.EventType;
import com.belvavex.music.pservices.PlaybackNotifier;
import com.belvavex.music.pservices.listeners.MediaChangeListener;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.music.utils.storage.FileUtils;
import com.belvavex.music.utils.storage.MediaStoreUtils;
import com.utility.DebugLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFileIO;

public class MediaScanner {

    /**
     * onScanStarted runs on the caller's thread before any work starts. onFileFound is posted to
     * the UI thread, and only when the context is an Activity. onSongsLoaded runs on the main
     * thread from onScanFinished.
     */
    public interface ScanListener {
        void onSongsLoaded(List<Song> songs);

        void onFileFound(String filePath);

        void onScanStarted();
    }

    private final Context context;
    /**
     * Only startFullScan sets this and only onScanFinished clears it, so it is not raised during
     * rescanChangedFiles unless that rescan falls back to a full scan. It is volatile so that
     * readers on other threads see these writes.
     */
    private volatile boolean scanning = false;

    private final ScanListener listener;

    public MediaScanner(Context context, ScanListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void startFullScan() {
        scanning = true;
        DebugLog.loge("Start");
        if (listener != null) {
            listener.onScanStarted();
        }
        PlaybackNotifier.notifyAll(MediaChangeListener::onMediaScanStarted);

        // Both sources are synchronous Observable.create blocks, and zip subscribes to them in
        // order, so on the io thread the query finishes before the deletion runs. The combiner
        // keeps only the songs; the Boolean is there just so delivery waits for the cleanup.
        Observable.zip(createSongLoader(), createDeleteMissingSongsTask(), (songs, deleted) -> songs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> {
                    onScanFinished(songs);
                }, throwable -> {
                    // On error the message is shown as a toast and the scan finishes with an empty
                    // list, so listeners are still notified and the scanning flag is cleared.
                    ImageUtils.showToast(context, throwable.getMessage());
                    onScanFinished(new ArrayList<>());
                });
    }

    public void rescanChangedFiles() {
        DebugLog.loge("Start");
        if (listener != null) {
            listener.onScanStarted();
        }
        PlaybackNotifier.notifyAll(MediaChangeListener::onMediaScanStarted);

        // Every audio file found on disk whose path is missing from the queried songs is passed to
        // MediaStoreUtils.scanFile. Returning an empty list signals the subscriber to run a full
        // scan. For example, 120 files on disk against 118 songs sends the 2 missing files to
        // scanFile and leads to a full scan.
        Observable.zip(createSongLoader(), createFileScanTask(), (songs, paths) -> {
            // check if cached music available in library
            if (songs != null) {
                List<String> libraryPaths = new ArrayList<>();
                for (int i = 0; i < songs.size(); i++) {
                    libraryPaths.add(songs.get(i).getData());
                }

                // scan all file
                for (int i = 0; i < paths.size(); i++) {
                    String data = paths.get(i);
                    if (!libraryPaths.contains(data)) {
                        DebugLog.logd("tellAndroidAboutFile:\n" + paths.get(i));
                        MediaStoreUtils.scanFile(context, paths.get(i));
                    }
                }
            }

            // A null song list happens only when querySongs has no context, and it is treated the
            // same way as a count mismatch.
            if (songs == null || paths.size() != songs.size()) {
                return new ArrayList<Song>();
            }

            return songs;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(songs -> {
            DebugLog.loge("End Scan - shouldRescanMusic: " + (songs == null));
            // An empty library also ends up here: with no audio files and no songs, the counts
            // match but the list is empty, so a full scan still follows.
            if (songs.isEmpty()) { // re-scan all music
                startFullScan();
            } else {
                onScanFinished(songs);
            }
        }, throwable -> {
            ImageUtils.showToast(context, throwable.getMessage());
            onScanFinished(new ArrayList<>());
        });
    }

    private Observable<List<Song>> createSongLoader() {
        return Observable.create(emitter -> {
            // querySongs runs to completion even if the subscription has already been disposed;
            // only the emission is skipped.
            List<Song> songs = querySongs();
            if (!emitter.isDisposed()) {
                emitter.onNext(songs);
                emitter.onComplete();
            }
        });

    }

    private Observable<Boolean> createDeleteMissingSongsTask() {
        return Observable.create(emitter -> {
            DataManager.getInstance().getDaoHelper().scanAndDeleteSongsDoestNotExist();

            if (!emitter.isDisposed()) {
                emitter.onNext(true);
                emitter.onComplete();
            }
        });
    }

    private Observable<List<String>> createFileScanTask() {
        return Observable.create(emitter -> {
            ArrayList<String> paths = new ArrayList<>();

            try {
                File rootDir = Environment.getExternalStorageDirectory();
                // Scans the primary external storage first, then the path that FileUtils returns
                // for the SD card, but only if it is non-empty. An exception is logged and the
                // paths collected so far are still emitted, so a partial walk gives a shorter
                // list, which in a rescan usually forces a full scan.
                String customFolder = FileUtils.getSdCardPath(context);

                // default storage root
                scanDirectory(rootDir, paths);

                if (customFolder != null && !customFolder.isEmpty()) {
                    scanDirectory(new File(customFolder), paths);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            if (!emitter.isDisposed()) {
                emitter.onNext(paths);
                emitter.onComplete();
            }
        });

    }


    /**
     * The walk is done inside the FilenameFilter: listFiles calls the filter for each entry, the
     * filter recurses into subfolders and appends audio files to paths, and the array listFiles
     * returns is thrown away. The walk runs on the caller's thread, while listener callbacks are
     * posted to the UI thread.
     */
    public void scanDirectory(File directory, List<String> paths) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> {
                if (listener != null) {
                    listener.onFileFound(directory.getAbsolutePath());
                }
            });
        }

        // skips unreadable, hidden, Android and .nomedia folders; recurses into subfolders and collects audio files
        FilenameFilter filter = (dir, name) -> {
            StringBuilder filePath = new StringBuilder();
            filePath.append(dir.getAbsolutePath());
            filePath.append("/");
            filePath.append(name);

            // The checks apply to the parent folder and the joined path. Any path segment that
            // starts with a dot rejects the entry; for example
            // "/storage/emulated/0/.thumbnails/a.mp3" contains "/." and is skipped. A folder
            // holding a .nomedia file makes isHiddenFolder reject every entry in it.
            if (!dir.canRead() || dir.isHidden() || filePath.toString().contains("/.") || filePath.toString().contains("/Android/")
                    || filePath.toString().endsWith("/Android") || isHiddenFolder(dir)) {
                return false;
            } else {
                File file = new File(dir, name);
                if (file.isDirectory()) {
                    scanDirectory(file, paths);
                } else if (FileUtils.isAudioFile(name.toLowerCase())) {
                    paths.add(file.getPath());

                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> {
                            if (listener != null) {
                                listener.onFileFound(file.getPath());
                            }
                        });
                    }
                }
                return true;
            }
        };

        try {
            directory.listFiles(filter);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Returns true for folder names that start with a dot or folders containing a .nomedia file;
     * any exception while checking is treated as not hidden.
     */
    public boolean isHiddenFolder(File directory) {
        try {
            if (directory.getName().startsWith(".")) {
                return true;
            }

            // NoMedia check
            File noMedia = new File(directory, ".nomedia");
            return noMedia.exists();
        } catch (Exception e) {
            return false;
        }
    }

    protected void onScanFinished(List<Song> songs) {
        DebugLog.loge("End");
        // The flag is cleared before any listener runs, so a listener that starts a new scan sees
        // scanning as false.
        scanning = false;

        try {
            // If the listener throws, it is called again with an empty list; an exception from
            // that second call is not caught and would skip the notifications below.
            if (listener != null) {
                listener.onSongsLoaded(songs);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            if (listener != null) {
                listener.onSongsLoaded(new ArrayList<>());
            }
        }
        // The open screens show the new library.
        EventBus.getDefault().post(new EventMessage(EventType.SONG_LIST_CHANGED));
        // Each PlaybackNotifier listener gets its three callbacks in this fixed order: scan
        // finished, songs updated, then media store changed.
        PlaybackNotifier.notifyAll(changeListener -> {
            changeListener.onMediaScanFinished();
            changeListener.onSongsUpdated();
            changeListener.onMediaStoreChanged();
        });
    }

    private List<Song> querySongs() {
        // Returns null without a context, and rescanChangedFiles relies on that null. The stored
        // folders are deleted just before the query, so each call rebuilds the folder table from
        // the songs it finds.
        if (context == null) {
            return null;
        }

        ContentResolver musicResolver = context.getContentResolver();
        List<Song> songs = new ArrayList<>();
        List<Folder> folders = new ArrayList<>();

        final String[] projection = new String[]{
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST
        };
        // delete all folder
        DataManager.getInstance().getDaoHelper().deleteAllFolders();

        try {
            final Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);
            DebugLog.loge("Start");
            if (musicCursor != null) {
                List<String> excludeFolders = ExcludedFolders.getExcludedFolders(context);
                // These indexes follow the order of the projection array, so reordering the
                // projection means updating them too.
                int idColumn = 0;
                int titleColumn = 1;
                int trackColumn = 2;
                int yearColumn = 3;
                int durationColumn = 4;
                int pathColumn = 5;
                int dateModifiedColumn = 6;
                int albumIdColumn = 7;
                int albumColumn = 8;
                int artistIdColumn = 9;
                int artistColumn = 10;

                //add songs to list
                musicCursor.moveToFirst();
                // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
                // runs and an empty list is saved.
                while (!musicCursor.isAfterLast()) {
                    try {
                        int id = musicCursor.getInt(idColumn);
                        String name = musicCursor.getString(titleColumn);
                        int trackNumber = musicCursor.getInt(trackColumn);
                        int year = musicCursor.getInt(yearColumn);
                        long duration = musicCursor.getLong(durationColumn);
                        final String data = musicCursor.getString(pathColumn);
                        long dateModified = musicCursor.getLong(dateModifiedColumn);
                        int albumId = musicCursor.getInt(albumIdColumn);
                        String album = musicCursor.getString(albumColumn);
                        int artistId = musicCursor.getInt(artistIdColumn);
                        String artist = musicCursor.getString(artistColumn);

                        File file = new File(data);

                        // Rows whose file is missing are only logged and never reach the library.
                        if (file.exists()) {
                            Song song;
                            String songName = name;

                            try {
                                // When FileUtils says to use the file name, the title becomes the
                                // name without its extension; for example "/Music/Intro.mp3" gives
                                // "Intro". This step and the duration read share one try, so a
                                // failure here also skips the duration read and keeps MediaStore's
                                // value.
                                if (FileUtils.shouldUseFileName(context, data)) {
                                    songName = file.getName().substring(0, file.getName().lastIndexOf("."));
                                }

                                // jaudiotagger gives the track length in seconds, which is turned
                                // into milliseconds to replace the MediaStore duration; for
                                // example 215 s becomes 215000.
                                duration = AudioFileIO.read(file).getAudioHeader().getTrackLength() * 1000;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A missing album or artist is stored as "<unknown>".
                            song = new Song(id, songName, trackNumber, year, duration, data, dateModified, albumId,
                                    album == null ? "<unknown>" : album, artistId,
                                    artist == null ? "<unknown>" : artist);

                            try {
                                File parent = new File(data).getParentFile();
                                // Exclusion matches the parent path exactly, so an excluded
                                // "/Music/A" does not mark "/Music/A/B/x.mp3".
                                if (excludeFolders.contains(parent.getPath())) {
                                    song.setExclude(true);
                                }

                                // A folder is saved and linked to the song only when
                                // containsFolder reports it missing from the list built during
                                // this query; the list stops the same parent being saved twice.
                                if (parent.exists() && !ImageUtils.containsFolder(parent.getPath(), folders, song)) {
                                    Folder folder = new Folder(parent.getName(), parent.getPath(), parent.lastModified());
                                    DataManager.getInstance().getDaoHelper().saveFolder(folder);
                                    song.setFolderId(folder.getId());
                                    folders.add(folder);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A song is still added when the folder step fails; it is just left
                            // without exclusion or a folder link.
                            songs.add(song);
                        } else {
                            DebugLog.loge("Path not exist: " + data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    musicCursor.moveToNext();
                }

                musicCursor.close();
            }

            // The list is saved even when it is empty or only partly built. If the query throws,
            // the cursor is not closed and the songs gathered so far are returned unsaved.
            DataManager.getInstance().getDaoHelper().saveSongs(songs);
        } catch (Exception e) {
            DebugLog.loge(e);

        }

        return songs;
    }
}
