/*
 * A ViewPager with a flag that, when off, makes it ignore swipes, leaving setCurrentItem as the
 * only way to change page.
 */
package welnonor.com.gktapp.lib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be turned off, so pages change only through setCurrentItem. */
public class CustonViewPage extends ViewPager {
    /**
     * Starts true, so the pager behaves normally until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public CustonViewPage(Context context) {
        super(context);
    }

    public CustonViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, both handlers return false without calling super, so the pager neither
        // consumes nor intercepts touches, and child views still receive them.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
