/*
 * Builds its form in code: a name field prefilled from the title, and a radio group of four kinds
 * with ringtone checked. Save maps the checked button to its index and sends the message; Cancel
 * closes without sending anything.
 */
package com.belvavex.music.ui.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvavex.musicplayer.R;

/**
 * Asks for the saved file's name and kind; Save hands them back in the message: arg1 the kind (0
 * music, 1 alarm, 2 notification, 3 ringtone), obj the name.
 */
public class FileSaveDialog {

    /**
     * Parallel to KIND_NAMES: a button's index in these arrays is the kind code sent as arg1.
     */
    private static final int[] KIND_IDS = {R.id.kind_music, R.id.kind_alarm, R.id.kind_notification, R.id.kind_ringtone};
    private static final int[] KIND_NAMES = {R.string.type_music, R.string.type_alarm, R.string.type_notification,
            R.string.type_ringtone};

    private final AlertDialog dialog;

    public FileSaveDialog(Context context, String title, Message response) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(context);
        name.setId(R.id.filename);
        // The default name is the title, a space and the ringtone label.
        name.setText(title + " " + context.getString(R.string.type_ringtone));
        layout.addView(name);
        RadioGroup kinds = new RadioGroup(context);
        for (int i = 0; i < KIND_IDS.length; i++) {
            RadioButton kind = new RadioButton(context);
            kind.setId(KIND_IDS[i]);
            kind.setText(KIND_NAMES[i]);
            kinds.addView(kind);
        }
        // A button is checked from the start, and the user cannot uncheck a radio group, so the
        // loop under Save always finds a kind.
        kinds.check(R.id.kind_ringtone);
        layout.addView(kinds);
        dialog = new AlertDialog.Builder(context).setTitle(R.string.file_save_title).setView(layout)
                .setPositiveButton(R.string.file_save_button_save, (d, which) -> {
                    for (int i = 0; i < KIND_IDS.length; i++) {
                        if (kinds.getCheckedRadioButtonId() == KIND_IDS[i]) {
                            response.arg1 = i;
                        }
                    }
                    // obj is the field's Editable, not a String, so the receiver converts it; an
                    // empty name is sent as it is.
                    response.obj = name.getText();
                    response.sendToTarget();
                })
                .setNegativeButton(R.string.file_save_button_cancel, null).create();
    }

    public void show() {
        dialog.show();
    }
}
