/*
 * Static file helpers: reading a whole file, sizes in larger units, MIME types by extension,
 * copying, and clearing cached config files from the storage root PATH_BPOWER. Failures are logged
 * through LogUtil and reported by the return value, not thrown.
 */
package welnonor.com.gktapp.lib;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** File helpers: contents, sizes, MIME types, copies and the cached configs in PATH_BPOWER. */
public class FileUtil {

    /** The file's bytes, or an empty array when it cannot be read. */
    public static byte[] getBytes(String path) {
        try {
            // readAll closes the stream even when reading fails.
            return PublicTools.readAll(new FileInputStream(path));
        } catch (IOException e) {
            LogUtil.e("FileUtil", e.toString());
            return new byte[0];
        }
    }

    /** The file's size in the unit: 1 bytes, 2 KB, 3 MB, 4 GB. */
    public static double getFileSize(File file, int unit) {
        double size = file.length();
        // Divides by 1024 once for each unit step above bytes: unit 3 on 3,145,728 bytes gives
        // 3.0, and a unit of 1 or less returns plain bytes.
        for (int i = 1; i < unit; i++)
            size /= 1024;
        return size;
    }

    /** The MIME type from the file's extension, or the wildcard type for unknown ones. */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        return type == null ? "*/*" : type;
    }

    public static boolean copyFile(File src, File dest) {
        try {
            // Missing parent folders are created, so the copy can go into a new folder.
            if (dest.getParentFile() != null)
                dest.getParentFile().mkdirs();
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dest);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // The output is closed before the input, each in its own finally, so both
                    // close even when writing fails; a failure returns false and can leave a
                    // partial dest.
                    while ((n = in.read(buf)) > 0)
                        out.write(buf, 0, n);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("FileUtil", e.toString());
            return false;
        }
    }

    /** Deletes the files with that extension directly in PATH_BPOWER, except bpower.xml and the updater's verlist.xml. */
    private static void delConfig(String ext) {
        File[] files = new File(PublicTools.PATH_BPOWER).listFiles();
        if (files == null)
            return;
        // Only direct children are checked; the extension test ignores case, but the two kept
        // names must match exactly.
        for (File f : files)
            if (f.isFile() && f.getName().toLowerCase(Locale.US).endsWith(ext) && !"bpower.xml".equals(f.getName())
                    && !"verlist.xml".equals(f.getName()))
                f.delete();
    }

    /** The cached form and query XML files, fetched again from the server when next used. */
    public static void delXmlConfig() {
        delConfig(".xml");
    }

    public static void delIniConfig() {
        delConfig(".ini");
    }
}
