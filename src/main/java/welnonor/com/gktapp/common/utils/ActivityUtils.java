/*
 * Both methods open a transaction on the given manager, change one container and commit right
 * away. Commit only schedules the change, so the fragment shows after the manager's next pass.
 * Like any commit, it fails once the activity's state has been saved.
 */
package welnonor.com.gktapp.common.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts a screen's fragment into its container.
 */
public class ActivityUtils {

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adds on top of whatever the container already holds; nothing is removed and the back key
        // does not undo it.
        transaction.add(frameId, fragment);
        transaction.commit();
    }

    /**
     * Replaces what the container shows; with addToBackStack the back key brings it back.
     */
    public static void replaceFragmentToActivity(FragmentManager fragmentManager, int frameId,
                                                 Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(frameId, fragment);
        if (addToBackStack) {
            // Saved without a name, so it can only be popped in order.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
