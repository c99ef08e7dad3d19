/*
 * Creates fragments by reflection from a class name and caches one instance per name in a static
 * map. createFragment returns the cached instance if present, remove drops it so the next create
 * builds a fresh one, and get reads the cache without creating.
 */
package welnonor.com.gktapp.common;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * fragment 工厂类
 */
public class MVPFragmentFactory {

    private static Map<String, BaseMVPFragment> mFragments = new HashMap<>();

    /**
     * 创建fragment
     */
    public static BaseMVPFragment createFragment(Context ctx, String function) {
        BaseMVPFragment fragment = mFragments.get(function);

        if (fragment == null) {
            try {
                // The key must be a fully qualified class name with a public no-argument
                // constructor; on any failure the exception is printed and null is returned, with
                // nothing cached.
                Class<?> activityClass = Class.forName(function);
                Constructor<?> constructor = activityClass.getConstructor();
                fragment = (BaseMVPFragment) constructor.newInstance();
                if (fragment != null) {
                    mFragments.put(function, fragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fragment;
    }

    /**
     * 移除fragment
     */
    public static void remove(String key) {
        mFragments.remove(key);
    }


    public static BaseMVPFragment get(String key) {
        return mFragments.get(key);
    }
}
