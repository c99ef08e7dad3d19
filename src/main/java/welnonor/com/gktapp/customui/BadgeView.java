/*
 * A TextView styled as a small white-text badge whose visibility follows its own text. Every text
 * change passes through the setText override, which hides the badge for blank or "0" text while
 * hideOnNull is on. setBadgeCount feeds numbers or strings into that path. setTargetView moves the
 * badge into a FrameLayout over another view, wrapping the target in a new FrameLayout when it is
 * not one.
 */
package welnonor.com.gktapp.customui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small count badge laid over a target view. With hideOnNull a count of 0 or an empty text hides
 * the badge.
 */
public class BadgeView extends TextView {
    private boolean hideOnNull = true;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout params with right-top gravity place the badge in the top right corner of
        // whatever FrameLayout setTargetView adds it to. setBadgeGravity relies on this type when
        // it casts.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        // Starts at count 0, which leaves the badge hidden while hideOnNull is on.
        setBadgeCount(0);
    }

    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        // Re-applies the current text so the visibility rule takes effect at once with the new
        // flag.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text is trimmed before the test, so " 0 " hides like "0", while "00" or "3" stays
        // visible.
        if (hideOnNull && (text == null || text.toString().trim().length() == 0
                || "0".equals(text.toString().trim()))) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        super.setText(text, type);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    public void setBadgeCount(String count) {
        setText(count);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * Lays the badge over target: into target itself when it is a FrameLayout, else target and
     * badge are put together in a new FrameLayout at target's place.
     */
    public void setTargetView(View target) {
        // Detaching from any earlier parent first lets the badge move between targets; a null
        // target leaves it detached.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        if (target instanceof FrameLayout) {
            ((FrameLayout) target).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            // The container takes over target's id, layout params and child index, and target
            // gives up its id. A lookup by that id now finds the wrapper in the target's old
            // place.
            container.setId(target.getId());
            target.setId(View.NO_ID);
            parent.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
    }
}
