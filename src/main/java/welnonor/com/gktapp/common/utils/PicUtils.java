/*
 * decodeBitmapFromFile reads only the image bounds first and then decodes with a power-of-two
 * sample size. getBitmapFromFile builds on it and scales the result exactly to fit. bitmap2fileNew
 * draws a text line on a photo and writes it as JPEG. Decoding always goes through the bounds
 * pass, so the full-size image is never loaded.
 */
package welnonor.com.gktapp.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Photo decoding and saving for the capture screens.
 */
public class PicUtils {

    /**
     * Decodes the file downsampled by a power of two so that it is not much larger than
     * width x height. Null when the file is missing or is no image.
     */
    public static Bitmap decodeBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // No pixels are allocated in this pass. The sizes stay at or below 0 when the file is
        // missing or is not an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles while the next halving still covers the target. Example: 4000x3000 with a
        // 240x240 target goes through samples 2, 4 and 8; at 16 the height would be 187, below
        // 240, so 8 is kept and the result is 500x375. Without the first test, a 0x0 target would
        // keep doubling.
        while ((width > 0 || height > 0)
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the photo and scales it to fit within width x height, keeping its proportions
     * (smaller photos keep their size).
     */
    public static Bitmap getBitmapFromFile(File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap bmp = decodeBitmapFromFile(file.getAbsolutePath(), width, height);
        // A zero or negative target returns the decoded bitmap unscaled.
        if (bmp == null || width <= 0 || height <= 0) {
            return bmp;
        }
        // Continuing the example, 500x375 into 240x240 gives min(0.48, 0.64) = 0.48, so the result
        // is 240x180.
        float scale = Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
        // Never scales up.
        if (scale >= 1) {
            return bmp;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        // createScaledBitmap can hand back its source, so the source is recycled only when a new
        // bitmap was made.
        if (scaled != bmp) {
            bmp.recycle();
        }
        return scaled;
    }

    /**
     * Writes the text (e.g. the capture time) onto the bottom left of the photo and saves it as
     * JPEG at fullPath, creating the folder. False when nothing could be written.
     */
    public static boolean bitmap2fileNew(Bitmap bmp, String fullPath, String text) {
        if (bmp == null || fullPath == null) {
            return false;
        }
        // Canvas needs a mutable bitmap, so an immutable one is copied. A mutable one is drawn on
        // in place, which changes the caller's bitmap.
        Bitmap stamped = bmp.isMutable() ? bmp : bmp.copy(Bitmap.Config.ARGB_8888, true);
        if (text != null && text.length() > 0) {
            Canvas canvas = new Canvas(stamped);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The text size is a thirtieth of the width, at least 12 px; e.g. 1080 px wide gives
            // 36.
            paint.setTextSize(Math.max(12, stamped.getWidth() / 30f));
            paint.setColor(Color.YELLOW);
            paint.setShadowLayer(2, 1, 1, Color.BLACK);
            // The baseline sits half a text height above the bottom edge, and the text starts half
            // a text height from the left.
            canvas.drawText(text, paint.getTextSize() / 2, stamped.getHeight() - paint.getTextSize() / 2, paint);
        }
        File file = new File(fullPath);
        if (file.getParentFile() != null) {
            // A failed mkdirs shows up as a FileNotFoundException when the stream opens, which
            // returns false.
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Saved as JPEG at quality 90; compress's own result is returned.
            return stamped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    // A close error is ignored, so the result from compress stands.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
