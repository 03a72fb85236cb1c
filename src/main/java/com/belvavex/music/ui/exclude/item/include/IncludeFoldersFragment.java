/*
 * Lists the folders that are not excluded, so the ticked ones can be excluded.
 */
package com.belvavex.music.ui.exclude.item.include;

import com.belvavex.music.ui.exclude.item.FoldersFragment;

/** The folders whose songs are shown; saving hides the ticked ones and goes back to the excluded list. */
public class IncludeFoldersFragment extends FoldersFragment {

    public static IncludeFoldersFragment newInstance() {
        return new IncludeFoldersFragment();
    }

    @Override
    protected boolean listsExcluded() {
        return false;
    }

    @Override
    protected void onSaved() {
        // Leaves the screen instead of reloading, after the new set is written and the change
        // posted.
        getActivity().onBackPressed();
    }
}
