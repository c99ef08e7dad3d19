/*
 * Static bitmap helpers for the media views: saving a bitmap to disk, overlaying a check icon,
 * layering drawables, grabbing a video frame, and decoding scaled or purgeable bitmaps from files.
 * zoom(String, int, int) first reads only the image bounds. It then uses computeSampleSize and
 * computeInitialSampleSize to pick a power-of-two or multiple-of-eight subsampling factor before
 * decoding. Decoding failures are caught and yield null instead of an exception.
 */
package com.android.mediaupload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaProcess {

    public static void saveBitmap(Bitmap bmp, String bitName, String extName)
            throws IOException {
        // The file name is bitName plus a dot and extName. Only a jpg extension, in any letter
        // case, gives JPEG at quality 100, and every other extension is written as PNG.
        File f = new File(bitName + "." + extName);
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap.CompressFormat format = null;
        if (extName.equalsIgnoreCase("jpg")) {
            format = Bitmap.CompressFormat.JPEG;
        } else {
            format = Bitmap.CompressFormat.PNG;
        }
        bmp.compress(format, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param src
     *            源图
     * @param dest
     *            覆盖图标
     * @param left
     *            覆盖图标left
     * @param top
     *            覆盖图标top
     * @return 源图加覆盖结果
     */
    public static Bitmap drawCheckStatus(Bitmap src, Bitmap dest, float left, float top) {
        // 使用自己的bitmap生成一个mutable可修改备份
        Bitmap bitmap = src.copy(src.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);
        if (dest != null) {
            canvas.drawBitmap(dest, left, top, null);
        }
        return bitmap;
    }

    public static Drawable mergeDrawable(Drawable src, Drawable dest, int left,
            int top, int right, int bottom) {
        // If only dest is given it is returned as is, and if only src is given it is returned.
        // Otherwise src is stacked over dest with the given insets, while dest fills the whole
        // bounds.
        if (src == null && dest != null) {

        } else if (src != null && dest == null) {
            dest = src;
        } else {
            LayerDrawable ld = new LayerDrawable(new Drawable[] { dest, src });
            ld.setLayerInset(0, 0, 0, 0, 0);
            ld.setLayerInset(1, left, top, right, bottom);
            dest = ld;
        }
        return dest;
    }

    public static Bitmap createVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any RuntimeException from setting the source or reading the frame leaves the result
            // null, and the retriever is released in every case.
            retriever.setDataSource(filePath);
            bitmap = retriever.getFirstFrame();
        } catch (IllegalArgumentException ex) {
            // leave bitmap null
        } catch (RuntimeException ex) {
            // leave bitmap null
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }

    public static Bitmap zoom(Bitmap src, int w, int h) {
        return src != null ? Bitmap.createScaledBitmap(src, w, h, false) : null;
    }

    /**
     * 生成所要显示的bitmap
     * 
     * @param pathName
     *            图片全路径名
     * @param w
     *            显示宽
     * @param h
     *            显示高
     * @return 生成好的Bitmap
     */
    public static Bitmap zoom(String pathName, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels, and these
        // values feed the sample size before the real decode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);
        opts.inJustDecodeBounds = false;
        // No minimum side is given, so the factor depends only on the pixel budget of w times h.
        opts.inSampleSize = computeSampleSize(opts, -1, w * h);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(pathName, opts);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 计算图片缩放比例
     * 
     * @param options
     *            图片基本属性
     * @param minSideLength
     *            最小边
     * @param maxNumOfPixels
     *            最大像素总和
     * @return 缩放比例。 1：原尺寸；2：1/2;
     */
    private static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        // Small factors round up to the next power of two, so 3 becomes 4. Larger ones round up to
        // a multiple of 8, so 10 becomes 16.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * 计算图片缩放比例
     * 
     * @param options
     *            基本属性描述
     * @param minSideLength
     *            最小边
     * @param maxNumOfPixels
     *            最大像素
     * @return 缩放比例 2:1/2 4:1/4
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // This is the smallest factor that keeps the decoded pixel count within the budget. For
        // example, a 4000 by 3000 image with a 120000-pixel budget gives ceil(sqrt(100)) = 10.
        // Without a side limit, the upper bound is fixed at 128.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
                .floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 从文件解码bitmap
     * 
     * @param filePath
     *            图片全路径名
     * @return bitmap
     */
    public static Bitmap getBmp(String filePath) {

        BitmapFactory.Options bfOpt = new BitmapFactory.Options();
        FileInputStream fis = null;
        Bitmap bmp = null;

        bfOpt.inDither = false;
        // Decoding is purgeable and uses a 12 KB temp buffer, with dithering off.
        bfOpt.inPurgeable = true;
        bfOpt.inTempStorage = new byte[12 * 1024];
        try {
            fis = new FileInputStream(filePath);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // If the stream could not be opened, fis is null and this call throws; the exception
            // is caught, so null is returned.
            bmp = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, bfOpt);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }
}
