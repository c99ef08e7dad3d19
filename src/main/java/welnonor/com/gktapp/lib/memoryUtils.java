/*
 * Clears the app's cache directory and, only if that succeeds, removes all WebView cookies,
 * reporting either outcome in a toast.
 */
package welnonor.com.gktapp.lib;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;

/**
 * 内存相关，如果清除缓存
 */
public class memoryUtils {

    public static void clearBuffer(Context context)
    {
        File mCacheFolder = context.getCacheDir();
        if (PublicTools.deleteFilesByDirectory(mCacheFolder)) {
            // CookieSyncManager is created before CookieManager is used, as older Android versions
            // require.
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
            PublicTools.displayToast(context, "清除缓存成功！");
        } else {
            PublicTools.displayToast(context, "清除缓存失败，请到应用管理界面，清除数据，谢谢！");
        }
    }
}
