/*
 * Turns bytes into a single-line Base64 string, in which every 3 input bytes become 4 characters.
 */
package welnonor.com.gktapp.lib;

import android.util.Base64;

/** Base64 text of file contents for the web service uploads (no line breaks). */
public class Base64Encoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
