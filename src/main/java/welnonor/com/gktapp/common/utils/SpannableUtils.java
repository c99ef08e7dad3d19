package welnonor.com.gktapp.common.utils;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Puts a drawable before or after a text by adding padding characters and placing an image span on
 * one of them.
 */
public class SpannableUtils {
    public static final int IMAGE_RIGHT = 0;
    public static final int IMAGE_LEFT = 1;

    /**
     * The text with the drawable drawn size x size beside it: before the text for IMAGE_LEFT,
     * after it otherwise.
     */
    public static SpannableString getTextImg(String text, Drawable drawable, int where, int size) {
        // A null text gives just the padded image.
        String content = text == null ? "" : text;
        boolean left = where == IMAGE_LEFT;
        // Two spaces are added: the image covers one and the other keeps it apart from the text.
        SpannableString span = new SpannableString(left ? "  " + content : content + "  ");
        // Sets the bounds on the caller's drawable itself, so it changes every other use of that
        // drawable.
        drawable.setBounds(0, 0, size, size);
        // Right side example: "ab" becomes "ab  " of length 4, and the image covers index 3.
        int start = left ? 0 : span.length() - 1;
        span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
