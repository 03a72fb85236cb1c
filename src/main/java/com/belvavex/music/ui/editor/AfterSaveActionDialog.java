/*
 * Shows a two-button dialog that cannot be cancelled and reports the chosen button through the
 * caller's Message.
 */
package com.belvavex.music.ui.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;

import com.belvavex.musicplayer.R;

/** After a ringtone is saved: make it the default, or close. The choice comes back as arg1. */
public class AfterSaveActionDialog {

    private final AlertDialog dialog;

    public AfterSaveActionDialog(Context context, Message response) {
        dialog = new AlertDialog.Builder(context).setTitle(R.string.alert_title_success)
                .setMessage(R.string.what_to_do_with_ringtone)
                .setPositiveButton(R.string.make_default, (d, which) -> {
                    // The button's view id serves as the code, so the handler compares arg1
                    // against these ids.
                    response.arg1 = R.id.button_make_default;
                    // The message must have a target Handler, as one from obtainMessage does, for
                    // sendToTarget to deliver it.
                    response.sendToTarget();
                })
                .setNegativeButton(R.string.button_close, (d, which) -> {
                    response.arg1 = R.id.button_close;
                    response.sendToTarget();
                })
                .setCancelable(false).create();
    }

    public void show() {
        dialog.show();
    }
}
