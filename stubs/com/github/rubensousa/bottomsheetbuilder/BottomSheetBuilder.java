/*
 * Stand-in for the bottom-sheet menu builder library, which no registry here serves: shows a
 * menu resource as a list in a bottom sheet; a tap on an item tells the listener and closes the
 * sheet. Only the members the app calls.
 */
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;

public class BottomSheetBuilder {
    private final Context context;
    private final int theme;
    private int menuRes;
    private int background;
    private BottomSheetItemClickListener listener;

    public BottomSheetBuilder(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    /** The sheet always opens at full height here. */
    public BottomSheetBuilder expandOnStart(boolean expand) {
        return this;
    }

    /** Items are always shown as a list here. */
    public BottomSheetBuilder setMode(int mode) {
        return this;
    }

    /** Items show no icons here, so there is nothing to tint. */
    public BottomSheetBuilder setIconTintColor(int color) {
        return this;
    }

    public BottomSheetBuilder setBackground(int drawable) {
        background = drawable;
        return this;
    }

    public BottomSheetBuilder setMenu(int menu) {
        menuRes = menu;
        return this;
    }

    public BottomSheetBuilder setItemClickListener(BottomSheetItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public BottomSheetDialog createDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(context, theme);
        Menu menu = new PopupMenu(context, new View(context)).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundResource(background);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        // Only the menu's top-level items become rows, each showing just its title; the library
        // also lists a submenu's items under a header.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView row = new TextView(context);
            row.setId(item.getItemId());
            row.setText(item.getTitle());
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(v -> {
                dialog.dismiss();
                listener.onBottomSheetItemClick(item);
            });
            list.addView(row);
        }
        dialog.setContentView(list);
        return dialog;
    }
}
