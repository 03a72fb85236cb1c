/*
 * Lists the folders currently excluded. Ticking some and saving returns them to the shown side,
 * and the base class's onSaved then reloads this list.
 */
package com.belvavex.music.ui.exclude.item.exclude;

import android.os.Bundle;
import android.view.View;

import com.belvavex.music.ui.exclude.item.FoldersFragment;
import com.belvavex.music.ui.exclude.item.include.IncludeFoldersFragment;
import com.belvavex.music.utils.FragmentUtils;
import com.belvavex.musicplayer.R;

/** The excluded folders; saving shows the ticked ones again. Its add row opens the other folders. */
public class ExcludeFoldersFragment extends FoldersFragment {

    public static ExcludeFoldersFragment newInstance() {
        return new ExcludeFoldersFragment();
    }

    @Override
    protected boolean listsExcluded() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only this subclass makes the shared layout's add row visible. It opens the list of shown
        // folders in R.id.fr_normal_folder, whose save goes back here.
        View add = view.findViewById(R.id.tv_add_folders);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(v -> FragmentUtils.addFragment(IncludeFoldersFragment.newInstance(), true,
                "FOLDER_INCLUDE", getFragmentManager(), R.id.fr_normal_folder));
    }
}
