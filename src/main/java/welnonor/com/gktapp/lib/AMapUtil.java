/*
 * Builds a navigation URI for the AMap app from the caller's target and options, then starts it
 * with a view intent bound to that app's package.
 */
package welnonor.com.gktapp.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Hands a navigation target to the AMap (Gaode) app through its URI scheme. */
public class AMapUtil {

    /** Whether the app with that package is installed (its data folder exists). */
    public static boolean isInstallByRead(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    public static void goToNaviActivity(Context context, String sourceApplication, String poiname, String lat,
                                        String lon, String dev, String style) {
        // The six values go into the query as given, in the order of the placeholders.
        String uri = String.format("androidamap://navi?sourceApplication=%s&poiname=%s&lat=%s&lon=%s&dev=%s&style=%s",
                sourceApplication, poiname, lat, lon, dev, style);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // With the package fixed, startActivity throws ActivityNotFoundException when that app is
        // absent, so callers check isInstallByRead first.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }
}
