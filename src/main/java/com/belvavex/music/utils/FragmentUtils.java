/*
 * Wraps add and replace transactions so both go through one commit path, which can push the
 * transaction onto the back stack under the tag.
 */
package com.belvavex.music.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    /** Adds the fragment into the container, on the back stack under its tag when asked. */
    public static void addFragment(Fragment fragment, boolean addToBackStack, String tag, FragmentManager manager,
                                   int containerId) {
        commit(manager.beginTransaction().add(containerId, fragment, tag), addToBackStack, tag);
    }

    /** Puts the fragment in the container in place of what it holds, on the back stack when asked. */
    public static void replaceFragment(Fragment fragment, boolean addToBackStack, String tag, FragmentManager manager,
                                       int containerId) {
        // Replace removes every fragment currently added to that container before adding this one.
        commit(manager.beginTransaction().replace(containerId, fragment, tag), addToBackStack, tag);
    }

    private static void commit(FragmentTransaction transaction, boolean addToBackStack, String tag) {
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commit schedules the transaction rather than running it at once, and throws when called
        // after the activity's state is saved.
        transaction.commit();
    }
}
