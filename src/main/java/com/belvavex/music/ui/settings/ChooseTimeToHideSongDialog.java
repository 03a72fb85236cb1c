/*
 * The dialog uses a seek bar whose progress is offset by MIN_SECONDS, so progress 0 means 5
 * seconds. It places the bar from the stored duration when it opens, updates a label on every
 * change and saves only on OK. The pressed button's view is passed to the listener for both
 * buttons before the dialog dismisses itself.
 */
package com.belvavex.music.ui.settings;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.musicplayer.R;

/**
 * Chooses how short a song must be to be hidden, in seconds. OK saves it and hands it, in
 * milliseconds, as a Long in the button's tag; both buttons go to the listener.
 */
public class ChooseTimeToHideSongDialog extends DialogFragment {

    /**
     * The offset between bar progress and seconds; the bar's maximum comes from the layout.
     */
    private static final int MIN_SECONDS = 5;
    private View.OnClickListener listener;

    public void setOnButtonClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bakaza_dialog_hide_song, container, false);
        SeekBar seconds = view.findViewById(R.id.sb_hide_seconds);
        TextView label = view.findViewById(R.id.tv_hide_seconds);
        seconds.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With progress 25 the label reads the small-hide text, then 30, then the seconds
                // word.
                label.setText(getString(R.string.lbl_hide_song_small) + " " + (progress + MIN_SECONDS) + " "
                        + getString(R.string.lbl_seconds));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The change listener is already set, so this also fills the label; a stored 30000 ms
        // gives 30 seconds and progress 25.
        seconds.setProgress((int) (Preferences.getHideSongDuration(getContext()) / 1000) - MIN_SECONDS);
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // The 1000L forces long arithmetic; progress 25 saves 30000 ms.
            long millis = (seconds.getProgress() + MIN_SECONDS) * 1000L;
            Preferences.setHideSongDuration(getContext(), millis);
            v.setTag(millis);
            // The caller tells OK from Cancel by the view, and only OK's view carries the Long tag
            // set here.
            listener.onClick(v);
            dismiss();
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            // Cancel saves nothing and sets no tag here before notifying.
            listener.onClick(v);
            dismiss();
        });
        return view;
    }
}
