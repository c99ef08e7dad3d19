/*
 * Creates fragments by reflection from a fully qualified class name and keeps one instance per
 * name in a static map. Repeated createFragment calls therefore return the same object until
 * remove drops it, and get only reads the map without creating anything.
 */
package welnonor.com.gktapp.framework.factory;

import android.content.Context;

import welnonor.com.gktapp.framework.base.BaseFragment;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment工厂
 */
public class FragmentFactory{
    private static Map<String, BaseFragment> mFragments = new HashMap<>();

    public static BaseFragment createFragment(Context context, String function) {
        // Class.forName needs the fully qualified name, and the class needs a public no-argument
        // constructor. On any failure the stack trace is printed, nothing is cached and null is
        // returned.
        BaseFragment fragment = mFragments.get(function);
        if (fragment == null) {
            try {
                Class<?> mClass = Class.forName(function);
                Constructor<?> mCon = mClass.getConstructor();
                fragment = (BaseFragment) mCon.newInstance();
                if (fragment != null) {
                    mFragments.put(function, fragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }


    public static void remove( String key ) {
        mFragments.remove(key);
    }


    public static BaseFragment get( String key ) {
        return mFragments.get(key);
    }
}
