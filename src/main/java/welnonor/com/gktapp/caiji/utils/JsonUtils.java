/*
 * Reads whole text files as UTF-8 from the app assets or from storage, and provides two helpers
 * for lists of org.json rows. IO errors are rethrown unchecked, so callers get either the full
 * text or an exception. The helpers return new objects and leave their inputs as they were.
 */
package welnonor.com.gktapp.caiji.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class JsonUtils {

    /**
     * The text of a file in the app's assets (UTF-8); an unreadable file throws.
     */
    public static String getJson(Context context, String fileName) {
        try {
            // A missing asset makes open() throw IOException, which is wrapped as
            // IllegalStateException with the cause kept.
            return read(context.getAssets().open(fileName));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read asset " + fileName, e);
        }
    }

    /**
     * The text of a file on storage (UTF-8); an unreadable file throws.
     */
    public static String getJsonStr(Context context, String path) {
        try {
            // The context argument is not used when reading from storage.
            return read(new FileInputStream(path));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The whole stream is buffered before decoding, so a multi-byte character split across
            // two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when a read fails partway.
            in.close();
        }
    }

    /**
     * A copy of the list sorted ascending by the number under key; rows without it go last.
     */
    public static List<JSONObject> sortJsonList(List<JSONObject> list, final String key) {
        // Sorts a copy, so the caller's list keeps its order. Collections.sort is stable, so rows
        // with equal keys keep their relative order.
        List<JSONObject> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // optDouble turns numeric strings into numbers and gives MAX_VALUE for missing or
                // non-numeric values, so keys 3, missing, "1" sort as 1, 3, missing.
                return Double.compare(a.optDouble(key, Double.MAX_VALUE), b.optDouble(key, Double.MAX_VALUE));
            }
        });
        return sorted;
    }

    /**
     * The row as the "key!@!value" strings that the event and check-in forms take as their QueryData extra.
     */
    public static String[] toQueryData(JSONObject row) {
        List<String> queryData = new ArrayList<String>();
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // For example {"id":7} gives "id!@!7"; the order of entries is whatever keys() yields.
            queryData.add(key + "!@!" + row.optString(key));
        }
        return queryData.toArray(new String[0]);
    }
}
