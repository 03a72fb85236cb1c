/*
 * Builds the editor guide. With fromMenu false it counts as an automatic showing: it is counted in
 * GuidePrefs and offers a button that stops further automatic showings.
 */
package com.belvavex.music.ui.editor;

import android.app.AlertDialog;
import android.content.Context;

import com.belvavex.musicplayer.R;

/** How to use the editor. Opened by itself it counts the showing and offers not to open again. */
public class GuideDialog {

    private final AlertDialog dialog;

    public GuideDialog(Context context, boolean fromMenu) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.editor_guide_title)
                .setMessage(R.string.editor_guide).setPositiveButton(R.string.alert_ok_button, null);
        if (!fromMenu) {
            // Counted when the dialog is built, whether or not show is called.
            GuidePrefs.countGuideShown(context);
            builder.setNegativeButton(R.string.editor_guide_never, (d, which) -> GuidePrefs.setGuideShown(context));
        }
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }
}
