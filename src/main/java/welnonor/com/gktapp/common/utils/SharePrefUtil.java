/*
 * All methods go through one private preferences file named "config". Writes use commit, which
 * saves to disk before returning.
 */
package welnonor.com.gktapp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key/value settings (one preferences file).
 */
public class SharePrefUtil {
    private static final String SP_NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // commit blocks until the write is done; its result is not checked here.
        sp(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        // Like SharedPreferences, this fails if the key holds a value of another type.
        return sp(context).getLong(key, defValue);
    }

    public static void removeByKey(Context context, String key) {
        sp(context).edit().remove(key).commit();
    }

    /**
     * Removes every setting; true when written.
     */
    public static boolean clear(Context context) {
        return sp(context).edit().clear().commit();
    }
}
