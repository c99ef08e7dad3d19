/*
 * Starts an image picker as soon as the activity is created. When the pick returns,
 * onActivityResult decodes whatever ZXing's MultiFormatReader finds in the picture and hands the
 * text to the caller. The two steps share only the request code. Every path ends in finish(), so
 * the screen never stays open once the picker closes.
 */
package welnonor.com.gktapp.qrcode.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.Collections;

/**
 * Stand-in for the camera QR scanner (the camera is a device): the code is read from an image
 * picked from the gallery, decoded with ZXing, and handed back as the extra "codedContent" with
 * RESULT_OK, one char a byte of the code as the phone's scanner gave it. An image without a readable code gives RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    /**
     * Request code for the picker. onActivityResult does not check it, because this activity
     * starts no other request.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent skips decoding and takes the same null path as an
        // unreadable image. Either way the caller gets RESULT_CANCELED and the user sees the
        // toast.
        String code = resultCode == RESULT_OK && data != null ? decode(data.getData()) : null;
        if (code == null) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("codedContent", code));
        }
        finish();
    }

    /** The text of the QR code in the image, or null. */
    private String decode(Uri uri) {
        // Every failure is caught below and becomes null: an unopenable uri, a file BitmapFactory
        // cannot decode (a null bitmap then throws on getWidth), or ZXing finding no code.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bmp = BitmapFactory.decodeStream(in);
            int w = bmp.getWidth(), h = bmp.getHeight();
            // One int per pixel, row after row with stride w, which is the layout
            // RGBLuminanceSource reads; a 4000×3000 photo needs 12,000,000 ints, about 48 MB.
            int[] pixels = new int[w * h];
            bmp.getPixels(pixels, 0, w, 0, 0, w, h);
            // HybridBinarizer thresholds luminance block by block, so uneven lighting across the
            // photo matters less than with one global threshold.
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            // the phone's scanner handed the code's bytes on one per char (ISO-8859-1): its callers decode them
            return new MultiFormatReader().decode(image, Collections.singletonMap(DecodeHintType.CHARACTER_SET, "ISO-8859-1")).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
