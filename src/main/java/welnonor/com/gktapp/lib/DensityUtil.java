/*
 * Converts dp values to pixels for the current screen density.
 */
package welnonor.com.gktapp.lib;

import android.content.Context;

/** dp to pixels for the screen's density. */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        return (int) (dpValue * scale + 0.5f);
    }
}
