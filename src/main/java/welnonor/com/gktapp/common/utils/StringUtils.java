/*
 * Static text checks for input and scanned codes: null to empty, whether any CJK ideograph is
 * present, whether mis-decoded UTF-8 is present, and whether text is a signed decimal integer.
 * Every check answers false for null instead of throwing.
 */
package welnonor.com.gktapp.common.utils;

import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Used with matches(), so the whole string must fit: "+12" and "-0" pass, while "1.0", " 7"
     * and "" fail. The digit count is unbounded, so a number beyond int range still passes.
     */
    private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+");

    /**
     * Null becomes "".
     */
    public static String heandleNullValue(String value) {
        return value == null ? "" : value;
    }

    /**
     * True when the text holds at least one Chinese (CJK unified) character.
     */
    public static boolean isChineseCharacter(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(str.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the text holds the UTF-8 bytes of the replacement character U+FFFD read as
     * ISO-8859-1 ("ï¿½"), the sign that a scanned code was not UTF-8 text.
     */
    public static boolean isSpecialCharacter(String str) {
        return str != null && str.contains("\u00ef\u00bf\u00bd");
    }

    /**
     * True for a whole number in decimal digits, with an optional sign.
     */
    public static boolean isInteger(String str) {
        return str != null && INTEGER.matcher(str).matches();
    }
}
