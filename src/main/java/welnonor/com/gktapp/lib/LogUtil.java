/*
 * Writes log lines to logcat and, when PublicTools.isDebug is on, also appends them with a
 * timestamp and level letter to a text file under the storage root. d and e share write, which is
 * synchronized so lines from different threads do not interleave.
 */
package welnonor.com.gktapp.lib;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's log: android.util.Log, and in debug mode also PATH_BPOWER/logs/log.txt, which
 * delFile removes.
 */
public class LogUtil {

    private static String logFile() {
        // Read on every call, so a later change to PATH_BPOWER moves the log file with it.
        return PublicTools.PATH_BPOWER + "logs/log.txt";
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null" for logcat.
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (!PublicTools.isDebug)
            return;
        File f = new File(logFile());
        // Creates the logs folder on first use; the file is then opened in append mode.
        f.getParentFile().mkdirs();
        try {
            FileWriter w = new FileWriter(f, true);
            try {
                w.write(String.format("%s %s/%s: %s\n",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), level, tag, msg));
            } finally {
                w.close();
            }
        } catch (IOException e) {
            // Write errors go only to logcat, so logging never throws to callers.
            Log.e("LogUtil", e.toString());
        }
    }

    public static void delFile() {
        new File(logFile()).delete();
    }
}
