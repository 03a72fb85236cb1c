/*
 * Handles each start command on its own worker thread, where receive does all the network and file
 * work and reports success only through a non-null File. The result is then posted to the main
 * thread, which asks the media scanner to add the file, shows a toast and stops the service for
 * that start.
 */
package com.belvavex.music.utils.sendanywheresdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belvavex.music.utils.ImageUtils;
import com.belvavex.music.utils.storage.MediaStoreUtils;
import com.belvavex.musicplayer.R;
import com.utility.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Receives the file shared under the key in "key_extra": fetches it from the sharing service,
 * saves it in the Music folder, has the media scanner add it and tells the user how it went. The
 * service's address is the smartshare.server property, else the smartshare_server resource.
 */
public class ReceiverService extends Service {

    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String key = intent.getStringExtra("key_extra");
        new Thread(() -> {
            File saved = receive(key);
            // Scanning, toasts and stopSelf run on the main looper; the worker thread only does
            // the transfer.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (saved != null) {
                    MediaStoreUtils.scanFile(this, saved.getPath());
                    ImageUtils.showToast(this, getString(R.string.smartshare_received, saved.getName()));
                } else {
                    ImageUtils.showToast(this, R.string.smartshare_failed);
                }
                // stopSelf(startId) stops the service only if no newer start command has arrived,
                // so overlapping transfers can each finish.
                stopSelf(startId);
            });
        }).start();
        // Not sticky: if the process is killed during a transfer, the system does not restart the
        // service to redeliver it.
        return START_NOT_STICKY;
    }

    /** The saved file, or null when the key is unknown or the transfer failed. */
    private File receive(String key) {
        try {
            String server = System.getProperty("smartshare.server", getString(R.string.smartshare_server));
            // The trimmed, URL-encoded key is appended straight to the server string, so that
            // string must end where the key belongs.
            HttpURLConnection connection = (HttpURLConnection) new URL(server + URLEncoder.encode(key.trim(), "UTF-8")).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String disposition = connection.getHeaderField("Content-Disposition");
            // Takes the text after "filename=" and drops the quotes. getName then keeps only the
            // last path segment, so attachment; filename="song.mp3" gives song.mp3, and a/b.mp3
            // becomes b.mp3.
            String name = disposition != null && disposition.contains("filename=")
                    ? new File(disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "")).getName()
                    : key + ".mp3";
            File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
            music.mkdirs();
            File file = new File(music, name);
            // A file of the same name already in the folder is overwritten.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
            }
            return file;
        } catch (IOException e) {
            DebugLog.loge(e);
            return null;
        }
    }
}
