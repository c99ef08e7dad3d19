/*
 * Maps a drawable name to its resource id at run time, so icon names kept as text can be shown.
 */
package welnonor.com.gktapp.lib;

import android.content.Context;

/** Resource ids looked up by name (icons named in form XML and menu lists). */
public class CPResourceUtil {

    /** The id of the drawable with that name, or 0 when there is none. */
    public static int getDrawableId(Context ctx, String name) {
        // Looks the name up in this app's own package; for example, "ic_menu" finds
        // R.drawable.ic_menu.
        return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }
}
