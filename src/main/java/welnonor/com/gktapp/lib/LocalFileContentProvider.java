/*
 * Serves image files to content URIs, read-only, from two base directories, with the app's bundled
 * assets as a last resort. constructUri prefixes relative URLs with the provider scheme.
 * openAssetFile strips the leading slash and probes the image directory, then the app data
 * directory. On a hit it rebuilds a URI from the absolute path and hands it to the base class,
 * which calls openFile. openFile repeats the base-directory check before opening, so both entry
 * points enforce the same rule. Query, insert, update, delete and getType are always refused.
 */
package welnonor.com.gktapp.lib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LocalFileContentProvider extends ContentProvider {
    public String jsName = "ic_launcher.png";
    public static final String BASE_JS_PATH = "/data/data/com.sample/img/";// 存放js的绝对路径
    // 注意，uri需要以content开头
    private static final String URI_PREFIX = "content://com.welnonor.gkt";

    public static String constructUri(String url) {
        System.out
                .println("-------------------------->>>>>>>>>>>> consstructUri");
        Uri uri = Uri.parse(url);
        if (!uri.isAbsolute()) {
            url = URI_PREFIX + url;
        }
        return url;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        System.out
                .println("-------------------------->>>>>>>>>>>> openFile");
        // getPath gives only the decoded path part, so the authority is dropped and the path is
        // treated as an absolute file path.
        String filePath = uri.getPath();
        if (filePath == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File target = new File(filePath);
        // Paths outside both roots, including ones that reach them through ".." or symlinks, are
        // reported as not found rather than opened.
        if (!isInBaseDir(target)) {
            throw new FileNotFoundException(filePath);
        }
        // The mode argument is not consulted; the file is always opened read-only.
        ParcelFileDescriptor parcel = ParcelFileDescriptor.open(target,
                ParcelFileDescriptor.MODE_READ_ONLY);
        return parcel;
    }

    /**
     * Accepts files under the dir_img folder of PublicTools.PATH_BPOWER or under
     * /data/data/com.welnonor/.
     */
    private static boolean isInBaseDir(File file) {
        return isInside(new File(PublicTools.PATH_BPOWER + "dir_img/"), file)
                || isInside(new File("/data/data/com.welnonor/"), file);
    }

    private static boolean isInside(File base, File file) {
        try {
            // Canonical paths resolve ".." and symlinks before the check. The trailing separator
            // stops "/data/data/com.welnonor2" matching "/data/data/com.welnonor". An IO failure
            // counts as outside.
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The equality test lets the base directory itself count as inside.
            return filePath.equals(basePath)
                    || filePath.startsWith(basePath.endsWith(File.separator)
                    ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        System.out.println("-------------------------->>>>>>>>>>>> openAFile");
        AssetManager am = getContext().getAssets();
        // /test.jpg
        String path = uri.getPath().substring(1);
        Log.e("path:", path);
        // Lookup order: the image directory, then /data/data/com.welnonor/, then the app's assets.
        String tpath = PublicTools.PATH_BPOWER + "dir_img/" + path;
        File file = new File(tpath);
        AssetFileDescriptor descriptor = null;
        // isInBaseDir also rejects names such as "../x" that would step out of the directory after
        // canonicalisation.
        if (file.exists() && isInBaseDir(file)) {
            Log.e("path2:", tpath);
            Uri turi = Uri.parse(URI_PREFIX + tpath);
            // The base class opens the rebuilt URI through openFile and wraps the result in a
            // descriptor covering the whole file.
            return super.openAssetFile(turi, mode);
        }

        tpath = "/data/data/com.welnonor/" + path;
        File file2 = new File(tpath);
        if (file2.exists() && isInBaseDir(file2)) {
            Log.e("path2:", tpath);
            Uri turi = Uri.parse(URI_PREFIX + tpath);
            return super.openAssetFile(turi, mode);
        }

        try {
            // openFd only works for assets stored uncompressed in the package. Otherwise it
            // throws, and the original URI goes through openFile instead.
            descriptor = am.openFd(path);
        } catch (IOException e1) {
            e1.printStackTrace();
            return super.openAssetFile(uri, mode);
        }
        return descriptor;
    }

    @Override
    public boolean onCreate() {
        System.out
                .println("-------------------------->>>>>>>>>>>>oncreate");
        return true;
    }

    /**
     * Only file reads are offered; this and the other data operations always throw.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }
}
