/*
 * Drives the first library load. With storage access, it starts a full media scan whose completion
 * clears the loading indicator. Without access, the first call asks for it and the next call
 * without access reports the refusal to the view.
 */
package com.belvavex.music.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.belvavex.music.data.models.Song;
import com.belvavex.music.scanner.MediaScanner;
import com.belvavex.music.ui.base.BasePresenter;
import com.belvavex.musicplayer.R;
import com.utility.RuntimePermissions;

import java.util.List;

/**
 * Loads the library once storage access is granted: asks for it the first time, and tells the
 * view when it was refused.
 */
public class MainPresenter extends BasePresenter<MainView> implements MediaScanner.ScanListener {

    private static final int REQUEST_STORAGE = 1001;
    private final Context context;
    /**
     * Alternates between asking and reporting: set after a request and reset when the refusal is
     * reported, so a later call asks again.
     */
    private boolean asked;

    public MainPresenter(Context context) {
        this.context = context;
    }

    public void checkPermissionAndLoad() {
        if (RuntimePermissions.checkAccessStoragePermission(context)) {
            new MediaScanner(context, this).startFullScan();
        } else if (!asked) {
            asked = true;
            // The context must be an Activity here, because the permission request needs one.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            asked = false;
            if (getView() != null) {
                getView().onStoragePermissionDenied();
            }
        }
    }

    @Override
    public void onSongsLoaded(List<Song> songs) {
        // Only a MainActivity view carries the load flags and the indicator.
        if (getView() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getView();
            // Set before the stop check, so a stopped activity still learns that the scan
            // finished.
            activity.isLoadComplete = true;
            // A stopped activity clears the indicator itself when it resumes.
            if (!activity.isStopped) {
                activity.findViewById(R.id.progress_loading).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFileFound(String filePath) {
    }

    @Override
    public void onScanStarted() {
    }
}
