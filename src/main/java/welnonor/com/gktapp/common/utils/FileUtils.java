/*
 * Hands out names from the clock that keep increasing within the process.
 */
package welnonor.com.gktapp.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    private static long lastName;

    /**
     * A new file name (no extension) from the current time to the millisecond; two calls in the
     * same millisecond still get different names.
     */
    public static synchronized String getFileName() {
        long now = System.currentTimeMillis();
        // Two calls at the same millisecond, say 1000, give 1000 and then 1001, formatted a
        // millisecond apart. If the clock goes back, names keep counting up from the last one. The
        // method is synchronized, so threads cannot both get the same value.
        lastName = now > lastName ? now : lastName + 1;
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date(lastName));
    }
}
