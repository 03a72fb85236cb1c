/*
 * Builds an alert dialog around an EditText made in code. The positive button passes the typed
 * text to the listener, and does nothing when the field is empty or no listener is set. The
 * negative button only closes the dialog.
 */
package com.belvavex.music.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.belvavex.musicplayer.R;

/** Asks for the key of a shared file; Receive hands the key to the listener. */
public class SmartShareDialog extends DialogFragment {

    public interface OnSubmitListener {
        void onSubmit(String key);
    }

    /**
     * A plain field, not saved with the fragment, so a dialog recreated by the system has none
     * until it is set again.
     */
    private OnSubmitListener listener;

    public static SmartShareDialog newInstance() {
        return new SmartShareDialog();
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText key = new EditText(getContext());
        // An EditText saves its text across recreation only when it has an id, so the id keeps the
        // typed key.
        key.setId(R.id.et_smartshare_key);
        key.setHint(R.string.smartshare_key_hint);
        return new AlertDialog.Builder(getContext()).setTitle(R.string.smartshare_title).setView(key)
                .setPositiveButton(R.string.smartshare_receive, (dialog, which) -> {
                    // Only an empty field is refused; text made only of spaces is passed on as it
                    // is.
                    if (listener != null && key.getText().length() > 0) {
                        listener.onSubmit(key.getText().toString());
                    }
                })
                .setNegativeButton(R.string.file_save_button_cancel, null).create();
    }
}
