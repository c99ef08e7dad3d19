/*
 * Keeps the stroke in progress in mPath and commits it to an offscreen bitmap when the finger
 * lifts. onDraw paints the bitmap first and the live path on top. Every size change recreates the
 * bitmap in white, which discards earlier strokes and resets mSigned. clear() repaints the same
 * bitmap instead of allocating a new one.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad used by HuaBanActivity: the finger draws black strokes on a white bitmap.
 * getmDesBitmap returns null until something has been drawn.
 */
public class MyTouchView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private Bitmap mDesBitmap;
    private Canvas mDesCanvas;
    /**
     * Set only when a stroke has actually reached the bitmap; getmDesBitmap relies on it.
     */
    private boolean mSigned = false;

    public MyTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero-sized layout passes are skipped because Bitmap.createBitmap rejects a zero width or
        // height.
        if (w > 0 && h > 0) {
            mDesBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mDesCanvas = new Canvas(mDesBitmap);
            mDesCanvas.drawColor(Color.WHITE);
            mSigned = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDesBitmap != null) {
            canvas.drawBitmap(mDesBitmap, 0, 0, null);
        }
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                // Before the first size change there is no bitmap: the stroke is dropped and
                // mSigned stays false.
                if (mDesCanvas != null) {
                    mDesCanvas.drawPath(mPath, mPaint);
                    mSigned = true;
                }
                mPath.reset();
                break;
            default:
                // Other actions are not consumed and trigger no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    /** The signature drawn so far, or null when nothing has been drawn. */
    public Bitmap getmDesBitmap() {
        // Returns the live bitmap itself, so later strokes or clear() change what the caller
        // holds.
        return mSigned ? mDesBitmap : null;
    }

    public void clear() {
        mPath.reset();
        if (mDesCanvas != null) {
            mDesCanvas.drawColor(Color.WHITE);
        }
        mSigned = false;
        invalidate();
    }
}
