/*
 * Base for the app's fragments. Back presses travel down through the visible child fragments
 * before the child back stack is popped, and ads refresh only while the fragment is attached.
 */
package com.belvavex.music.ui.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import com.belvavex.music.AppConfig;

/** The app's tab and screen fragments: ad refresh, back handling and list refresh. */
public class BaseFragment extends Fragment {

    /** Called when the fragment's page is selected. */
    public void showAds() {
        // isAdded keeps refreshAds from running before the fragment is attached or after it is
        // detached.
        if (AppConfig.adsEnabled && isAdded()) {
            refreshAds();
        }
    }

    /** Places the fragment's banner; fragments with one override it. */
    public void refreshAds() {
    }

    /** True when the back press was used here: by a child fragment, or to close the last one opened. */
    public boolean onBackPressed() {
        // Children get the press first; only when none of them uses it is this fragment's own
        // child back stack popped.
        if (handleBackPressed(getChildFragmentManager())) {
            return true;
        }
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /** Offers the back press to the visible fragments; true when one used it. */
    public static boolean handleBackPressed(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            // Only visible BaseFragments are asked, and the first one that returns true ends the
            // search.
            if (fragment instanceof BaseFragment && fragment.isVisible() && ((BaseFragment) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /** Redraws the list with the adapter's current data. */
    public void refreshRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        if (recyclerView != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public BaseActivity getBaseActivity() {
        // Returns null while the fragment is detached; throws ClassCastException if the host
        // activity is not a BaseActivity.
        return (BaseActivity) getActivity();
    }
}
