/*
 * Keeps one shared converter that turns text containing Chinese characters into a compact
 * lower-case Latin string.
 */
package welnonor.com.gktapp.lib;

import android.icu.text.Transliterator;

/** Chinese characters to pinyin (lower case, no tones, no spaces), for sorting and filtering names. */
public class CharacterParser {
    private static CharacterParser instance;
    private final Transliterator transliterator =
            Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

    /**
     * Creates the single instance on first use; synchronized so two threads cannot both create
     * one.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null)
            instance = new CharacterParser();
        return instance;
    }

    public String getSelling(String text) {
        if (text == null)
            return "";
        // The transliterator separates syllables with spaces, and these are stripped: "张三" gives
        // "zhang san", then "zhangsan".
        return transliterator.transliterate(text).replaceAll("\\s+", "");
    }
}
