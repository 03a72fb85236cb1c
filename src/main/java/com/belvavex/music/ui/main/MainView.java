/*
 * Callbacks the main screen offers its presenter beyond those of BaseView.
 */
package com.belvavex.music.ui.main;

import com.belvavex.music.ui.base.BaseView;

public interface MainView extends BaseView {

    /** The user refused storage access; the library can't load. */
    void onStoragePermissionDenied();
}
