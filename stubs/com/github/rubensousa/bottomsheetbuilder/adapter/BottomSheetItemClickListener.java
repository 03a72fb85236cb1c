/*
 * Stand-in for the bottom-sheet menu builder library, which no registry here serves: told which
 * menu item was picked.
 */
package com.github.rubensousa.bottomsheetbuilder.adapter;

import android.view.MenuItem;

public interface BottomSheetItemClickListener {
    void onBottomSheetItemClick(MenuItem item);
}
