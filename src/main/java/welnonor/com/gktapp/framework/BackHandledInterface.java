package welnonor.com.gktapp.framework;

import welnonor.com.gktapp.framework.base.BaseFragment;

/**
 * BaseFragment.onCreate throws ClassCastException unless the hosting activity implements this
 * interface.
 */
public interface BackHandledInterface {
    /**
     * Called by a fragment to register itself as the currently selected fragment of its hosting activity.
     * @param selectedFragment the fragment that is now selected
     */
    public abstract void setSelectedFragment(BaseFragment selectedFragment);
}
