/*
 * Builds a direction URI for the Baidu map app from origin, destination and routing options, then
 * opens it with a view intent limited to that app's package.
 */
package welnonor.com.gktapp.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Hands a route to the Baidu map app through its URI scheme. */
public class BaiDuIntentUtil {

    /** Whether the app with that package is installed (its data folder exists). */
    public static boolean isInstallByRead(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    public static void goToNaviActivity(Context context, String origin, String destination, String mode,
                                        String region, String origin_region, String destination_region,
                                        String coord_type, String zoom, String src) {
        // The nine arguments fill the nine placeholders in order and are inserted verbatim, so
        // names and coordinates must already be in the form the scheme accepts.
        String uri = String.format("baidumap://map/direction?origin=%s&destination=%s&mode=%s&region=%s"
                        + "&origin_region=%s&destination_region=%s&coord_type=%s&zoom=%s&src=%s",
                origin, destination, mode, region, origin_region, destination_region, coord_type, zoom, src);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // With the package set, no other app can take the intent; when Baidu map is not installed,
        // startActivity throws ActivityNotFoundException, which isInstallByRead lets callers
        // avoid.
        intent.setPackage("com.baidu.BaiduMap");
        context.startActivity(intent);
    }
}
