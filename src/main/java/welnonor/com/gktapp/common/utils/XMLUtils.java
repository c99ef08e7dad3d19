/*
 * Builds XML elements by joining strings. getXmlParams inserts value unchanged, so text that may
 * hold markup characters needs encodeString first.
 */
package welnonor.com.gktapp.common.utils;

public class XMLUtils {

    /**
     * One element: &lt;name&gt;value&lt;/name&gt; (value as given).
     */
    public static String getXmlParams(String name, String value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    /**
     * Escapes the characters XML text may not hold as they are.
     */
    public static String encodeString(String value) {
        if (value == null) {
            return "";
        }
        // The ampersand goes first: "a<b" becomes "a&lt;b", whereas escaping & last would turn
        // that into "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
