/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it is focused
 * and not empty. Focus changes and text changes both recompute that visibility through
 * setClearIconVisible, with hasFocus caching the latest focus state for the text callback.
 * onTouchEvent empties the field when a release lands on the icon.
 */
package welnonor.com.gktapp.customui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Text field with a clear icon at its right end, shown while it has focus and text; touching the
 * icon empties the field. The icon is the drawableRight given in the layout, else the platform's
 * clear icon.
 */
public class ClearEditText extends EditText {
    private Drawable clearDrawable;
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 of the compound drawables is the right-hand one. Its bounds are set below to 1.5
        // times the text size (16 px text gives a 24 px square), because setCompoundDrawables
        // draws with the drawable's own bounds.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        }
        int size = (int) (getTextSize() * 1.5f);
        clearDrawable.setBounds(0, 0, size, size);
        setClearIconVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            float x = event.getX();
            // The hit zone is the strip between the right padding and the total right padding.
            // With width 300, paddingRight 10 and totalPaddingRight 58, x must lie between 242 and
            // 290. The event still goes on to super.
            if (x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight()) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        hasFocus = focused;
        setClearIconVisible(focused && getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
    }

    @Override
    protected void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(s, start, lengthBefore, lengthAfter);
        // The check covers calls that arrive here before the constructor has assigned
        // clearDrawable.
        if (clearDrawable != null) {
            setClearIconVisible(hasFocus && s.length() > 0);
        }
    }
}
