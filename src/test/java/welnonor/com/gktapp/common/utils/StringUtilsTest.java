/*
 * Checks three StringUtils predicates. isChineseCharacter holds for text mixing Chinese characters
 * and digits but not for digits alone. isSpecialCharacter flags text produced by decoding bytes
 * with the wrong charset but not plain ASCII. isInteger accepts digit-only text, leading zeros
 * included, and rejects mixed text and the empty string.
 */
package welnonor.com.gktapp.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class StringUtilsTest {

    /** The QR screens pick the decoding of a scanned text with these checks. */
    @Test
    public void recognisesChineseMisreadUtf8AndIntegers() {
        assertTrue(StringUtils.isChineseCharacter("深圳440301"));
        assertFalse(StringUtils.isChineseCharacter("440301"));

        // ISO-8859-1 maps each byte to one char, so this string holds exactly the characters a
        // wrong single-byte decoding of these bytes would produce.
        String misread = new String(new byte[]{(byte) 0xEF, (byte) 0xBF, (byte) 0xBD, 'a'}, StandardCharsets.ISO_8859_1);
        assertTrue(StringUtils.isSpecialCharacter(misread));
        assertFalse(StringUtils.isSpecialCharacter("abc"));

        assertTrue(StringUtils.isInteger("00123"));
        assertFalse(StringUtils.isInteger("12a45"));
        assertFalse(StringUtils.isInteger(""));
    }
}
